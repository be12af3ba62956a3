/*
 * Runs UpgradeActivity against the local stub server, which supplies the upgrade details and the
 * apk. The first test checks the version shown, steps the confirm button through start, pause and
 * resume, and pumps the main looper one task at a time until the download completes, checking each
 * progress text against the bar. Cancel then finishes the screen and deletes the file. The second
 * test points the server property at a missing path, so the download fails and the button returns
 * to its start text.
 */
package com.jalrorix.tv.ui;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrorix.stubserver.StubServer;
import com.jalrorix.tv.AppHost;
import com.jalrorix.tv.R;
import com.tencent.bugly.beta.Beta;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {

    @BeforeClass
    public static void startServer() {
        // Called only for its effect; the URL it returns is not kept here.
        AppHost.server();
    }

    @Test
    public void upgradeShowsAndDownloadsWithPauseThenCancels() throws Exception {
        UpgradeActivity upgrade = AppHost.launch(UpgradeActivity.class, new Intent());
        Button confirm = upgrade.findViewById(R.id.confirm);
        TextView text = upgrade.findViewById(R.id.text);
        assertEquals("发现新版本", ((TextView) upgrade.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) upgrade.findViewById(R.id.info)).getText().toString().startsWith("版本：1.2.0-120\n安装包大小：256.00KB\n"));
        assertEquals("开始下载", confirm.getText().toString());
        // the local server sends the apk faster than a second click: the download's thread waits for the stand-in's
        // lock, which the test holds until it has paused
        synchronized (Beta.class) {
            confirm.performClick();
            assertEquals("暂停", confirm.getText().toString());
            confirm.performClick();
            assertEquals("继续下载", confirm.getText().toString());
        }
        // The third click resumes the paused download.
        confirm.performClick();
        ProgressBar progress = upgrade.findViewById(R.id.progress);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        String last = null;
        // Runs one main-looper task at a time, so every progress text the download thread posts
        // can be checked in turn; while the looper is idle it sleeps 5 ms, and the loop gives up
        // after 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (!"下载完成".equals(text.getText().toString()) && System.currentTimeMillis() < end) {
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
                if (text.getText().toString().startsWith("下载中")) {
                    last = text.getText().toString();
                    assertEquals("下载中..." + progress.getProgress() + "%", last);
                }
            }
        }
        // The last progress text seen before "下载完成" has to be 100%.
        assertEquals("下载中...100%", last);
        assertEquals("安装", confirm.getText().toString());
        File apk = Beta.getStrategyTask().file;
        // The downloaded file is the full apk, MEDIA_SIZE bytes long.
        assertEquals(StubServer.MEDIA_SIZE, apk.length());
        upgrade.findViewById(R.id.cancel).performClick();
        assertTrue(upgrade.isFinishing());
        assertFalse(apk.exists());
        // Runs any tasks the cancel posted before the test ends.
        AppHost.idle();
    }

    @Test
    public void failedDownloadShowsAndOffersRestart() throws Exception {
        String server = System.getProperty(StubServer.PROPERTY);
        // Appending "/gone" makes the download URL miss; the finally block restores the old base,
        // so later tests in the same JVM see the working server.
        System.setProperty(StubServer.PROPERTY, server + "/gone");
        try {
            UpgradeActivity upgrade = AppHost.launch(UpgradeActivity.class, new Intent());
            Button confirm = upgrade.findViewById(R.id.confirm);
            TextView text = upgrade.findViewById(R.id.text);
            confirm.performClick();
            // Polls until the failure text appears; the button is then back to "开始下载".
            AppHost.waitFor(() -> "下载失败".equals(text.getText().toString()));
            assertEquals("开始下载", confirm.getText().toString());
        } finally {
            System.setProperty(StubServer.PROPERTY, server);
        }
    }
}
