package com.jalrorix.wangxiao;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.valletix.wangxiao_plugin.InteruptFragment;
import com.valletix.wangxiao_plugin.InteruptFragmentNew;
import com.jalrorix.util.Logger;
import com.jalrorix.wangxiao.bean.Exercise;
import com.jalrorix.wangxiao.bean.PkResult;
import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.bean.Schedule;
import com.jalrorix.wangxiao.bean.Video;
import com.jalrorix.wangxiao.event.ForceFullScreenEvent;
import com.jalrorix.wangxiao.event.StageChangeEvent;
import com.jalrorix.wangxiao.util.WxUtils;
import com.jalrorix.wangxiao.util.guide.GuideHelper;
import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.joor.Reflect;

import skin.support.annotation.Skinable;

@Skinable
@Route(path = "/jalrorixWangXiao/openClass")
public class WangXiaoActivity extends BaseActivity {
    private MainFragment mainFragment;  //主界面
    private VideoFragment videoFragment;     //视频界面
    private TvPlayFragment tvPlayFragment;   //tv视频界面
    private BaseFragment liveFragment;  //课程准备界面、抽组界面、红包准备、作业界面、课程结束界面
    private BaseFragment fullscreenFragment;    //红包、互动题
    private Schedule schedule;
    private InteruptResultBaseHelper interuptResultHelper;
    List<PkResult> pkSummaryData;
    private Video first_video;
    //我是否提交过习题
    public boolean isSubmitExercise;
    private boolean isPassedInterruptResult;

    @Override
    protected void onStageTimerFinished() {
        Logger.i("onStageTimerFinished");
        if (schedule == null) {
            return;
        }
        if (!isCurrentStage("回放制作中")) {
            if (currentStage == null) {
                return;
            }
            // Advances to the entry one past the current index in schedule.stages. Once the lesson
            // reaches "回放制作中", it stops advancing. The final true marks the change as caused by
            // the timer.
            stageChanged(schedule.stages.get(currentStage.index + 1), false, true);
        }
    }

    /**
     * Forwards each timer tick to whichever parts currently exist. Each slot may be null,
     * depending on the stage.
     */
    private void notifyFragmentTick(int s) {
        if (currentStage == null) {
            return;
        }
        if (liveFragment != null) {
            liveFragment.onStageTimeTick(currentStage, s);
        }
        if (videoFragment != null) {
            videoFragment.onStageTimeTick(currentStage, s);
        }
        if (mainFragment != null) {
            mainFragment.onStageTimeTick(currentStage, s);
        }
        if (fullscreenFragment != null) {
            fullscreenFragment.onStageTimeTick(currentStage, s);
        }
        if (interuptResultHelper != null) {
            interuptResultHelper.onStageTimeTick(currentStage, s);
        }
    }

    private void onForceFullScreen() {
        EventBus.getDefault().post(new ForceFullScreenEvent());
    }

    private boolean allowStageFallback = true;

