/*
 * Shows the pending upgrade described by Beta.getUpgradeInfo as a dialog-style screen and drives
 * its download. onCreate fills in the version details and labels the confirm button from the
 * current strategy task. It also registers a download listener that, on each report, hides the
 * info text, shows a progress bar and status line, and relabels the button. Confirm calls
 * Beta.startDownload, and cancel cancels the download and closes the screen. onDestroy unregisters
 * the listener.
 */
package com.jalrorix.tv.ui;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrorix.tv.R;
import com.jalrorix.util.Logger;
import com.jalrorix.util.Utils;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;

public class UpgradeActivity extends AppCompatActivity {

    private TextView title;
    private TextView info;
    private Button cancel;
    private Button confirm;
    private ProgressBar progressBar;
    private TextView text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_apk_upgrade_dialog);
        title = getView(R.id.title);
        info = getView(R.id.info);
        cancel = getView(R.id.cancel);
        confirm = getView(R.id.confirm);
        progressBar = getView(R.id.progress);
        // A maximum of 100 matches the percentage computed in onReceive.
        progressBar.setMax(100);
        text = getView(R.id.text);
        updateBtn(Beta.getStrategyTask());
        title.setText(Beta.getUpgradeInfo().title);

        String versionName = Beta.getUpgradeInfo().versionName;
        int versionCode = Beta.getUpgradeInfo().versionCode;
        String fileSize = Utils.formatLengthString(Beta.getUpgradeInfo().fileSize);
        // publishTime is shown as a full date and time down to seconds.
        String publishTime = Utils.formatTimeString("yyyy-MM-dd HH:mm:ss", Beta.getUpgradeInfo().publishTime);
        String newFeature = Beta.getUpgradeInfo().newFeature;
        info.setText("版本：" + versionName + "-" + versionCode + "\n" +
                "安装包大小：" + fileSize + "\n" +
                "更新时间：" + publishTime + "\n" +
                "更新日志：\n" + newFeature);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DownloadTask task = Beta.startDownload();
                updateBtn(task);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Beta.cancelDownload();
                finish();
            }
        });
        // One listener serves all three outcomes; each outcome swaps the info text for the
        // progress area before setting its message.
        Beta.registerDownloadListener(new DownloadListener() {
            @Override
            public void onReceive(DownloadTask task) {
                updateBtn(task);
                progressBar.setVisibility(View.VISIBLE);
                text.setVisibility(View.VISIBLE);
                info.setVisibility(View.INVISIBLE);
                // Multiplying before dividing keeps integer precision: 512 of 2048 bytes gives
                // 51200 / 2048 = 25.
                int progress = (int) (task.getSavedLength() * 100 / task.getTotalLength());
                progressBar.setProgress(progress);
                text.setText("下载中..." + progress + "%");
            }

            @Override
            public void onCompleted(DownloadTask task) {
                updateBtn(task);
                progressBar.setVisibility(View.VISIBLE);
                text.setVisibility(View.VISIBLE);
                info.setVisibility(View.INVISIBLE);
                text.setText("下载完成");
            }

            @Override
            public void onFailed(DownloadTask task, int code, String extMsg) {
                Logger.d("onFailed: " + code + ", msg=" + extMsg);
                updateBtn(task);
                progressBar.setVisibility(View.VISIBLE);
                text.setVisibility(View.VISIBLE);
                info.setVisibility(View.INVISIBLE);
                text.setText("下载失败");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Beta.unregisterDownloadListener();
    }

    /**
     * Sets the confirm label from the task status. Statuses 0, 4 and 5 share one label, and values
     * outside 0 to 5 leave the label unchanged.
     */
    public void updateBtn(DownloadTask task) {
        switch (task.getStatus()) {
            case 3:
                confirm.setText("继续下载");
                break;
            case 2:
                confirm.setText("暂停");
                break;
            case 1:
                confirm.setText("安装");
                break;
            case 0:
            case 4:
            case 5:
                confirm.setText("开始下载");
                break;
        }
    }

    /**
     * The return type is inferred from the assignment target, so callers get a typed view without
     * a cast.
     */
    public <T extends View> T getView(@IdRes int id) {
        return findViewById(id);
    }
}
