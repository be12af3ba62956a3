package com.jalrorix.wangxiao;
import android.net.TrafficStats;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.JsonElement;
import com.jalrorix.util.Logger;
import com.jalrorix.util.NetworkUtil;
import com.jalrorix.wangxiao.bean.Schedule;
import com.jalrorix.wangxiao.util.RxTimerUtil;
import com.jalrorix.wangxiao.util.WxUtils;
import com.jalrorix.wangxiao.util.guide.GuideHelper;
import com.transitionseverywhere.ChangeBounds;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import skin.support.annotation.Skinable;

@Skinable
@Route(path = "/jalrorixWangXiao/openClass")
public class WangXiaoActivity extends BaseActivity {

    private PageAdapter tabAdapter;

    private MainImFragment mainImFragment;
    private MainFragment mainFragment;
    private boolean isUserSelectShow = false;
    private long reconnectDelayTime;
    private long keyEventTime;
    private boolean isBackPressed;
    private boolean needInitStage;

    private ViewGroup contentLayout;
    private ViewGroup cameraLayout;
    private ViewGroup imLayout;
    private ViewGroup questionsClassmatesLayout;
    private View contentForground;
    private TextView stageTipsView;
    private Schedule schedule;
    private View tabLayout;
    private long lastTotalBytes;
    private int netSpeed;
    private boolean hasSchedule;
    private int seekSeconds;
    boolean isConnected;
    private boolean isTrial;
    boolean isConnectSuccess=false;


    /**
     * Portrait: the 16:9 content spans the top at full width, and the 4:3 camera sits at the
     * content's bottom edge next to the guideline. There is no transition here.
     */
    private void portScreenAnim() {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) contentLayout.getLayoutParams();
        params.dimensionRatio = "16:9";
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
        params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        contentLayout.setLayoutParams(params);
        contentForground.setVisibility(View.GONE);
        params = (ConstraintLayout.LayoutParams) cameraLayout.getLayoutParams();
        params.dimensionRatio = "4:3";
        params.topToTop = ConstraintLayout.LayoutParams.UNSET;
        params.leftToLeft = R.id.v_guideline_camera1;
        params.leftToRight = ConstraintLayout.LayoutParams.UNSET;
        params.bottomToBottom = R.id.content_layout;
        cameraLayout.setLayoutParams(params);

        imLayout.setVisibility(View.GONE);
        questionsClassmatesLayout.setVisibility(View.GONE);
        if (tabLayout != null) {
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    private void landScreenAnim(boolean noAnim) {
        // The transition must begin before the layout params change, so that ChangeBounds can
        // animate the new bounds. It is skipped on old devices or when noAnim is set.
        if (!noAnim && !isOldDevice()) {
            TransitionManager.beginDelayedTransition(contentLayout,
                    new TransitionSet().addTransition(new ChangeBounds()));
        }
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) contentLayout.getLayoutParams();
        params.dimensionRatio = "16:9";
        params.topToTop = R.id.h_guideline1;
        params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
        params.rightToRight = R.id.v_guideline1;
        contentLayout.setLayoutParams(params);
        contentForground.setVisibility(View.VISIBLE);
        if (!noAnim && !isOldDevice()) {
            TransitionManager.beginDelayedTransition(cameraLayout,
                    new TransitionSet().addTransition(new ChangeBounds()));
        }
        params = (ConstraintLayout.LayoutParams) cameraLayout.getLayoutParams();
        params.dimensionRatio = "16:9";
        params.topToTop = R.id.content_layout;
        params.leftToRight = R.id.content_layout;
        params.leftToLeft = ConstraintLayout.LayoutParams.UNSET;
        params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
        cameraLayout.setLayoutParams(params);

        imLayout.setVisibility(View.VISIBLE);
        cameraLayout.setVisibility(View.VISIBLE);
        // For school instructors the questions and classmates panel replaces both the IM panel and
        // the camera.
        if (isSchoolInstructor) {
            questionsClassmatesLayout.setVisibility(View.VISIBLE);
            imLayout.setVisibility(View.GONE);
            cameraLayout.setVisibility(View.GONE);
        }
        if (tabLayout != null) {
            tabLayout.setVisibility(View.GONE);
        }
    }

