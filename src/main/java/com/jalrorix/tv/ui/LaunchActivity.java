/*
 * Shows a launch screen, then opens the web activity exactly once. On platforms 5, 10, 11 and 12
 * it hides the static image and shows an SDK splash ad whose end, failure or skip triggers
 * navigation; elsewhere it shows a downloaded ad picture or a bundled background for three
 * seconds. nextActivity picks the start URL from the launching intent or the default index page,
 * then finishes this screen.
 */
package com.jalrorix.tv.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dangbei.edeviceid.LogUtil;
import com.dangbei.euthenia.manager.DangbeiAdManager;
import com.dangbei.euthenia.manager.OnAdDisplayListenerAdapter;
import com.dangbei.euthenia.ui.IAdContainer;
import com.jalrorix.tv.MyApplication;
import com.jalrorix.tv.R;
import com.jalrorix.tv.WebActivity;
import com.jalrorix.tv.network.HttpUrlStore;
import com.jalrorix.tv.util.DownloadeManager;
import com.jalrorix.tv.util.KyPreferUtils;

import java.io.File;

public class LaunchActivity extends Activity {

    /**
     * Set on the first navigation so later ad or timer callbacks do not open a second page.
     */
    private boolean nextStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        ImageView advertisementImg = (ImageView) findViewById(R.id.advertisementImg);

        if (MyApplication.getInstance().getNewPlatform() == 5 || MyApplication.getInstance().getNewPlatform() == 10 || MyApplication.getInstance().getNewPlatform() == 11|| MyApplication.getInstance().getNewPlatform() == 12){
            advertisementImg.setVisibility(View.GONE);
            createSplashAdContainer();//开机广告
        } else {
            //开机广告
            if (TextUtils.isEmpty(KyPreferUtils.getInstance().getLocalAdPicPath()) || !new File(DownloadeManager.picSavePath + File.separator + DownloadeManager.startPicPath).exists()) {
                // Falls back to the bundled image when no ad path is saved or the downloaded start
                // picture is missing.
                Glide.with(this).load(R.mipmap.icon_launch_bg).into(advertisementImg);
            } else {
                advertisementImg.setImageBitmap(BitmapFactory.decodeFile(KyPreferUtils.getInstance().getLocalAdPicPath()));
            }
            // Fires once after 3000 ms; the ticks every 1000 ms do nothing.
            CountDownTimer advertisementTimer = new CountDownTimer(3000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    nextActivity(0);
                }
            };
            advertisementTimer.start();
        }
    }

    /**
     * 开机广告
     */
    private void createSplashAdContainer() {
        IAdContainer adContainer = DangbeiAdManager.getInstance().createSplashAdContainer(this);
        // A null container means no ad is shown, so navigation proceeds at once with 1.
        if (null != adContainer) {
            adContainer.setOnAdDisplayListener(new OnAdDisplayListenerAdapter() {

                @Override
                public void onFailed(Throwable e) {
                    super.onFailed(e);
                    // Ad errors pass 1; every normal end of the ad passes 0.
                    nextActivity(1);
                }

                @Override
                public void onDisplaying() {
                }

                @Override
                public void onFinished() {
                    nextActivity(0);
                }

                @Override
                public void onClosed() {
                    nextActivity(0);
                    //广告被关闭的时候调用
                }

                @Override
                public void onTerminated() {
                    //遇到异常导致广告数据展示不下去的时候调用
                    nextActivity(0);
                }

                @Override
                public void onSkipped() {
                    //广告被跳过的时候调用
                    nextActivity(0);
                }

                @Override
                public void onTriggered() {
                    //三方数据上报回调成功的时候调用
                    nextActivity(0);
                }
            });
            //打开开机广告视图
            adContainer.open(false);
        } else {
            nextActivity(1);
        }
    }

    /**
     * 准备进入下一个界面
     */
    private void nextActivity(int istart) {
        // Several listener callbacks can fire for one ad, such as onFinished and then onClosed;
        // only the first gets past this check.
        if (nextStarted) {
            return;
        }
        nextStarted = true;
        Intent intent = getIntent();
        if (intent == null) {
            WebActivity.goH5Activity(this, HttpUrlStore.BEGIN + "/namischool/v2/index.html", istart);
        } else {
            String WEB_URL = intent.getStringExtra("WEB_URL");
            LogUtil.e(WEB_URL);
            // A missing or empty WEB_URL extra falls back to the default index page under BEGIN.
            if (TextUtils.isEmpty(WEB_URL)) {
                WebActivity.goH5Activity(this, HttpUrlStore.BEGIN + "/namischool/v2/index.html", istart);
            } else {
                WebActivity.goH5Activity(this, WEB_URL, istart);
            }
        }
        // Finishing removes the launch screen, so going back from the web page does not return
        // here.
        finish();
    }
}
