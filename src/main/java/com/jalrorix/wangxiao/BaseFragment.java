package com.jalrorix.wangxiao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jalrorix.commonlib.model.EvalResult;
import com.jalrorix.wangxiao.bean.Races;
import com.jalrorix.wangxiao.bean.Schedule;
import com.jalrorix.wangxiao.event.FinishExerciseEvent;
import com.jalrorix.wangxiao.event.LongpollEvent;
import com.jalrorix.wangxiao.event.NewEnterEvent;
import com.jalrorix.wangxiao.util.RxTimerUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the live-class fragments. It keeps the host BaseActivity in {@link #activity}, gives each
 * fragment a main-thread {@link #handler} whose messages go to {@link #handleMessage}, registers the
 * fragment on EventBus from onCreate to onDestroy, and declares the hooks the activity calls on
 * the fragment it shows (stage and race ticks, race results, play state, screenshots, keys).
 */
public abstract class BaseFragment extends Fragment implements Handler.Callback {

    protected BaseActivity activity;
    protected Handler handler = new Handler(Looper.getMainLooper(), this);
    /**
     * Timers started by delayHandle; they are cancelled in onDestroy.
     */
    private final List<RxTimerUtil> delayTimers = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        for (RxTimerUtil timer : delayTimers) {
            timer.cancel();
        }
        delayTimers.clear();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    /**
     * The host as the live-class activity, or null when the fragment sits in another screen
     * (review, verify) or is detached.
     */
    public WangXiaoActivity getWxActivity() {
        return activity instanceof WangXiaoActivity ? (WangXiaoActivity) activity : null;
    }

    public BaseActivity getBaseActivity() {
        return activity;
    }

    /**
     * Runs next.onFinish after delay ms on the main thread, unless the fragment is destroyed first.
     */
    protected void delayHandle(long delay, RxTimerUtil.IRxNext next) {
        RxTimerUtil timer = new RxTimerUtil();
        delayTimers.add(timer);
        timer.timer(delay, next);
    }

    /**
     * Messages sent through {@link #handler}. Returns false for codes the fragment does not handle.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Each tick of the stage timer, with the seconds left in the stage.
     */
    public void onStageTimeTick(Schedule.Stage stage, int timeLeft) {
    }

    /**
     * Each tick of the race timer, with the seconds left in the race's current phase.
     */
    public void onRaceTimeTick(Races.Race race, int remainSeconds) {
    }

    public void onGetRaceResult(Races.Result result) {
    }

    public void onGetRaceStatistics(String json) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLongpollMessage(LongpollEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserJoin(NewEnterEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(FinishExerciseEvent event) {
    }

    /**
     * The activity's player changed state (ExoPlayer states: 1 idle, 2 buffering, 3 ready, 4 ended).
     */
    public void playStateChange(boolean playWhenReady, int playbackState) {
    }

    public void playUpdate(long currentPosition, long bufferedPosition, long duration) {
    }

    /**
     * Number keys on the remote: 0..8 for keys 1..9 and 9 for key 0. Fragments without choices
     * ignore them.
     */
    public void selectIndex(int index) {
    }

    public void handleEngineInit(boolean success) {
    }

    public void handleEngineResult(EvalResult result) {
    }

    public void handleEngineVolume(int volume) {
    }

    public void showControlBar() {
    }

    public void hideControlBar() {
    }

    /**
     * The fragment's view drawn into a bitmap, or null before the view exists or while it has no
     * size.
     */
    public Bitmap getScreenShot() {
        View view = getView();
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