    private void fullScreenAnim(boolean noAnim) {
        if (!noAnim && !isOldDevice()) {
            TransitionManager.beginDelayedTransition(contentLayout,
                    new TransitionSet().addTransition(new ChangeBounds()));
        }
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) contentLayout.getLayoutParams();
        // Clearing the ratio and pinning both top and bottom lets the content fill the parent.
        params.dimensionRatio = null;
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        contentLayout.setLayoutParams(params);
        contentForground.setVisibility(View.GONE);
        if (!noAnim && !isOldDevice()) {
            TransitionManager.beginDelayedTransition(cameraLayout,
                    new TransitionSet().addTransition(new ChangeBounds()));
        }
        params = (ConstraintLayout.LayoutParams) cameraLayout.getLayoutParams();
        params.dimensionRatio = "4:3";
        params.topToTop = ConstraintLayout.LayoutParams.UNSET;
        params.leftToLeft = R.id.v_guideline_camera1;
        params.leftToRight = ConstraintLayout.LayoutParams.UNSET;
        params.bottomToBottom = R.id.content_layout;
        cameraLayout.setLayoutParams(params);
        cameraLayout.setVisibility(View.VISIBLE);
        imLayout.setVisibility(View.VISIBLE);
        if (isSchoolInstructor) {
            cameraLayout.setVisibility(View.GONE);
            imLayout.setVisibility(View.GONE);
        }
        if (tabLayout != null) {
            tabLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setScreenMode(int screenMode) {
        super.setScreenMode(screenMode);
        // Runs after super so the new screen mode is already stored.
        onScreenChanged();
    }

    @Override
    public void onBackPressed() {
        GuideHelper.hideGuide();
        //返回键延迟100ms处理，重复按下时只处理最后一次
        handler.removeMessages(104);
        Message message = handler.obtainMessage(104);
        handler.sendMessageDelayed(message, 100);
    }

    @Override
    public void sendText(String text) {
        super.sendText(text);
        //发送后5秒内禁止再次发言
        setImLimit();
    }

    @Override
    public void sendCustomText(String text) {
        super.sendCustomText(text);
        //发送后5秒内禁止再次发言
        setImLimit();
    }

    private void setImLimit() {
        resetInput();
        refreshIm(true, false, false);
        // Blocks input for 5 s after sending. Each tick shows the count in the hint, and onFinish
        // restores input.
        new RxTimerUtil().interval(5 * 1000, new RxTimerUtil.IRxNext() {
            @Override
            public void onTick(Long number) {
                setInputEnable(false);
                setInputHint("还有" + number + "秒才能发言");
            }

            @Override
            public void onFinish() {
                setInputEnable(true);
                setInputHint("发个弹幕呗~");
            }
        });
    }

    /**
     * Mode 1 uses mainImFragment, mode 0 uses the tab IM fragment and mode 2 uses mainFragment.
     * Returns whether one of them consumed the reset.
     */
    protected boolean resetInput() {
        if (getScreenMode() == 1 && mainImFragment != null) {
            return mainImFragment.resetInput();
        }
        if (getScreenMode() == 0 && tabAdapter != null) {
            TabImFragment imFragment = tabAdapter.getImFragment();
            if (imFragment != null) {
                return imFragment.resetInput();
            }
        }
        if (getScreenMode() == 2) {
            return mainFragment.resetInput();
        }
        return false;
    }

    private void setInputEnable(boolean enable) {
        if (mainImFragment != null) {
            mainImFragment.setInputEnable(enable);
        }
        if (tabAdapter != null) {
            TabImFragment imFragment = tabAdapter.getImFragment();
            if (imFragment != null) {
                imFragment.setInputEnable(enable);
            }
        }
        // Unlike the two optional targets above, mainFragment must exist here.
        mainFragment.setInputEnable(enable);
    }

    private void setInputHint(String hint) {
        if (mainImFragment != null) {
            mainImFragment.setInputHint(hint);
        }
        if (tabAdapter != null) {
            TabImFragment imFragment = tabAdapter.getImFragment();
            if (imFragment != null) {
                imFragment.setInputHint(hint);
            }
        }
        mainFragment.setInputHint(hint);
    }

    /**
     * Page 0 is a TabPointFragment and page 1 a TabLessonFragment. Returns null when there are no
     * tabs.
     */
    public View getSchoolmateView() {
        if (tabAdapter != null) {
            ((TabPointFragment) tabAdapter.getFragment(0)).scrollStart();
            return ((TabPointFragment) tabAdapter.getFragment(0)).getGridGroupNotStartView();
        }
        return null;
    }

    public View getScoreProblemView() {
        if (tabAdapter != null) {
            ((TabPointFragment) tabAdapter.getFragment(0)).scrollStart();
            return ((TabPointFragment) tabAdapter.getFragment(0)).getScoreProblemView();
        }
        return null;
    }

    public View getTeacherView() {
        if (tabAdapter != null) {
            ((TabPointFragment) tabAdapter.getFragment(0)).scrollStart();
            // Page 0 is scrolled to its start even though the view comes from page 1.
            return ((TabLessonFragment) tabAdapter.getFragment(1)).getTeacherView();
        }
        return null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 111://移除加载框
                removeWxLoading();
                return true;
            case 112:
                stageTipsView.setVisibility(View.GONE);
                return true;
            case 104:
                handleBackPress();
                return true;
            case 105:
                hideTipsView();
                return true;
            case 106:
                hideScoreExplain();
                return true;
            case 101:
                showError("长时间未收到服务器响应，正在重新连接...", true);
                return true;
            case 107:
                // Reconnect only when the network is up. Otherwise the reconnect is deferred
                // again.
                if (NetworkUtil.isNetworkConnected(this)) {
                    log("重连中...");
                    startWs();
                } else {
                    delayReconnect(false);
                }
                return true;
            case 108:
                printNetSpeed();
                return true;
            case 109:
                finish();
                return true;
            case 102:
                handleInitMessage(msg.arg1);
                return true;
            case 200:
                // arg1 == 0 means forward. A seek starts at +30 s or -30 s.
                boolean ff = msg.arg1 == 0;
                seekSeconds = ff ? 30 : -30;
                showStageTipsView(ff, seekSeconds + "S");
                return true;
            case 201:
                ff = msg.arg1 == 0;
                int event = msg.arg2;
                // Zero means no seek was started by message 200, so step and commit events are
                // ignored.
                if (seekSeconds != 0) {
                    if (event == 0) {
                        //两次事件间隔大于100ms才处理
                        if (System.currentTimeMillis() - keyEventTime > 100) {
                            keyEventTime = System.currentTimeMillis();
                            seekSeconds += ff ? 3 : -3;
                            showStageTipsView(ff, seekSeconds + "S");
                            if (mainFragment != null) {
                                mainFragment.delayHide();
                            }
                        }
                    } else {
                        // Commits the offset in milliseconds and ends the seek. For example,
                        // starting at 30 and taking three forward steps gives 39, so
                        // enterStageWithTime(39000) is called.
                        enterStageWithTime(seekSeconds * 1000);
                        seekSeconds = 0;
                    }
                }
                return true;
            default:
                return super.handleMessage(msg);
        }
    }

