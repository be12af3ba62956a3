package com.jalrorix.wangxiao;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalrorix.tools.LoadResourceUtil;
import com.jalrorix.tools.UploadLogUtil;
import com.jalrorix.util.Logger;
import com.jalrorix.util.NetworkUtil;
import com.jalrorix.util.PreferenceUtil;
import com.jalrorix.util.Utils;
import com.jalrorix.wangxiao.api.ApiHandler;
import com.jalrorix.wangxiao.bean.ResponseData;
import com.jalrorix.wangxiao.event.ScreenChangedEvent;
import com.jalrorix.wangxiao.util.WxUtils;
import com.jalrorix.wangxiao.util.guide.GuideHelper;
import com.jalrorix.wangxiao.util.guide.GuideInfo;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;
import com.yqritc.scalablevideoview.ScalableType;
import com.yqritc.scalablevideoview.ScalableVideoView;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.reactivestreams.Subscription;

import skin.support.annotation.Skinable;
import skin.support.widget.SkinCompatImageView;

@Route(path = "/jalrorixWangXiao/openClass")
@Skinable
public class WangXiaoActivity extends BaseActivity {

    private ImageView loadingBgView;
    private Disposable mDisposable;

    private boolean needUploadLog;
    private boolean shouldFullscreen;

    private TextView stageTipsView;
    private TextView tipsView;
    private ChangeLineHelper changeLineHelper;
    private ImageView mainBgView;

    private View tabLayout;

    private PageAdapter tabAdapter;

    private MainFragment mainFragment;
    private MainImFragment mainImFragment;
    private VideoFragment videoFragment;
    private CameraFragment cameraFragment;
    private QuestionsClassmatesFragment questionsClassmatesFragment;

    private Subscription preloadDisposable;

    private ViewGroup rootLayout;

    public long focus;

    private TextView delayText;
    private ScalableVideoView vv_loading;
    private boolean mCanShowGuide;
    private boolean[] playTags = new boolean[10000]; // 播放进度采样，每格为视频时长的万分之一
    private int playSamples;
    JsonArray exercises = new JsonArray();

    /**
     * Startup runs in three stages. Stage 1 builds the frames and queues stage 2 after 500 ms.
     * Stage 2 checks the network, connects, and queues stage 3 after another 1000 ms. On OTT,
     * stage 3 does nothing.
     */
    private void handleInitMessage(int what) {
        if (what == 1) {
            //初始化主界面
            initMainFrame();
            // In forced fullscreen there is no portrait view, so the main background and the
            // portrait tabs are skipped.
            if (!forceFullscreen) {
                mainBgView.setVisibility(View.VISIBLE);
                mainBgView.setImageResource(R.drawable.wx_main_bg);
                if (!isSchoolInstructor)
                    initPortraitTab();
            }
            if (hasIM && hasLandScreen()) {
                initMainImFrame();
            }
            sendInitMessage(2, 500);
        } else if (what == 2) {
            // With no network this returns before startWs, IM login and danmu, and stage 3 is
            // never queued.
            if (!NetworkUtil.isNetworkConnected(this)) { //当前连接的无可用网络，点确定返回
                showDialog("提示", "没有网络，请检查网络连接", "确定",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                return;
            }

            // On mobile data the dialog only holds back startWs. IM login, danmu and stage 3 still
            // go ahead while the user decides.
            if (isOtt || !NetworkUtil.isMobile(this)) {
                startWs();
            } else {
                showDialog("正在用手机网络在线上课", "继续观看将消耗手机流量", "继续", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startWs();
                            }
                        }, "退出",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
            }

            if (hasIM) {
                loginIm();
            }
            initDanmu();
            sendInitMessage(3, 1000);
        } else if (what == 3 && !isOtt) {
            initEngine();
        }
    }

