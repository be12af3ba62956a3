package com.jalrorix.wangxiao;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentTransaction;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalrorix.commonlib.common.ApiHandler;
import com.jalrorix.util.Logger;
import com.jalrorix.util.PreferenceUtil;
import com.jalrorix.util.Spanny;
import com.jalrorix.util.Utils;
import com.jalrorix.videocache.VideoProxy;
import com.jalrorix.wangxiao.bean.Schedule;
import com.jalrorix.wangxiao.bean.Video;
import com.jalrorix.wangxiao.event.ChangeLineEvent;
import com.jalrorix.wangxiao.event.ChangePlayerEvent;
import com.jalrorix.wangxiao.event.PlayStateEvent;
import com.jalrorix.wangxiao.util.WxUtils;
import com.jalrorix.wangxiao.util.guide.GuideHelper;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.HttpUrl;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import skin.support.annotation.Skinable;

/**
 * 课程直播页面
 */
@Route(path = "/jalrorixWangXiao/openClass")
@Skinable
public class WangXiaoActivity extends BaseActivity {

    private Schedule schedule;
    private MainFragment mainFragment;
    private BaseFragment fullscreenFragment;
    private BaseFragment liveFragment;
    private SelectUserFragment selectUserFragment;
    private VideoFragment videoFragment;
    private TextView classCodeView;
    private View stageControlLayout;
    private ImageView stagePlayBtn;
    private ImageView stageFFBtn;
    private ImageView stageFRBtn;
    private ViewGroup liveLayout;
    private ViewGroup userSelectLayout;
    private Video first_video;

    private ViewGroup rootLayout;

    boolean isConnected;
    private boolean isPlaying;
    private boolean isUserSelectShow = false;
    private int race_state = 0;

    private void showClassCode() {
        // The code text is set only when the view goes from hidden to visible, and only for school
        // instructors.
        if (isSchoolInstructor && classCodeView.getVisibility() != View.VISIBLE) {
            classCodeView.setVisibility(View.VISIBLE);
            Spanny spanny = new Spanny("上课码\n")
                    .append(getClassCode(), new StyleSpan(Typeface.BOLD), new RelativeSizeSpan(1.5f));
            classCodeView.setText(spanny);
        }
    }

    public String getClassCode() {
        // Looks for the preparation stage whose content object holds invitation_code, and returns
        // an empty string if none does. That stage's content must be a JSON object or
        // getAsJsonObject throws.
        for (Schedule.Stage stage : schedule.stages) {
            if (stage.name.equals("课程准备中")) {
                JsonObject content = stage.content.getAsJsonObject();
                if (content.has("invitation_code")) {
                    return content.get("invitation_code").getAsString();
                }
            }
        }
        return "";
    }

    private void handleFullscreen(boolean isFullscreen) {
        if (isFullscreen) {
            showStatusBar(false);
            resetInput();
            lockScreen(true);
        } else {
            // When leaving fullscreen, the status bar stays hidden if screenMode is 2.
            if (screenMode != 2) {
                showStatusBar(true);
            }
            lockScreen(false);
        }
    }

    public void startBgMusic() {
        // With no current stage nothing plays. onResume calls this on every return to the
        // foreground.
        if (currentStage == null) {
            return;
        }
        String stage = currentStage.name;
        playStageBgMusic(stage);
    }

    public void playStageBgMusic(String stage) {
        // Stages not listed start no music.
        switch (stage) {
            case "课程准备中":
                if (isSchoolInstructor) {
                    playBgMusic("01课前预习-背景音乐.mp3");
                }
                break;
            case "课前预习":
                playRaceBgMusic();
                break;
            case "分组结果公示":
            case "学员翻牌中":
            case "学员翻牌结果":
                playBgMusic("02分组-背景音乐.mp3");
                break;
            case "布置作业":
                playBgMusic("04布置作业-背景音乐.mp3");
                break;
            case "抢红包准备":
            case "抢红包中":
                playBgMusic("05抢红包-背景音乐.mp3");
                break;
            case "回放制作中":
                // Users who are neither school instructors nor invited get -1 as the second
                // argument; all others get 1.
                playBgMusic("08公布结果-背景音乐.mp3", !isSchoolInstructor && !isInvite ? -1 : 1);
                break;
        }
    }

