/*
 * Checks that the application Robolectric starts has set up the SDK: the app singleton, the stored
 * environment, the user agent suffix, file logging and ARouter routing.
 */
package com.jalrorix.tv;

import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.jalrorix.commonlib.activity.BaseWebViewActivity;
import com.jalrorix.tools.JalrorixSDKManager;
import com.jalrorix.util.Logger;
import com.jalrorix.util.PreferenceUtil;
import com.jalrorix.util.network.NetWorkHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void server() {
        AppHost.server();
    }

    @Test
    public void applicationInitsTheSdk() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The application object Robolectric created is the same one MyApplication keeps.
        assertEquals(app, MyApplication.getInstance());
        assertEquals("ott.sdk-host.example", PreferenceUtil.getEnv(app));
        assertTrue(NetWorkHelper.getInstance().getUa().endsWith(" JalroRixSDK/Android/1.1/defaultChannel"));

        Logger.d("app start log line");
        // The log directory sits beside the SDK's resource files; getResourceFile("x") is used
        // only for its parent folder.
        File logDir = new File(JalrorixSDKManager.getInstance().getResourceFile("x").getParentFile(),
                PreferenceUtil.getLogDir(app));
        File[] logs = logDir.listFiles();
        // Exactly one log file must exist, and it must hold the line just logged.
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains("app start log line"));

        // Called without a context, ARouter starts the screen through the application, which is
        // where nextStarted looks for it.
        ARouter.getInstance().build("/jalrorixWangXiao/openBaseWebView").withString("url", "http://a.example").navigation();
        Intent started = AppHost.nextStarted();
        assertEquals(BaseWebViewActivity.class.getName(), started.getComponent().getClassName());
    }
}