    private void addWxLoading() {
        // A 0x0 size with all four edges tied to the root makes the view fill the root layout.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);
        params.leftToLeft = rootLayout.getId();
        params.rightToRight = rootLayout.getId();
        params.topToTop = rootLayout.getId();
        params.bottomToBottom = rootLayout.getId();
        loadingBgView = new SkinCompatImageView(this);
        loadingBgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        loadingBgView.setImageResource(R.drawable.wx_loading_bg);
        // The background is added before the video, so on OTT the looping video sits above it.
        rootLayout.addView(loadingBgView, params);
        if (isOtt) {
            vv_loading = new ScalableVideoView(this);
            // If the raw video cannot be opened, the error is only printed and start is still
            // called.
            try {
                AssetFileDescriptor afd = LoadResourceUtil.getInstance().openRawResourceFd(R.raw.wx_loading);
                vv_loading.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                vv_loading.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
            vv_loading.setScalableType(ScalableType.CENTER_CROP);
            vv_loading.setLooping(true);
            vv_loading.start();
            rootLayout.addView(vv_loading, params);
        }
    }

    private void removeWxLoading() {
        // Each view is removed and its field nulled, so a second call does nothing. The video is
        // stopped and released before its view is removed.
        if (loadingBgView != null) {
            rootLayout.removeView(loadingBgView);
            loadingBgView = null;
        }
        if (vv_loading != null) {
            vv_loading.stop();
            vv_loading.release();
            rootLayout.removeView(vv_loading);
            vv_loading = null;
        }
    }

    private void updateLoading(String message) {
        // An open loading dialog is reused. Cancelling the new one closes the activity.
        if (getLoadingDialog() != null) {
            updateProgress(message);
        } else {
            showCancelableProgress(message, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
        }
    }

    private void initDebug() {
        delayText = (TextView) findViewById(R.id.delay_text);
    }

    private void initMainFrame() {
        mainFragment = MainFragment.newInstance();
        // commitAllowingStateLoss does not throw if called after the state is saved, but the
        // change may be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, mainFragment).commitAllowingStateLoss();
    }

    private void initMainImFrame() {
        mainImFragment = MainImFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.im_frame, mainImFragment).commitAllowingStateLoss();
    }

    private void initPortraitTab() {
        ViewStub vs = (ViewStub) findViewById(R.id.tab_frame_vs);
        // A ViewStub can be inflated only once, so this guard keeps a second call from failing.
        if (tabLayout != null) {
            return;
        }
        tabLayout = vs.inflate();
        SlidingTabLayout tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        final ViewPager tabVp = (ViewPager) findViewById(R.id.tab_vp);
        // Keeps up to three pages on each side alive, so the IM tab keeps its state when the user
        // switches tabs.
        tabVp.setOffscreenPageLimit(3);
        tabAdapter = new PageAdapter(getSupportFragmentManager(), hasIM);
        tabVp.setAdapter(tabAdapter);
        tabs.setViewPager(tabVp);
        tabVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                TabImFragment imFragment = tabAdapter.getImFragment();
                // Position 2 is the IM tab and position 1 is the teacher tab, going by the guides
                // shown below.
                if (position == 2 && imFragment != null) {
                    imFragment.updateImUi();
                }
                if (imFragment != null) {
                    imFragment.resetInput();
                }

                setTabPosition(position);
                try {
                    // Guides appear only when there is a lesson id. Any failure while showing them
                    // is swallowed.
                    if (getLessonId() != -1 && imFragment != null) {
                        if (position == 2) {
                            GuideHelper.showSpecialWxGuide(WangXiaoActivity.this, imFragment.chatInput, GuideInfo.SEND_FLOWER);
                        } else if (position == 1) {
                            GuideHelper.showSpecialWxGuide(WangXiaoActivity.this, getTeacherView(), GuideInfo.WATCH_TEACHER_INFO);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabs.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                tabVp.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    private void initCamera() {
        // Reached only from tablet landscape in changeLayout. Repeat calls keep the existing
        // fragment.
        if (!hasCamera || isOldDevice() || isOtt) {
            return;
        }
        if (cameraFragment != null) {
            return;
        }
        Logger.e("WangXiaoActivity", "初始化相机");
        cameraFragment = CameraFragment.newInstance(isCurrentStage("视频授课"));
        getSupportFragmentManager().beginTransaction().replace(R.id.camera_frame, cameraFragment).commitAllowingStateLoss();
    }

    private void initQuestionsClassmates() {
        if (questionsClassmatesFragment != null) {
            return;
        }
        questionsClassmatesFragment = QuestionsClassmatesFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.questions_classmates_frame, questionsClassmatesFragment).commitAllowingStateLoss();
    }

    private void destroyCamera() {
        if (cameraFragment == null) {
            return;
        }
        Logger.e("WangXiaoActivity", "销毁相机");
        getSupportFragmentManager().beginTransaction().remove(cameraFragment).commitAllowingStateLoss();
        cameraFragment = null;
    }

    public void stopCamera() {
        if (cameraFragment != null) {
            cameraFragment.stopCamera(true);
        }
    }

    public void startCamera() {
        if (cameraFragment == null) {
            return;
        }
        // Starts 500 ms later. The null check is repeated because the camera may have been
        // destroyed in the meantime.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cameraFragment != null) {
                    cameraFragment.startCamera();
                }
            }
        }, 500);
    }