    private void printNetSpeed() {
        long totalBytes = TrafficStats.getTotalRxBytes();
        if (totalBytes != TrafficStats.UNSUPPORTED) {
            // The first sample only sets the baseline, because there is no previous total to
            // subtract yet.
            if (lastTotalBytes != 0) {
                // Bytes received over the 4 s between samples, turned into KB per second. For
                // example, a delta of 409600 bytes gives 409600 / 1024 / 4 = 100 k/s.
                netSpeed = (int) (totalBytes - lastTotalBytes) / 1024 / 4;
                log("net speed: " + netSpeed + "k/s");
            }
            lastTotalBytes = totalBytes;
            // Reschedules itself every 4 s. If the device does not support TrafficStats, nothing
            // is rescheduled and sampling stops after one call.
            handler.sendEmptyMessageDelayed(108, 4000);
        }
        if (WxUtils.DEBUG) {
            Logger.e("focus: " + getWindow().getDecorView().findFocus());
        }
    }

    @Override
    protected void handleWsOpen(String uri) {
        super.handleWsOpen(uri);
        // A successful open resets the reconnect delay.
        reconnectDelayTime = 0;
        needInitStage = true;
        isConnected=true;
        isConnectSuccess=true;
        setPingTimer();
        sendPing();
        // Unless it is removed before it fires, message 101 goes off 30 s after the socket opens
        // and shows the reconnect error.
        Message message = handler.obtainMessage(101);
        handler.sendMessageDelayed(message, 30 * 1000);
        hasSchedule = false;
        // Tells getSchedule whether a schedule was already loaded before this connection.
        getSchedule(schedule != null);
        // The room is fetched only once, not on every reconnect.
        if (room == null) {
            getRoom();
        }
    }