    //延迟指定时间后初始化视频界面
    private void delayInitVideo(long delayTime) {
        // The runnable checks for an existing fragment, so if a video stage has already created
        // one during the delay, no second fragment is added. video_url is resolved once and then
        // reused.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hasVideo) {
                    if (videoFragment == null && first_video != null) {
                        if (TextUtils.isEmpty(video_url)) {
                            video_url = ChangeLineHelper.getRealVideoUrl(WangXiaoActivity.this, first_video.url);
                        }
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        videoFragment = createVideoFragment(false, video_url, first_video.video_start_at, useSysCache);
                        transaction.replace(R.id.video_frame, videoFragment);
                        // commitAllowingStateLoss is used because stage changes come from timers
                        // and the websocket and may arrive after the state is saved, when commit()
                        // would throw.
                        transaction.commitAllowingStateLoss();
                    }

                } else {
                    if (tvPlayFragment == null) {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        tvPlayFragment = TvPlayFragment.newInstance();
                        transaction.replace(R.id.video_frame, tvPlayFragment);
                        transaction.commitAllowingStateLoss();
                    }
                }

            }
        }, delayTime);
    }

    private long delayTime;
    private boolean showTipsLater;
    public boolean useSysCache;


    private void showInterrupt() {
        Type type = new TypeToken<List<Exercise>>(){}.getType();
        // The stage content must be a JsonObject that holds an "exercises" array.
        JsonObject jsonObject = (JsonObject) currentStage.content;
        Logger.d("showInterrupt: " + jsonObject);
        JsonArray jsonArray = jsonObject.get("exercises").getAsJsonArray();
        List<Exercise> exerciseList = new Gson().fromJson(jsonArray, type);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (useOldVersion) {
            fullscreenFragment = new InteruptFragment();
        }else{
            fullscreenFragment = new InteruptFragmentNew();
        }
        // The two fragment classes are called by reflection. setExerciseList runs before the
        // commit, so the list is set before the fragment is attached.
        Reflect.on(fullscreenFragment).call("setExerciseList", exerciseList);
        transaction.replace(R.id.fullscreen_frame, fullscreenFragment, "中断答题中");
        transaction.commitAllowingStateLoss();
        interuptResultHelper.hide();
    }

    private void showInterruptResult() {
        if (!isCurrentStage("中断答题结果公示")) {
            return;
        }
        if (!isSubmitAndDataRight()) {
            return;
        }
        Logger.d("wzp show exercise data", "currentStage data :" + new Gson().toJson(currentStage));
        // The result stage's content must carry a boolean "is_prepare_interrupt".
        boolean is_prepare_interrupt = ((JsonObject) currentStage.content).get("is_prepare_interrupt").getAsBoolean();
        interuptResultHelper.show(is_prepare_interrupt, pkSummaryData);
    }

    private boolean isSubmitAndDataRight() {
        Room.User myinfo = getRoomData().getUser(welcome.id);
        //已提交但得分为0时，不显示中断答题结果页
        if (myinfo != null) {
            PkResult myRes = pkSummaryData.get(0);
            // pkSummaryData holds at least two group results. The second entry's rank list is used
            // when the user's group matches its group_id; otherwise the first entry's is used.
            for (PkResult.Rank res : myinfo.group == pkSummaryData.get(1).group_id ? pkSummaryData.get(1).rank : myRes.rank) {
                if (res.user_id == welcome.id) {
                    Logger.d("wzp show exercise data", "my rank:" + new Gson().toJson(res));
                    // A submitted answer that scored 0 hides the result page. The flag makes the
                    // next video or break stage show a network warning instead.
                    if (res.score == 0 && isSubmitExercise) {
                        isPassedInterruptResult = true;
                        return false;
                    }
                }
            }
        }
        // Also true when the user is not found in the room data.
        return true;
    }

    private void showPrepare() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // School instructors get the waiting-for-students screen with background music. Everyone
        // else gets the plain prepare screen.
        if (isSchoolInstructor) {
            startBgMusic();
            liveFragment = WaitStudentFragment.newInstance();
        }else{
            liveFragment = PrepareFragment.newInstance();
        }
        transaction.replace(R.id.live_frame, liveFragment, "课程准备中");
        if (fullscreenFragment != null) {
            transaction.remove(fullscreenFragment);
            fullscreenFragment = null;
        }
        transaction.commitAllowingStateLoss();
        interuptResultHelper.hide();
    }

    //显示课前预览
    public void showPreview(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        liveFragment = PreviewFragment.newInstance();
        transaction.replace(R.id.live_frame, liveFragment, "课前预习");
        if (fullscreenFragment != null) {
            transaction.remove(fullscreenFragment);
            fullscreenFragment = null;
        }
        transaction.commitAllowingStateLoss();
        interuptResultHelper.hide();
        // Resets race_state so the preview stage can rebuild this screen.
        race_state = 0;
        stopAllBgMusic();
        startBgMusic();
    }

    private int race_state = 0;

    /**
     *
     * @param stage 需要切换的场景
     * @param restore 传给课后界面的参数
     * @param timer 是否为定时倒计时引起的
     */
    private void stageChanged(Schedule.Stage stage, boolean restore, boolean timer) {
        // Switches the lesson UI to the given stage. The countdown is re-armed before the
        // same-stage check, so a repeated stage only re-syncs the timer. The view work for each
        // stage is done only on a real change.
        String reason = timer ? "定时器" : "websocket";
        log("场景切换: " + currentStage + " -> " + stage + ", 原因：" + reason);
        if (stage == null) {
            return;
        }
        // When fallback is off, a stage with a lower index than the current one is ignored, so the
        // UI never goes backwards.
        if (!allowStageFallback && currentStage != null && stage.index < currentStage.index) {
            Logger.d("不允许场景后退，直接返回");
            return;
        }
        long now = getCurrentTime();
        long passedInStage = now - stage.start_at;
        log("max_duration:" + stage.max_duration + ", start_at:" + stage.start_at + ", delayTime:" + delayTime + ", passTime:" + passedInStage);
        // Up to 1000 ms of negative elapsed time is accepted as clock skew. Anything earlier is
        // treated as a stage that has just started.
        if (passedInStage < -1000) {
            Logger.e("wrong stage passed time: " + passedInStage);
            passedInStage = 0;
        }
        // Clamping makes restTillTime 0, so a stage that has already overrun starts no timer. For
        // example, max_duration 60000 and start_at 10000 ms ago give a 50000 ms timer.
        if (passedInStage > stage.max_duration) {
            Logger.e("wrong stage passed time: " + passedInStage);
            passedInStage = stage.max_duration;
        }
        long restTillTime = stage.max_duration - passedInStage;
        if (restTillTime > 0) {
            log("设置定时：" + restTillTime);
            startStageTimer(restTillTime);
        }

        // Same stage: the timer has already been updated above, so nothing else changes.
        if (stage.equals(currentStage)) {
            Logger.d("同一场景不切换，更新定时器");
            // 就是同一个场景
            return;
        }

        // Must be assigned before the switch: showInterrupt reads currentStage.content, and
        // showInterruptResult checks isCurrentStage.
        currentStage = stage;
        calLeftInterruptTime();
        switch (stage.name) {
            case "课程准备中":
                showPrepare();
                handleFullscreen(false);
                break;
            case "课前预习":
                // The preview is built only while race_state is 0. showPreview resets it to 0.
                if (race_state == 0) {
                    handleFullscreen(false);
                    showPreview();
                    // The video part is prepared 10 s after the preview shows. The grouping stages
                    // use 2 s.
                    delayInitVideo(10000);
                    requestRaces();
                }
                showClassCode();
                break;
            case "学员翻牌中":
            case "学员翻牌结果":
            case "分组结果公示":
                handleFullscreen(false);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The grouping fragment is reused across the three grouping stages, so the
                // background music restarts only when the fragment is first created.
                if (liveFragment == null || !(liveFragment instanceof FenZuFragment)) {
                    liveFragment = FenZuFragment.newInstance();
                    transaction.replace(R.id.live_frame, liveFragment, "学员翻牌中");
                    stopAllBgMusic();
                    startBgMusic();
                }
                if (fullscreenFragment != null) {
                    transaction.remove(fullscreenFragment);
                    fullscreenFragment = null;
                }
                transaction.commitAllowingStateLoss();
                delayInitVideo(2000);
                interuptResultHelper.hide();
                showClassCode();
                break;
            case "视频授课":
            case "课间休息":
                checkShowGuide();
                stopAllBgMusic();
                // Clearing the result data here, and when a new interrupt starts, keeps one
                // round's results from showing in the next round.
                pkSummaryData = null;
                fragmentManager = getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                if (liveFragment != null) {
                    transaction.remove(liveFragment);
                    liveFragment = null;
                }
                if (fullscreenFragment != null) {
                    transaction.remove(fullscreenFragment);
                    fullscreenFragment = null;
                }
                if (hasVideo) {
                    // An existing video fragment only has its start position moved. A new one is
                    // created only when none exists yet.
                    Video _v = new Gson().fromJson(stage.content, Video.class);
                    if (_v != null) {
                        if (videoFragment == null) {
                            if (TextUtils.isEmpty(video_url)) {
                                video_url = ChangeLineHelper.getRealVideoUrl(this, _v.url);
                            }
                            videoFragment = createVideoFragment(false, video_url, _v.video_start_at, useSysCache);
                            transaction.replace(R.id.video_frame, videoFragment);
                        } else {
                            Logger.d("video_start_at=" + _v.video_start_at);
                            videoFragment.setVideoStart(_v.video_start_at);
                        }
                    }
                } else {
                    if (tvPlayFragment == null) {
                        tvPlayFragment = TvPlayFragment.newInstance();
                        transaction.replace(R.id.video_frame, tvPlayFragment);
                    }
                }
                transaction.commitAllowingStateLoss();
                // A late-join tip deferred during an interrupt stage is shown here, once.
                if (showTipsLater) {
                    showTips();
                    showTipsLater = false;
                }
                showControlBar(true);
                interuptResultHelper.hide();
                handleFullscreen(false);
                if (isPassedInterruptResult) {
                    isPassedInterruptResult = false;
                    showTipsView("当前网络状态不佳，可能会影响答题得分");
                }
                if (isSchoolInstructor) {
                    initQuestionsClassmates();
                }
                initCamera();
                showClassCode();
                break;
            case "中断答题中":
                handleFullscreen(true);
                GuideHelper.hideGuide();
                if (isPortrait()) {
                    setLandScrape();
                }
                stopAllBgMusic();
                onForceFullScreen();
                hideUserSelector();
                pkSummaryData = null;
                showInterrupt();
                if (videoFragment != null) {
                    videoFragment.preSeek();
                }
                hideIMDialog();
                hideScoreExplain();
                break;
            case "中断答题结果公示":
                handleFullscreen(true);
                GuideHelper.hideGuide();
                if (isPortrait()) {
                    setLandScrape();
                }
                stopAllBgMusic();
                onForceFullScreen();
                hideUserSelector();
                // The result page is shown only if PK data has already arrived for this round.
                if(pkSummaryData != null) {
                    showInterruptResult();
                }
                if (videoFragment != null) {
                    videoFragment.preSeek();
                }
                break;
            case "布置作业":
                if (mainFragment != null){
                    mainFragment.hideQrCode();
                }
                handleFullscreen(false);
                fragmentManager = getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                stopAllBgMusic();
                startBgMusic();
                liveFragment = ZuoYeFragment.newInstance();
                transaction.replace(R.id.live_frame, liveFragment, "布置作业");
                if (fullscreenFragment != null) {
                    transaction.remove(fullscreenFragment);
                    fullscreenFragment = null;
                }
                transaction.commitAllowingStateLoss();
                interuptResultHelper.hide();
                showClassCode();
                break;
            case "抢红包准备":
            case "抢红包中":
                if (mainFragment != null){
                    mainFragment.hideQrCode();
                }
                handleFullscreen(false);
                fragmentManager = getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                // The prepare fragment and the HongBaoFragment are reused across the red-packet
                // stages. The fullscreen replace is applied every time, so the overlay is present
                // even when the fragment is reused.
                if (liveFragment == null || !(liveFragment instanceof HongBaoPrepareFragment)) {
                    liveFragment = HongBaoPrepareFragment.newInstance();
                    transaction.replace(R.id.live_frame, liveFragment, "抢红包准备");
                }
                stopAllBgMusic();
                startBgMusic();
                if (fullscreenFragment == null || !(fullscreenFragment instanceof HongBaoFragment)) {
                    fullscreenFragment = HongBaoFragment.newInstance();
                }
                transaction.replace(R.id.fullscreen_frame, fullscreenFragment, "抢红包中");
                // The video fragment is removed during red packets, so a later video stage builds
                // a new one.
                if (hasVideo) {
                    if (videoFragment != null) {
                        transaction.remove(videoFragment);
                        videoFragment = null;
                    }
                }else{
                    if (tvPlayFragment != null) {
                        transaction.remove(tvPlayFragment);
                        tvPlayFragment = null;
                    }
                }
                transaction.commitAllowingStateLoss();
                hideUserSelector();
                interuptResultHelper.hide();
                // The camera is released only on phones; tablets keep it.
                if (!WxUtils.isTablet(this)){
                    destroyCamera();
                }
                break;
            case "抢红包结果":
                handleFullscreen(false);
                fragmentManager = getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                if (fullscreenFragment != null) {
                    transaction.remove(fullscreenFragment);
                    fullscreenFragment = null;
                }
                if (liveFragment == null || !(liveFragment instanceof HongBaoPrepareFragment)) {
                    liveFragment = HongBaoPrepareFragment.newInstance();
                }
                transaction.replace(R.id.live_frame, liveFragment, "抢红包准备");
                transaction.commitAllowingStateLoss();

                interuptResultHelper.hide();
                break;
            case "回放制作中":
            {

                if (mainFragment != null){
                    mainFragment.hideQrCode();
                }
                if (isInvite){
                    // Posted only for invited users, 60 s (60 * 1000 ms) after the lesson reaches
                    // this stage.
                    handler.sendEmptyMessageDelayed(109, 60 * 1000);
                }
                handleFullscreen(false);
                stopAllBgMusic();
                startBgMusic();
                liveFragment = KeHouFragment.newInstance(restore);
                fragmentManager = getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.live_frame, liveFragment, "回放制作中");
                if (fullscreenFragment != null) {
                    transaction.remove(fullscreenFragment);
                    fullscreenFragment = null;
                }
                transaction.commitAllowingStateLoss();
                interuptResultHelper.hide();
                showClassCode();
                break;
            }
            case "暂停中":
            {
                Logger.d("暂停:"+stage.content);
                fragmentManager = getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                stopAllBgMusic();
                if (fullscreenFragment != null) {
                    transaction.remove(fullscreenFragment);
                    fullscreenFragment = null;
                }
                transaction.commitAllowingStateLoss();
                interuptResultHelper.hide();
                showClassCode();
                break;
            }
        }
        // Runs for every stage, including names not handled by the switch.
        notifyVideoState(stage.name);
        EventBus.getDefault().post(new StageChangeEvent(stage));
    }

    public boolean isLessonFinish() {
        return isCurrentStage("回放制作中");
    }

    private void showTips() {
        // OTT devices never show these tips.
        if (isOtt) {
            return;
        }
        String tips = null;
        // is_later is read from the user entry whose id matches welcome.id. It stays 0 when the
        // room data is missing.
        int isLater = 0;
        Room.User me;
        if(room != null && room.users != null){
            for(int i=0; i < room.users.size(); i++) {
                me = room.users.get(i);
                if (me.id == welcome.id) {
                    isLater = me.is_later;
                    break;
                }
            }
        }

        if (isCurrentStage("课间休息") && isLater != 0) {
            tips = "当前处在课间休息，下半场即将开始，下次不要迟到了！";
        } else if (isCurrentStage("视频授课") && isLater != 0) {
            tips = "当前处在上课中，下次不要迟到了哦！";
        } else if (isCurrentStage("中断答题中") || isCurrentStage("中断答题结果公示")) {
            // No tip during interrupt stages. It is deferred until the next video or break stage.
            showTipsLater = true;
        } else if (isCurrentStage("抢红包准备") || isCurrentStage("抢红包中") ||
                isCurrentStage("抢红包结果") || isCurrentStage("回放制作中") || isCurrentStage("数据保存中")) {
            tips = "当前课程已经结束，稍后可以观看回放！";
        }
        if (tips != null) {
            showTipsView(tips);
        }
    }

}