    private void playRaceBgMusic() {
        // race_state values other than 0, 1, 2 and 4 start no music.
        switch (race_state) {
            case 0:
                playBgMusic("01课前预习-背景音乐.mp3");
                break;
            case 1:
                // The first race (index 0) uses the 35 s waiting track and later races use the 10
                // s one.
                playBgMusic(getCurrentRaceIndex() == 0 ? "01预习-等待竞答35s版.mp3" : "01预习-等待竞答10s版.mp3");
                break;
            case 2:
                playBgMusic("01预习-答题中.mp3");
                break;
            case 4:
                playBgMusic("01预习-等待竞答35s版.mp3");
                break;
        }
    }

    private void initSelectUserFragment() {
        // An existing fragment is reset and reused. The first call adds it with
        // commitAllowingStateLoss so it does not throw after state is saved.
        if (selectUserFragment != null) {
            selectUserFragment.reset();
        } else {
            selectUserFragment = SelectUserFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.user_select_frame, selectUserFragment)
                    .commitAllowingStateLoss();

        }
    }

    @Override
    public void playStateChange(boolean playWhenReady, int playbackState) {
        super.playStateChange(playWhenReady, playbackState);
        if (fullscreenFragment != null) {
            fullscreenFragment.playStateChange(playWhenReady, playbackState);
        }
        if (liveFragment != null) {
            liveFragment.playStateChange(playWhenReady, playbackState);
        }
        // While playing (playWhenReady with state 3), other audio is muted. Otherwise volume
        // returns to 1 only if the activity is not paused, so audio stays muted in the background.
        if (playWhenReady && playbackState == 3) { // 播放中时静音
            setVolumeAll(0);
        } else if (!isPaused) {
            setVolumeAll(1);
        }
    }

    @Override
    public void playUpdate(long currentPosition, long pastPosition, long duration) {
        super.playUpdate(currentPosition, pastPosition, duration);
        if (liveFragment != null) {
            liveFragment.playUpdate(currentPosition, pastPosition, duration);
        }
    }

    public void showUserSelector() {
        forceHideControlBar();
        isUserSelectShow = true;
        userSelectLayout.setVisibility(View.VISIBLE);
        initSelectUserFragment();
    }

    public void hideUserSelector() {
        if (selectUserFragment != null) {
            selectUserFragment.hideInput();
        }
        isUserSelectShow = false;
        userSelectLayout.setVisibility(View.GONE);
    }

    private void initDanmu() {
        // Danmu is skipped for forced fullscreen or OTT unless the device is a custom pad.
        if (!isCustompad && (forceFullscreen || isOtt)) {
            return;
        }
        if (hasIM) {
            DanMuHelper.getInstance().showDanmu();
        }
        DanMuHelper.getInstance().initDanmu();
        mainFragment.changeDanmuByStage();
        changeDanmuVisible();
    }

    public void changeDanmuVisible() {
        if (!isCustompad && (forceFullscreen || isOtt)) {
            return;
        }
        // Danmu is hidden in screen mode 0 and visible in every other mode.
        if (getScreenMode() == 0) {
            DanMuHelper.getInstance().setDanmuVisible(false);
        } else {
            DanMuHelper.getInstance().setDanmuVisible(true);
        }
    }

    @Override
    public void toggleControlBar() {
        toggleControlBar(false);
    }

    @Override
    public void toggleControlBar(boolean isLonePress) {
        if (mainFragment != null && !mainFragment.isDetached()) {
            mainFragment.toggleControlBar();
        }
    }

    // 显示或隐藏控制条
    private void showControlBar(boolean isAnimation) {
        if (mainFragment != null && !mainFragment.isDetached()) {
            // false does not just skip the animation. It resets input and hides the bar.
            if (isAnimation) {
                mainFragment.showControlBar();
            } else {
                mainFragment.resetInput();
                mainFragment.hideControlBar();
            }
        }
    }

    private void forceHideControlBar() {
        if (mainFragment != null && !mainFragment.isDetached()) {
            mainFragment.resetInput();
            mainFragment.hideControlBar();
        }
    }

    // 刷新阶段控制按钮
    private void refreshControlBar(boolean isVideo, boolean isFullscreen) {
        if (isVideo) {
            stageControlLayout.setVisibility(View.VISIBLE);
            // In fullscreen the stage buttons are anchored to the parent's right edge, otherwise
            // to content_layout.
            if (isFullscreen) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) stageControlLayout.getLayoutParams();
                params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                stageControlLayout.setLayoutParams(params);
            } else {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) stageControlLayout.getLayoutParams();
                params.rightToRight = R.id.content_layout;
                stageControlLayout.setLayoutParams(params);
            }
            if (isVideoOrPauseStage()) {
                stagePlayBtn.setEnabled(true);
                stageFRBtn.setEnabled(isPlaying);
                stageFFBtn.setEnabled(isPlaying);
                stagePlayBtn.requestFocus();
            } else if (isCurrentStage("课前预习")) {
                stagePlayBtn.setEnabled(false);
                stageFRBtn.setEnabled(false);
                stageFFBtn.setEnabled(true);
                stageFFBtn.requestFocus();
            } else if (isCurrentStage("回放制作中")) {
                stagePlayBtn.setEnabled(false);
                stageFRBtn.setEnabled(true);
                stageFFBtn.setEnabled(false);
                stageFRBtn.requestFocus();
            } else {
                stagePlayBtn.setEnabled(false);
                stageFRBtn.setEnabled(true);
                stageFFBtn.setEnabled(true);
                stageFFBtn.requestFocus();
            }
        } else {
            // When not a video in fullscreen, the layout keeps its current visibility.
            if (!isFullscreen) {
                stageControlLayout.setVisibility(View.GONE);
            }
        }
    }

    private boolean showControl() {
        return playback && !isCurrentStage("课程准备中") && !isCurrentStage("学员翻牌中")
                && !isCurrentStage("分组结果公示") && !isCurrentStage("学员翻牌结果") && !isCurrentStage("回放制作中");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePlayState(PlayStateEvent event) {
        // isPlaying needs both playWhenReady and state 3. The play button is enabled at state 3
        // even when paused, while the seek buttons require actual playback.
        isPlaying = event.playWhenReady && event.playbackState == 3;
        Logger.d("handlePlayState:" + isPlaying);
        if (isVideoOrPauseStage()) { // 视频授课或者课间休息才需要控制播放控件状态
            stagePlayBtn.setImageResource(isPlaying ? R.drawable.stage_pause : R.drawable.stage_play);
            stagePlayBtn.setEnabled(event.playbackState == 3);
            stageFFBtn.setEnabled(isPlaying);
            stageFRBtn.setEnabled(isPlaying);
        }
    }

    @Override
    public boolean isControlBarLocked() {
        return mainFragment != null && mainFragment.isLocked;
    }

    @Override
    protected Bitmap getScreenBitmap() {
        Bitmap bitmap;
        // The screenshot source is the fullscreen fragment during the interrupted quiz, then the
        // live layout, then the video frame.
        if (isCurrentStage("中断答题中") && fullscreenFragment != null) {
            bitmap = fullscreenFragment.getScreenShot();
        } else if (liveFragment != null) {
            liveLayout.setDrawingCacheEnabled(true);
            // The drawing cache is copied before disabling, because disabling the cache discards
            // it.
            bitmap = Bitmap.createBitmap(liveLayout.getDrawingCache());
            liveLayout.setDrawingCacheEnabled(false);
        } else {
            bitmap = videoFragment.captureVideoShot();
        }
        return bitmap;
    }

    @Override
    protected void addScreenShotLayout(View screenShotLayout) {
        // The screenshot panel is 200dp wide with 8dp margins, pinned left to the parent and
        // bottom to content_layout.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(Utils.dp2px(this, 200), ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = Utils.dp2px(this, 8);
        params.bottomMargin = Utils.dp2px(this, 8);
        params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = R.id.content_layout;
        rootLayout.addView(screenShotLayout, params);
    }

    @Override
    protected void onPause() {
        super.onPause();
        log("退到后台");
        // onResume reverses each of these steps: camera, volume and background music.
        stopCamera();
        setVolumeAll(0);
        stopAllBgMusic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        log("回到前台");
        startCamera();
        setVolumeAll(1);
        startBgMusic();
    }

    protected void handleFlowerDelay() {
        // Removing before posting collapses rapid calls into one run, 500 ms after the last call.
        handler.removeCallbacks(flowerRunnable);
        handler.postDelayed(flowerRunnable, 500);
    }

    // 显示新手引导
    public void checkShowGuide() {
        // The guide shows only when connected with a lesson loaded, outside the interrupted-quiz
        // stage, and when race_state is not 1 through 4.
        if (isConnected && room != null && room.lesson != null && !isCurrentStage("中断答题中") && race_state != 1 && race_state != 2 && race_state != 3 && race_state != 4) {
            GuideHelper.showWxGuide(this, room.lesson.id);
        }
    }

    public MainFragment getMainFragment() {
        return mainFragment;
    }

    /**
     * 切换直播线路
     */
    public void changeLine() {
        if (!isCurrentStage("视频授课") && !isCurrentStage("课间休息")) {
            toast("仅在课程直播中可切换线路");
            return;
        }
        // Manual line changes are refused within 10000 ms (10 s) of the last switch.
        // changeLineTime is set whenever changeVideoUrl switches the URL.
        if (System.currentTimeMillis() - changeLineTime < 10000L) {
            toast("请不要频繁切换线路");
            return;
        }
        changeLineHelper.changeLine(false);
    }

    private boolean needUploadLog; // 是否需要上报播放日志
    private int fixTimes; // 修复次数
    private long changeLineTime; // 上一次切换线路时间
    private ChangeLineHelper changeLineHelper;

    public boolean useSysCache; // 客户端是否使用系统下载器

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void autoChangeLine(ChangeLineEvent event) {
        // In forced fullscreen both automatic and manual handling of this event are skipped.
        if (forceFullscreen) { // 不做自动恢复处理
            return;
        }
        if (event.autoChange) {
            // The video id is the "video" query parameter of first_video's URL. Sizes are cached
            // per id in preferences.
            String videoId = HttpUrl.parse(first_video.url).queryParameter("video");
            long localize = PreferenceUtil.getVideoSize(this, videoId);
            long hd = PreferenceUtil.getVideoSizeHD(this, videoId);
            // A stored size of 0 counts as not cached. The server is then asked, and both sizes
            // are saved before comparing.
            if (localize == 0 || hd == 0) {
                getVideoSize(event, videoId);
            } else {
                checkVideoSize(event, localize, hd);
            }
        } else {
            changeVideoUrl(event.useSysCache);
        }
    }

    /**
     * 检测视频文件大小是否符合，不符合则切换线路
     */
    private void checkVideoSize(ChangeLineEvent event, long localize, long hd) {
        // URLs containing "vga=HD" are compared with the HD size and all others with the normal
        // size. Any length mismatch marks the play log for upload and triggers an automatic line
        // change.
        long videoSize = event.url.contains("vga=HD") ? hd : localize;
        if (event.length != videoSize) {
            Logger.d(WxUtils.format("视频文件大小不符，应为：%d，实际：%d", videoSize, event.length));
            needUploadLog = true;
            changeLineHelper.changeLine(true);
        } else {
            Logger.d("视频文件大小一致");
        }
    }

    private void getVideoSize(ChangeLineEvent event, String videoId) {
        // The request is retried up to 3 times. It runs on the io scheduler, and the result is
        // handled on the main thread because checkVideoSize may replace fragments.
        ApiHandler.getBaseApi().commonJsonGet(Utils.getBaseUrl(this) + "/api/app/video-size?video=" + videoId)
                .retry(3).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<JsonObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonObject resp) {
                        // Missing or non-numeric fields throw here and are only logged, so no line
                        // change follows. Sizes are saved under the video_id from the response,
                        // not the requested id.
                        try {
                            long localize = resp.get("size").getAsLong();
                            long hd = resp.get("hd_size").getAsLong();
                            String videoId = resp.get("video_id").getAsString();
                            PreferenceUtil.saveVideoSize(WangXiaoActivity.this, videoId, localize);
                            PreferenceUtil.saveVideoSizeHD(WangXiaoActivity.this, videoId, hd);
                            Logger.d(WxUtils.format("视频大小：%d，hd大小：%d", localize, hd));
                            checkVideoSize(event, localize, hd);
                        } catch (Exception e) {
                            Logger.e(e, "getVideoSize");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e("获取视频大小失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 启动自动修复页面，并移除当前视频页
     */
    public void startAutoFix() {
        // fixTimes accumulates across calls in this activity and is passed on to AutoFixActivity.
        fixTimes++;
        Intent intent = new Intent(this, AutoFixActivity.class);
        intent.putExtra("origin_url", first_video.url);
        intent.putExtra("fix_times", fixTimes);
        startActivity(intent);
        VideoProxy.shutdown();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(videoFragment);
        transaction.commitAllowingStateLoss();
        // videoFragment stays null from here until changeVideoUrl or autoChangePlayer creates a
        // new one.
        videoFragment = null;
    }

    /**
     * 按当前阶段切换视频地址，地址和参数都未改变时返回false
     */
    public boolean changeVideoUrl(boolean useSysCache) {
        // equal must be computed before the field is overwritten on the next line, or it would
        // always be true. It records whether the cache mode is unchanged.
        boolean equal = this.useSysCache == useSysCache;
        this.useSysCache = useSysCache;
        Video video = null;
        // Video teaching and break stages take their video from the stage content. Preparation and
        // preview stages reuse first_video. Any other stage leaves video null, so nothing is
        // switched but true is still returned.
        if (isCurrentStage("视频授课") || isCurrentStage("课间休息")) { // 视频授课和课间休息时切换线路
            video = new Gson().fromJson(currentStage.content, Video.class);
        } else if (isCurrentStage("课前预习") || isCurrentStage("课程准备中")) {
            video = first_video;
        }
        if (video != null) {
            video_url = ChangeLineHelper.getRealVideoUrl(this, video.url);
            // Returns false only when the cache mode and the resolved URL both match what the
            // current video fragment plays. A null videoFragment always forces a switch.
            if (equal && videoFragment != null && video_url.equals(videoFragment.getUrl())) {
                Logger.d("url未改变，参数未改变，不需要切换: " + video_url);
                return false;
            }
            changeVideoUrl(video_url, video.video_start_at, useSysCache);
        }
        return true;
    }

    private void changeVideoUrl(String url, int startAt, boolean useSysCache) {
        Logger.d("切换线路: " + url + ", 使用系统下载=" + useSysCache);
        changeLineTime = System.currentTimeMillis();
        VideoProxy.shutdown();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Line changes always use the non-system player.
        videoFragment = createVideoFragment(false, video_url, startAt, useSysCache);
        videoFragment.changeLoadingText("直播线路切换中...");
        transaction.replace(R.id.video_frame, videoFragment);
        transaction.commitAllowingStateLoss();
    }

    private VideoFragment createVideoFragment(boolean useSystemPlayer, String url, int startAt, boolean useSystemCache) {
        // true builds MediaVideoFragment, false builds ExoVideoFragment.
        return useSystemPlayer ? MediaVideoFragment.newInstance(url, startAt, useSystemCache) : ExoVideoFragment.newInstance(url, startAt, useSystemCache);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void autoChangePlayer(ChangePlayerEvent event) {
        if (isCurrentStage("视频授课") || isCurrentStage("课间休息")) {
            Logger.d("切换播放器, useSystemPlayer=" + event.useSystemPlayer);
            Video video = new Gson().fromJson(currentStage.content, Video.class);
            video_url = ChangeLineHelper.getRealVideoUrl(this, video.url);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Player changes always request the system cache, whatever useSysCache holds.
            videoFragment = createVideoFragment(event.useSystemPlayer, video_url, video.video_start_at, true);
            videoFragment.changeLoadingText("播放器切换中...");
            transaction.replace(R.id.video_frame, videoFragment);
            transaction.commitAllowingStateLoss();
        }
    }
}