    private void notifyVideoState(String message) {
        if (cameraFragment == null) {
            return;
        }
        // Face detection is on only during the "视频授课" stage.
        cameraFragment.setFaceDetecting(TextUtils.equals(message, "视频授课"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        removeWxLoading();
        stopStageTimer();
        stopPingTimer();
        stopRaceTimer();
        if (playback) {
            submitResult();
        }
        if (preloadDisposable != null) {
            preloadDisposable.cancel();
        }
        if (changeLineHelper != null) {
            changeLineHelper.destroy();
        }

        LongpollHelper.getInstance().stop();

        log("<<<<<网校退出");

        // Drops pending init stages, tip-hide messages (105, 112) and the screen-unlock runnable,
        // so none of them runs after destroy.
        handler.removeCallbacksAndMessages(null);

        if (needUploadLog) {
            String userPhone = PreferenceUtil.getSharePref(this, "user_phone", "");
            String desc = "用户" + welcome.id + "（" + userPhone + "）缓存视频大小有问题";
            UploadLogUtil.uploadLog(getApplicationContext(), false, true, desc, false);
        } else {
            long last_upload_time = PreferenceUtil.getSharePref(this, "upload_log_time", 0L);
            // Throttles routine log uploads to one per hour (3600000 ms). A forced upload of a bad
            // cached video does not reset this timestamp.
            if (System.currentTimeMillis() - last_upload_time > 3600000L) {
                UploadLogUtil.uploadLog(getApplicationContext(), false, false);
                PreferenceUtil.setSharePref(this, "upload_log_time", System.currentTimeMillis());
            }
        }
    }

    private void updatePlayPercent() {
        if (videoFragment != null && isVideoStage()) {
            long curPos = getVideoTime();
            long totalDuration = getVideoDuration();
            if (totalDuration > 0) {
                // Maps the position to one of 10000 cells. For example, 150000 of 600000 ms gives
                // cell 2500. A position at or past the end gives 10000 or more and is skipped by
                // the bounds check. A cell is counted once, so playSamples is the number of
                // distinct cells watched.
                int samplePos = (int) (curPos * 10000 / totalDuration);
                if (samplePos >= 0 && samplePos < playTags.length && !playTags[samplePos]) {
                    playTags[samplePos] = true;
                    playSamples++;
                }
            }
        }
    }

    /**
     * Emits each run of consecutive watched cells as "(begin,end)" in duration units. For example,
     * with a duration of 600000, cells 0..2499 and cell 5000 give "(0,149940)(300000,300000)". End
     * is the start of the last cell, a single cell gives begin equal to end, and an empty string
     * means nothing was watched.
     */
    private String formatPlayTags(long totalDuration) {
        StringBuilder sb = new StringBuilder();
        int begin = -1, end = -1;
        for (int i = 0; i < playTags.length; i++) {
            if (playTags[i] && (i == 0 || !playTags[i - 1])) {
                begin = i;
            }
            if (playTags[i] && (i == playTags.length - 1 || !playTags[i + 1])) {
                end = i;
            }
            if (begin != -1 && end != -1) {
                sb.append('(');
                sb.append(totalDuration * begin / playTags.length);
                sb.append(',');
                sb.append(totalDuration * end / playTags.length);
                sb.append(')');
                begin = -1;
                end = -1;
            }
        }
        return sb.toString();
    }

    private String submit_result;
    private Disposable submitDisposable;

    /**
     * True from onSubscribe until onNext or onError clears the disposable. It keeps submitResult
     * from sending twice.
     */
    public boolean isSubmiting() {
        return submitDisposable != null && !submitDisposable.isDisposed();
    }

    private void submitResult() {
        if (isSubmiting())
            return;
        long totalDuration = getVideoDuration();
        // Turns cells into a percentage between 0 and 100. For example, 2500 cells give 25.0, so
        // review_duration is a quarter of totalDuration.
        float percent = playSamples * 100.0f / 10000;
        JsonObject params = new JsonObject();
        params.addProperty("video_duration", totalDuration);
        params.addProperty("review_duration", (long) (totalDuration * percent / 100));
        params.addProperty("focus_time", focus);
        params.addProperty("integrity", formatPlayTags(totalDuration));
        params.add("exercises", exercises);
        // Runs from onDestroy, so the callbacks use only the application context.
        ApiHandler.getBaseApi().submitExercise(submit_result, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseData>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        submitDisposable = d;
                    }

                    @Override
                    public void onNext(ResponseData data) {
                        Logger.d("提交数据成功");
                        submitDisposable = null;
                        // Strictly above half. Exactly 5000 cells (50.0) does not mark the lesson
                        // as reviewed.
                        if (percent > 50) {
                            PreferenceUtil.setSharePref(getApplicationContext(), "wx_review_" + getClassId() + "_" + getLessonId(), true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        submitDisposable = null;
                        Logger.e(e, "提交数据失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private int race_state = 0;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.d("onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        if (changeLineHelper != null) {
            changeLineHelper.dismiss();
        }
        // The line dialog is closed before the layout is rebuilt for the new orientation.
        changeLayout(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    public void showTipsView(String tipsStr) {
        if (isOtt) {
            return;
        }
        tipsView.setText(tipsStr);
        if (tipsView.getVisibility() != View.VISIBLE) {
            if (!isOldDevice()) {
                TransitionSet transitionSet = new TransitionSet();
                transitionSet.addTransition(new Slide(Gravity.LEFT).addTarget(tipsView));
                TransitionManager.beginDelayedTransition((ViewGroup) tipsView.getParent(), transitionSet);
            }
            tipsView.setVisibility(View.VISIBLE);
        }
        // Restarts the 2-second hide timer, so repeated tips keep the view up.
        handler.removeMessages(105);
        handler.sendEmptyMessageDelayed(105, 2000);
    }

    private void hideTipsView() {
        if (tipsView.getVisibility() == View.GONE) {
            return;
        }
        if (!isOldDevice()) {
            TransitionSet transitionSet = new TransitionSet();
            // The slide-out waits 2000 ms before it plays.
            transitionSet.addTransition(new Slide(Gravity.RIGHT).addTarget(tipsView).setStartDelay(2000));
            TransitionManager.beginDelayedTransition((ViewGroup) tipsView.getParent(), transitionSet);
        }
        tipsView.setVisibility(View.GONE);
    }

    private void showStageTipsView(boolean ff, String tips) {
        stageTipsView.setText(tips);
        stageTipsView.setBackgroundResource(ff ? R.drawable.stage_ff_tip_bg : R.drawable.stage_fr_tip_bg);
        stageTipsView.setVisibility(View.VISIBLE);
        handler.removeMessages(112);
        handler.sendEmptyMessageDelayed(112, 2000);
    }

    private void onScreenChanged() {
        if (mainFragment != null) {
            mainFragment.resetInput();
        }
        hideUserSelector();
        notifyScreenChanged();
        if (mCanShowGuide) {
            GuideHelper.hideGuide();
            if (mDisposable != null) {
                mDisposable.dispose();
            }
            // Only the last screen change counts. Any earlier pending guide check is cancelled and
            // a new one runs 3 s later.
            mDisposable = Observable.timer(3000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) {
                            checkShowGuide();
                        }
                    });
        }
    }

    private void notifyScreenChanged() {
        EventBus.getDefault().post(new ScreenChangedEvent(screenMode));
    }

    @Override
    public void showStatusBar(boolean status) {
        // For school instructors, the status bar and its padding are never changed.
        if (isSchoolInstructor) {
            return;
        }
        super.showStatusBar(status);
        showStatusBarPadding(status);
    }

    private void showStatusBarPadding(boolean status) {
        if (status) {
            rootLayout.setPadding(0, Utils.getStatusBarHeight(this), 0, 0);
        } else {
            rootLayout.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Screen modes: 0 is portrait, 1 is tablet landscape with camera, and 2 is fullscreen.
     * Landscape goes to mode 2 when forced, when requested through shouldFullscreen, or on a
     * phone.
     */
    private void changeLayout(boolean port) {
        if (port) {
            setScreenMode(0);
            showStatusBar(true);
            portScreenAnim();

        } else if (forceFullscreen || shouldFullscreen || !WxUtils.isTablet(this)) {
            showStatusBar(false);
            setScreenMode(2);
            fullScreenAnim(true);
        } else {
            showStatusBar(true);
            setScreenMode(1);
            landScreenAnim(true);
            initCamera();
        }
        if (isSchoolInstructor) {
            initQuestionsClassmates();
        }
        // shouldFullscreen is a one-shot request and is cleared after each layout change.
        shouldFullscreen = false;
    }

    @Override
    public void changeFullscreen() {
        if (screenMode == 2) {
            if (WxUtils.isTablet(this) || isSchoolInstructor) {//平板到横屏
                showStatusBar(true);
                setScreenMode(1);
                landScreenAnim(false);
            } else {//手机到竖屏
                // The orientation is locked for 2 s so the sensor does not undo the switch. The
                // old unlock is removed first so only one is pending.
                setPortrait();
                lockScreen(true);
                handler.removeCallbacks(unLockScreenRunnable);
                handler.postDelayed(unLockScreenRunnable, 2000);
            }
        } else if (screenMode == 0) {
            if (WxUtils.isTablet(this)) {//平板到横屏
                setLandScrape();
                lockScreen(true);
                handler.removeCallbacks(unLockScreenRunnable);
                handler.postDelayed(unLockScreenRunnable, 2000);
            } else {//手机到全屏
                // Makes the configuration change that follows land in mode 2 rather than mode 1.
                shouldFullscreen = true;
                setLandScrape();
                lockScreen(true);
                handler.removeCallbacks(unLockScreenRunnable);
                handler.postDelayed(unLockScreenRunnable, 2000);
            }
        } else {//平板由横屏到全屏
            showStatusBar(false);
            setScreenMode(2);
            fullScreenAnim(false);
        }
    }

    private boolean isForceFullScreen() {
        return forceFullscreen ||
                race_state == 2 || race_state == 3 ||
                isCurrentStage("中断答题中") ||
                isCurrentStage("中断答题结果公示");
    }

    private Runnable unLockScreenRunnable = new Runnable() {
        @Override
        public void run() {
            // The lock stays on while fullscreen is forced: race states 2 and 3, or the
            // interrupted-answer stages.
            if (!isForceFullScreen()) {
                lockScreen(false);
            }
        }
    };
}
