package com.jalrorix.wangxiao;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valletix.wangxiao_plugin.CompetitionFragment;
import com.valletix.wangxiao_plugin.CompetitionResultFragment;
import com.valletix.wangxiao_plugin.RaceExerciseFragment;
import com.jalrorix.tools.GlideUtil;
import com.jalrorix.tools.LoggerUtil;
import com.jalrorix.util.ImageUtil;
import com.jalrorix.util.Logger;
import com.jalrorix.util.Utils;
import com.jalrorix.wangxiao.bean.Exercise;
import com.jalrorix.wangxiao.bean.Races;
import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.event.ControlBarEvent;
import com.jalrorix.wangxiao.event.LongpollEvent;
import com.jalrorix.wangxiao.event.OnKeyDownBackEvent;
import com.jalrorix.wangxiao.util.BitmapUtil;
import com.jalrorix.wangxiao.util.RxTimerUtil;
import com.jalrorix.wangxiao.util.guide.GuideHelper;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import skin.support.annotation.Skinable;

@Skinable
@Route(path = "/jalrorixWangXiao/openClass")
public class WangXiaoActivity extends BaseActivity {
    private Races races;
    private Races.Result[] raceResults;
    private ImageView stagePlayBtn;
    /**
     * -1 means no race has been chosen yet.
     */
    private int currentRaceIndex = -1;
    private int raceCountdown;
    private long raceDelay;
    private long raceTimestamp;
    private BaseFragment fullscreenFragment;
    private BaseFragment liveFragment;
    private boolean isKeyPressed;
    private boolean isShareBitmapBuild;
    /**
     * 0 idle or between races, 1 before exercises, 2 exercises, 3 results, 4 all races finished.
     */
    private int race_state = 0;