    private void handleBackPress() {
        Logger.d("handleBackPress");
        // Set while an exit dialog is showing. It is cleared only by the dialog buttons that keep
        // the user in the room, so further presses are ignored until then.
        if (isBackPressed) {
            return;
        }
        // A true result means the back press only closed the input, so the activity stays.
        if (resetInput()) {
            return;
        }
        // In full screen, back first leaves full screen unless the control bar is locked or full
        // screen is forced.
        if (screenMode == 2) {
            if (!isControlBarLocked() && !isForceFullScreen()) {
                changeFullscreen();
                return;
            }
        }
        //用户选择界面显示时，先关闭它
        if (isUserSelectShow) {
            hideUserSelector();
            return;
        }
        //当前阶段未知时不处理
        if (currentStage == null) {
            return;
        }
        isBackPressed = true;
        String title, notice, middleBtn, rightBtn;
        title = isOtt ? "温馨提示" : "是否确认退出教室";
        if (isSchoolInstructor) {
            // An instructor leaving while the class is still being prepared exits at once, with no
            // confirmation.
            if ("课程准备中".equals(currentStage.name)) {
                postLeaveRoom();
                finish();
                return;
            } else if ("回放制作中".equals(currentStage.name)) {
                title = "提醒";
                notice = "退出后无法再次查看本次课程学生答题结果，确认退出教室吗？";
                middleBtn = "取消";
                rightBtn = "确认";
            } else {
                notice = WxUtils.format("您%s开启的课程“%s”，已上课%s，确认需要结束课程吗？",
                        WxUtils.formatTime(start_time), room.cls.class_name,
                        WxUtils.makeTimeString((int) (getClassTime() / 1000)));
                middleBtn = "结束课程";
                rightBtn = "继续上课";
                showDialog(title, notice, middleBtn, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        for (Schedule.Stage stage : schedule.stages) {
                            if (stage.name.equals("数据保存中")) {
                                enterStage(stage.index);
                                // Enters the "数据保存中" stage first, then the stage two indices after
                                // it, before closing. The order matters.
                                enterStage(stage.index + 2);
                                break;
                            }
                        }
                        finish();
                    }
                }, rightBtn, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isBackPressed = false;
                    }
                });
                // The instructor's end-class dialog is complete here, so return before the generic
                // dialog below uses unset values.
                return;
            }
        } else {
            switch (currentStage.name) {
                case "课程准备中":
                case "课前预习":
                    rightBtn = "仍要退出";
                    middleBtn = "留在教室";
                    notice = "课程即将开始，现在退出可能会迟到，建议再耐心等待下哦！";
                    break;
                case "课间休息":
                    rightBtn = "去去就回";
                    middleBtn = "留在教室";
                    notice = "休息时间很短，不建议退出教室哦！";
                    break;
                case "回放制作中":
                    rightBtn = "确认";
                    middleBtn = "取消";
                    notice = "课程已经结束，别忘了查看PK结果、答题解析等内容哦~";
                    break;
                case "抢红包准备":
                case "抢红包结果":
                case "抢红包中":
                    rightBtn = "仍要退出";
                    middleBtn = "继续抢红包";
                    notice = "当前正在抢红包，退出将错过现金红包哦！";
                    break;
                default:
                    rightBtn = "仍要退出";
                    middleBtn = "继续上课";
                    notice = "当前正在上课中，退出将无法获得全勤学分，请不要退出教室哦！";
                    break;
            }
        }
        // Trial users get their own dialog, and the title and notice picked above are not used.
        // During "回放制作中" they leave without a prompt.
        if (isTrial) {
            if ("回放制作中".equals(currentStage.name)) {
                postLeaveRoom();
                finish();
            } else {
                showDialog("温馨提示", "退出后再次进入教室，课程需要重头开始。上完课程可以查看到老师评语和学习报告。", "退出教室", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        postLeaveRoom();
                        finish();
                    }
                }, "继续上课", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isBackPressed = false;
                    }
                });
            }
        } else {
            // The middle button keeps the user in the room and the right button leaves. This
            // matches the button texts chosen in the switch.
            showDialog(title, notice, middleBtn, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isBackPressed = false;
                }
            }, rightBtn, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    postLeaveRoom();
                    finish();
                }
            });
        }
    }

    public void postLeaveRoom() {
        // Posts only when the room offers a "leave_room" link. retry(3) allows up to four
        // attempts, and a failure is only logged.
        if (room.links != null && room.links.containsKey("leave_room")) {
            com.jalrorix.commonlib.common.ApiHandler.getBaseApi().commonJsonPost(room.links.get("leave_room"))
                    .retry(3).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JsonElement>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(JsonElement jsonElement) {
                            Logger.d("leave_room: " + jsonElement);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.e(e, "leave_room");
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    @Override
    protected void stopWs() {
        super.stopWs();
    }

}
