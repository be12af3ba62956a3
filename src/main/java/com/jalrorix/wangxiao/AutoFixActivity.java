/*
 * Runs a fixed chain of repair steps once, when the screen opens, and writes each outcome as a new
 * line in the steps view. onCreate reads the extras and calls startFix. startFix does the cache
 * and network steps on the main thread, then sends a HEAD request on an IO thread and handles the
 * answer back on the main thread. Every path ends in finishFix, which unlocks the done button.
 * Leaving through finish posts the chosen player choice, so the outcome reaches the class
 * whichever way the screen closes.
 */
package com.jalrorix.wangxiao;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalrorix.commonlib.activity.AbsFoundationActivity;
import com.jalrorix.util.Logger;
import com.jalrorix.util.NetworkUtil;
import com.jalrorix.util.network.NetWorkHelper;
import com.jalrorix.wangxiao.event.ChangePlayerEvent;
import com.jalrorix.wangxiao.util.WxUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Request;
import okhttp3.Response;

/**
 * "一键修复" for a video that does not play: clears the local video cache, checks the network and
 * whether the video address ("origin_url", on the saved line) answers, and from the second fix in
 * a class ("fix_times") on switches to the system player. Going back posts a ChangePlayerEvent so
 * the class rebuilds its video.
 */
public class AutoFixActivity extends AbsFoundationActivity {
    private TextView stepsView;
    private TextView doneView;
    private String originUrl;
    private int fixTimes;
    private boolean useSystemPlayer;
    private Disposable checkDisposable;
    /**
     * Holds every step line written so far; addStep appends to it and then sets the whole text
     * again, so earlier lines stay visible.
     */
    private final StringBuilder steps = new StringBuilder();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_auto_fix);
        stepsView = findViewById(R.id.auto_fix_steps);
        doneView = findViewById(R.id.auto_fix_done);
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        originUrl = getIntent().getStringExtra("origin_url");
        // A missing extra defaults to 1, so it counts as a first fix and keeps the current player;
        // a value of 2 or more sets useSystemPlayer.
        fixTimes = getIntent().getIntExtra("fix_times", 1);
        useSystemPlayer = fixTimes >= 2;
        startFix();
    }

    private void startFix() {
        // The button stays disabled while the check runs; each branch below reaches finishFix,
        // which enables it again.
        doneView.setEnabled(false);
        WxUtils.cleanVideoCacheDir(getApplicationContext());
        addStep("已清理视频缓存");
        if (!NetworkUtil.isNetworkConnected(this)) {
            addStep("网络未连接，请检查网络后重试");
            finishFix();
            return;
        }
        addStep("网络已连接：" + NetworkUtil.getNetworkType(this));
        // Without an address there is nothing to probe, so the line check is skipped and the fix
        // ends right after the network step.
        if (TextUtils.isEmpty(originUrl)) {
            finishFix();
            return;
        }
        addStep("正在检测视频线路...");
        // The probe goes to the address ChangeLineHelper resolves from originUrl, not to originUrl
        // itself.
        final String url = ChangeLineHelper.getRealVideoUrl(this, originUrl);
        Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // HEAD asks only for the status and headers, so the check does not download any
                // video data; try-with-resources closes the response.
                Request request = new Request.Builder().url(url).head().build();
                try (Response response = NetWorkHelper.getOkHttpClient().newCall(request).execute()) {
                    return response.code();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so onDestroy can dispose it; if the screen closes before the
                        // request answers, no callback then touches the views.
                        checkDisposable = d;
                    }

                    @Override
                    public void onNext(Integer code) {
                        // Any code below 400 counts as working, so a redirect such as 302 reads as
                        // normal while 404 reads as faulty with the code shown. For fromCallable,
                        // onComplete follows this call, so finishFix runs once.
                        addStep(code < 400 ? "视频线路正常" : "视频线路异常（" + code + "），返回后可在菜单中切换线路");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error ends the stream without onComplete, so this branch has to
                        // finish the fix itself.
                        Logger.e(e, "auto fix");
                        addStep("视频线路无法连接，返回后可在菜单中切换线路");
                        finishFix();
                    }

                    @Override
                    public void onComplete() {
                        finishFix();
                    }
                });
    }

    private void finishFix() {
        // This only reports the switch; the player actually changes when finish posts the event
        // with this flag.
        if (useSystemPlayer) {
            addStep("已切换为系统播放器");
        }
        addStep("修复完成");
        doneView.setEnabled(true);
        // Moves focus onto the now-enabled button so it can be pressed at once.
        doneView.requestFocus();
    }

    private void addStep(String step) {
        steps.append(step).append('\n');
        stepsView.setText(steps);
    }

    @Override
    public void finish() {
        // The class dropped its video when it opened this screen; this makes it build one again.
        EventBus.getDefault().post(new ChangePlayerEvent(useSystemPlayer));
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (checkDisposable != null) {
            checkDisposable.dispose();
        }
    }
}