    /**
     * retry(3) resubscribes up to three times, so at most four requests are made. Failures are
     * only logged, and no further race is chained.
     */
    private void requestRace(final int index, final boolean isFirst) {
        Races.Race race = this.races.races.get(index);
        String url = getRealUrl(race.url);
        com.jalrorix.commonlib.common.ApiHandler.getBaseApi().commonJsonGet(url).retry(3).map(new Function<JsonObject, Races.Race>() {
            @Override
            public Races.Race apply(JsonObject jsonObject) throws Exception {
                return new Gson().fromJson(jsonObject, Races.Race.class);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Races.Race>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Races.Race race) {
                // Replace the list entry so later getRaces().get(index) calls see the full race.
                WangXiaoActivity.this.races.races.set(index, race);
                WangXiaoActivity.this.parseRace(index, race, isFirst);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                WangXiaoActivity.this.log("requestRace error: " + e);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void parseRace(int index, Races.Race race, boolean isFirst) {
        this.raceTimestamp = race.timestamp;
        if (isFirst) {
            // Offset between server and device clocks: server start time plus elapsed server time,
            // minus the local clock. For example, a start of 1,000,000, a timestamp of 5,000 and a
            // local clock of 1,004,000 give 1,000.
            this.raceDelay = (Utils.parseTimeString2(race.start_at) + race.timestamp) - System.currentTimeMillis();
            log("服务器本地时间差ms: " + this.raceDelay);
            // Join mid-race only while time is left. Otherwise skip to the next race; once past
            // the last race, nothing is started.
            if (race.timestamp < race.getTotalTimeMs()) {
                long remainTimeMs = race.getTotalTimeMs() - race.timestamp;
                log("本场总时间：" + race.getTotalTimeMs() + ", timestamp：" + race.timestamp + ", 剩余时间：" + remainTimeMs);
                initRaceFragment();
                startRaceTimer(remainTimeMs);
                updateWatchState(race, remainTimeMs);
            } else {
                log("本场timestamp已过，请求下一场数据");
                this.currentRaceIndex++;
                int i = this.currentRaceIndex;
                if (i < this.races.races.size()) {
                    // The next race is fetched with isFirst false, so this path only starts its
                    // long poll; no timer or fragment is set up here.
                    requestRace(i, false);
                    return;
                }
                return;
            }
        }
        startLongPoll(index);
    }

    /**
     * Walks exercises from last to first, adding durations on top of the result display time, to
     * find the exercise that holds the remaining time. For example, a result time of 10, three
     * exercises of 20 each and 45 remaining stop at index 1 (20+30 >= 45), so watching becomes 1.
     * race.me must be set.
     */
    private void updateWatchState(Races.Race race, long remainTimeMs) {
        int totalExerciseTime = race.show_result_duration;
        int i = race.exercises.size() - 1;
        while (true) {
            // The remaining time is longer than all exercises together, so the user joined before
            // the first one and counts as not watching.
            if (i < 0) {
                i = 0;
                break;
            }
            Exercise exercise = race.exercises.get(i);
            if (exercise.max_duration + totalExerciseTime >= remainTimeMs) {
                break;
            }
            totalExerciseTime += exercise.max_duration;
            i--;
        }
        Races.User user = race.me;
        if (user.chances >= 0) {
            user.watching = i == 0 ? 0 : 1;
        }
    }

    /**
     * raceResults must already be sized to hold index. The result goes to whichever of the two
     * fragments exists.
     */
    private void getRaceResult(final int index) {
        Races.Race race = this.races.races.get(index);
        com.jalrorix.commonlib.common.ApiHandler.getBaseApi().commonJsonGet(getRealUrl(race.result_url)).retry(3).map(new Function<JsonObject, Races.Result>() {
            @Override
            public Races.Result apply(JsonObject jsonObject) throws Exception {
                WangXiaoActivity.this.log("getRaceResult: " + jsonObject);
                return new Gson().fromJson(jsonObject, Races.Result.class);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Races.Result>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Races.Result result) {
                WangXiaoActivity.this.raceResults[index] = result;
                if (WangXiaoActivity.this.fullscreenFragment != null) {
                    WangXiaoActivity.this.fullscreenFragment.onGetRaceResult(result);
                }
                if (WangXiaoActivity.this.liveFragment != null) {
                    WangXiaoActivity.this.liveFragment.onGetRaceResult(result);
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                WangXiaoActivity.this.log("getRaceResult error: " + e);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void initRaceFragment() {
        GuideHelper.hideGuide();
        this.liveFragment = new CompetitionFragment();
        // commitAllowingStateLoss lets the swap happen from async callbacks even after state is
        // saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.live_frame, this.liveFragment).commitAllowingStateLoss();
    }

    private void initRaceExerciseFragment() {
        this.fullscreenFragment = new RaceExerciseFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fullscreen_frame, this.fullscreenFragment).commitAllowingStateLoss();
    }

    private void initRaceResultFragment() {
        this.fullscreenFragment = new CompetitionResultFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fullscreen_frame, this.fullscreenFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onRaceTimerTick(int time) {
        Logger.i("onRaceTimerTick: " + time);
        this.raceCountdown = time;
        Races.Race race = getCurrentRace();
        // race_state records which phase has already run (1 before exercises, 2 exercises, 3
        // results), so each switch happens once per race, not on every tick.
        if (time > race.exercise_duration + race.show_result_duration && this.race_state != 1) {
            this.race_state = 1;
            stopAllBgMusic();
            startBgMusic();
        }
        if (this.liveFragment != null) {
            this.liveFragment.onRaceTimeTick(race, this.raceCountdown);
        }
        if (time <= race.exercise_duration + race.show_result_duration) {
            // Phase 2 and later need the fullscreen layout, so switch modes once if still in mode
            // 0.
            if (getScreenMode() == 0) {
                changeFullscreen();
            }
            if (time >= race.show_result_duration && this.race_state != 2) {
                initRaceExerciseFragment();
                handleFullscreen(true);
                this.race_state = 2;
                stopAllBgMusic();
                startBgMusic();
            }
        }
        // Entering the result phase also prefetches the next race. That fetch restarts the long
        // poll for the next index.
        if (time < race.show_result_duration && this.race_state != 3) {
            getRaceResult(this.currentRaceIndex);
            initRaceResultFragment();
            if (this.currentRaceIndex < getRaces().size() - 1) {
                requestRace(this.currentRaceIndex + 1, false);
            }
            this.race_state = 3;
            stopAllBgMusic();
        }
        if (this.fullscreenFragment != null) {
            this.fullscreenFragment.onRaceTimeTick(race, this.raceCountdown);
        }
    }

    @Override
    protected void onRaceTimerFinished() {
        Logger.i("onRaceTimerFinished");
        // Reset first so the next race's first tick enters phase 1 again.
        this.race_state = 0;
        if (!isCurrentStage("课前预习")) {
            return;
        }
        handleFullscreen(false);
        BaseFragment baseFragment = this.fullscreenFragment;
        if (baseFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(baseFragment).commitAllowingStateLoss();
            this.fullscreenFragment = null;
        }
        // After the last race, stop polling, load statistics and show the guide 6 s later instead
        // of starting another timer.
        if (this.currentRaceIndex == getRaces().size() - 1) {
            this.race_state = 4;
            stopAllBgMusic();
            startBgMusic();
            LongpollHelper.getInstance().stop();
            getRaceStatistics();
            new RxTimerUtil().timer(6000L, new RxTimerUtil.IRxNext() {
                @Override
                public void onFinish() {
                    WangXiaoActivity.this.checkShowGuide();
                }

                @Override
                public void onTick(Long l) {
                }
            });
            return;
        }
        this.currentRaceIndex++;
        // Later races start at full length. Only the first race joined uses the remaining time.
        startRaceTimer(getCurrentRace().getTotalTimeMs());
    }

    private void startLongPoll(final int index) {
        // Stop the running poll before swapping the callback, so messages for the previous race
        // never reach this race's index.
        LongpollHelper.getInstance().stop();
        LongpollHelper.getInstance().setCallback(new LongpollHelper.Callback() {
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onMessage(JsonArray message) {
                WangXiaoActivity.this.parseMessage(index, message);
            }
        });
        Races.Race race = getRaces().get(index);
        LongpollHelper.getInstance().setTimeout(3);
        // Zero restarts the message stream from the beginning for this race.
        LongpollHelper.getInstance().setLast_id(0);
        LongpollHelper.getInstance().setMe(race.me);
        LongpollHelper.getInstance().start(getRealUrl(race.message_url));
    }

    /**
     * Every entry must carry a "type" string and a "data" object. Unknown types are ignored, and a
     * single LongpollEvent is posted per batch when any known message was applied.
     */
    private void parseMessage(int index, JsonArray message) {
        boolean stateChanged = false;
        Races.Race race = getRaces().get(index);
        for (int i = 0; i < message.size(); i++) {
            JsonObject jsonObject = message.get(i).getAsJsonObject();
            String type = jsonObject.get("type").getAsString();
            JsonObject data = jsonObject.get("data").getAsJsonObject();
            switch (type) {
                case "welcome":
                    if (data.has("total_user_count")) {
                        race.total_user_count = data.get("total_user_count").getAsInt();
                    }
                    if (data.has("failed_user_count")) {
                        race.failed_user_count = data.get("failed_user_count").getAsInt();
                    }
                    if (data.has("reward_score")) {
                        race.reward_score = data.get("reward_score").getAsInt();
                    }
                    if (data.has("user")) {
                        JsonObject me = data.get("user").getAsJsonObject();
                        Races.User user = new Gson().fromJson(me, Races.User.class);
                        if (race.users == null) {
                            race.users = new ArrayList<>();
                        }
                        // Matching an existing user depends on Races.User's equality. A match
                        // replaces the stored entry in place.
                        if (!race.users.contains(user)) {
                            race.users.add(user);
                        } else {
                            race.users.set(race.users.indexOf(user), user);
                        }
                    }
                    stateChanged = true;
                    break;
                case "fail":
                    if (data.has("total_user_count")) {
                        race.total_user_count = data.get("total_user_count").getAsInt();
                    }
                    if (data.has("failed_user_count")) {
                        race.failed_user_count = data.get("failed_user_count").getAsInt();
                    }
                    if (data.has("reward_score")) {
                        race.reward_score = data.get("reward_score").getAsInt();
                    }
                    if (data.has("user")) {
                        JsonObject failedUser = data.get("user").getAsJsonObject();
                        long userId = failedUser.get("id").getAsLong();
                        int chances = failedUser.get("chances").getAsInt();
                        // Unknown user ids are ignored. A known user gets the new chances and is
                        // moved to the end of the list.
                        Races.User user2 = race.getUser(userId);
                        if (user2 != null) {
                            user2.chances = chances;
                            race.users.remove(user2);
                            race.users.add(user2);
                        }
                    }
                    stateChanged = true;
                    break;
                default:
                    break;
            }
        }
        if (stateChanged) {
            LoggerUtil.d("发送onLongpollMessage消息");
            EventBus.getDefault().post(new LongpollEvent());
        }
    }

    public void postRaceMessage(String message) {
        com.jalrorix.commonlib.common.ApiHandler.getBaseApi().commonRequest(getRealUrl(getCurrentRace().message_url), new JsonParser().parse(message)).retry(3).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseBody body) {
                WangXiaoActivity.this.log("postRaceMessage result: " + body);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                WangXiaoActivity.this.log("postRaceMessage error: " + e);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public void getRaceStatistics() {
        com.jalrorix.commonlib.common.ApiHandler.getBaseApi().commonJsonGet(getRealUrl(this.races.statistics_url)).retry(3).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JsonObject>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(JsonObject statisticsResult) {
                WangXiaoActivity.this.log("getRaceStatistics result: " + statisticsResult);
                if (WangXiaoActivity.this.liveFragment != null) {
                    WangXiaoActivity.this.liveFragment.onGetRaceStatistics(statisticsResult.toString());
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                WangXiaoActivity.this.log("getRaceStatistics error: " + e);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Uses race.me when present, else the entry in users whose id equals welcome.id, else 0.
     */
    public int getMyCurrentChance() {
        if (getCurrentRace().me != null) {
            return getCurrentRace().me.chances;
        }
        if (getCurrentRace().users != null) {
            for (Races.User user : getCurrentRace().users) {
                if (user.id == welcome.id) {
                    return user.chances;
                }
            }
        }
        return 0;
    }

    public int getRaceCountdown() {
        return this.raceCountdown;
    }

    public List<Races.Race> getRaces() {
        return this.races.races;
    }

    public Races.Result[] getRaceResults() {
        return this.raceResults;
    }

    public Races.Rule getRule() {
        return this.races.rule;
    }

    public int getCurrentRaceIndex() {
        return this.currentRaceIndex;
    }

    /**
     * currentRaceIndex is -1 until a race is chosen, so calling this earlier throws.
     */
    public Races.Race getCurrentRace() {
        return getRaces().get(this.currentRaceIndex);
    }

    public int getRaceState() {
        return this.race_state;
    }

    public void shareRaceImage(final Races.Winner me) {
        // Only one share image is built at a time. Both Glide callbacks clear the flag, and a tap
        // during a build is dropped.
        if (!this.isShareBitmapBuild) {
            if (me == null || me.reward == null) {
                return;
            }
            this.isShareBitmapBuild = true;
            GlideUtil.loadDrawable(this, me.thumbnail, 0, 0, false, 1, new GlideUtil.Callback() {
                @Override
                public void onResourceReady(Drawable drawable) {
                    Bitmap resource = ((BitmapDrawable) drawable).getBitmap();
                    Bitmap bitmap = BitmapUtil.getRaceShareBitmap(WangXiaoActivity.this, resource, me);
                    // The name has one-second resolution, so two shares in the same second write
                    // the same file.
                    String filename = "race_image_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
                    File shareImg = new File(WangXiaoActivity.this.getCacheDir(), filename);
                    ImageUtil.compressBmpToFile(bitmap, Bitmap.CompressFormat.JPEG, 100, shareImg);
                    // Only the composed bitmap is recycled here, after it has been written.
                    bitmap.recycle();
                    WangXiaoActivity.this.showShareImage(shareImg);
                    WangXiaoActivity.this.isShareBitmapBuild = false;
                }

                @Override
                public void onLoadFailed(Drawable drawable) {
                    WangXiaoActivity.this.isShareBitmapBuild = false;
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleControlBar(ControlBarEvent event) {
    }

    private void checkAudioPermission() {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Action 0 is ACTION_DOWN. Key-up events skip this branch and fall through to the checks
        // below.
        if (event.getAction() == 0 && (isCurrentStage("中断答题中") || isCurrentStage("课前预习"))
                && this.fullscreenFragment != null) {
            // Number keys 1-9 select options 0-8, key 0 selects option 9
            switch (event.getKeyCode()) {
                case 7:
                    this.fullscreenFragment.selectIndex(9);
                    return true;
                case 8:
                    this.fullscreenFragment.selectIndex(0);
                    return true;
                case 9:
                    this.fullscreenFragment.selectIndex(1);
                    return true;
                case 10:
                    this.fullscreenFragment.selectIndex(2);
                    return true;
                case 11:
                    this.fullscreenFragment.selectIndex(3);
                    return true;
                case 12:
                    this.fullscreenFragment.selectIndex(4);
                    return true;
                case 13:
                    this.fullscreenFragment.selectIndex(5);
                    return true;
                case 14:
                    this.fullscreenFragment.selectIndex(6);
                    return true;
                case 15:
                    this.fullscreenFragment.selectIndex(7);
                    return true;
                case 16:
                    this.fullscreenFragment.selectIndex(8);
                    return true;
                default:
                    break;
            }
        } else if (event.getKeyCode() == 160 || event.getKeyCode() == 66 || event.getKeyCode() == 23) {
            if (isVideoOrPauseStage()) {
                if (event.getAction() == 0) {
                    toggleControlBar(true);
                    if (playback) {
                        this.stagePlayBtn.performClick();
                    }
                }
                return true;
            }
        } else if ((event.getKeyCode() == 21 || event.getKeyCode() == 22) && (isVideoStage() || isCurrentStage("中断答题结果公示"))) {
            int direction = 0;
            if (event.getKeyCode() == 21) {
                direction = 1;
            }
            // The left key is handled only in playback, the right key always
            if (playback || direction == 0) {
                // The first ACTION_DOWN sends 200. Repeated downs and the final up send 201 with
                // the action in arg2, and the up clears isKeyPressed. Removing queued messages of
                // the same kind keeps only the latest one pending.
                if (this.isKeyPressed || event.getAction() != 0) {
                    if (event.getAction() == 1) {
                        this.isKeyPressed = false;
                    }
                    this.handler.removeMessages(201);
                    Message message = this.handler.obtainMessage(201, direction, event.getAction());
                    this.handler.sendMessage(message);
                } else {
                    this.isKeyPressed = true;
                    this.handler.removeMessages(200);
                    Message message2 = this.handler.obtainMessage(200, direction, 0);
                    this.handler.sendMessage(message2);
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is the Back key. For instructors, Back is consumed while the review fragment is
        // visible, and an OnKeyDownBackEvent is posted.
        if (event.getKeyCode() == 4 && this.isSchoolInstructor) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment fragment = fragmentManager.findFragmentByTag("ExerciseReviewFragmentTag");
            if (fragment != null && fragment.isVisible()) {
                fragmentTransaction.remove(fragment);
                EventBus.getDefault().post(new OnKeyDownBackEvent());
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch while isInvite cancels the pending message 109.
        if (isInvite) {
            this.handler.removeMessages(109);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void showAbuseReasonDialog(String title, String reason, Room.User user) {
    }
}
