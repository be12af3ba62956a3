/*
 * Tests the SDK manager's entry points against the local server: login through its callback,
 * loading the resource package in LoadResActivity, and entering a class from the SDK or from the
 * TV page's JavaScript interface. Server failure is simulated by pointing the jalrorix.server
 * system property at an unused port or at a one-off HttpServer. Every test that changes the
 * property puts the old value back in a finally block. The download test holds the RxJava io
 * scheduler so the progress dialog can be checked before the download ends.
 */
package com.jalrorix.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.jalrorix.commonlib.activity.BaseWebViewActivity;
import com.jalrorix.commonlib.activity.LoadResActivity;
import com.jalrorix.tv.AppHost;
import com.jalrorix.tv.WebActivity;
import com.jalrorix.tv.WebAppInterface;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;

import io.reactivex.Scheduler;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import skin.support.SkinCompatManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkManagerTest {

    /**
     * Holds every field that enterClass passes on. http_urls is a JSON object, which the route
     * later receives as text.
     */
    static final String CLASS_JSON = "{\"start_at\":\"2024-05-01 19:00\",\"ws_url\":\"ws://class/1\",\"im_group_id\":\"g1\","
            + "\"http_urls\":{\"api\":\"/api\"},\"video_url\":\"/v/1.mp4\"}";

    @BeforeClass
    public static void server() {
        AppHost.server();
    }

    static String login(String json) throws Exception {
        // The one-slot array lets the anonymous callback hand back "success" or "fail". The method
        // blocks until either fires and times out through waitFor if neither does.
        final String[] result = new String[1];
        JalrorixSDKManager.getInstance().login(json, new JalrorixSDKManager.LoginCallback() {
            @Override
            public void onLoginSuccess() {
                result[0] = "success";
            }

            @Override
            public void onLoginFail() {
                result[0] = "fail";
            }
        });
        AppHost.waitFor(() -> result[0] != null);
        return result[0];
    }

    /** Runs the body with jalrorix.server pointing at a port nobody listens on. */
    static void withServerDown(ThrowingRunnable body) throws Exception {
        // Kept so the property can be put back after the body runs.
        String server = System.getProperty("jalrorix.server");
        int port;
        // Binding port 0 gets a free port from the system. The socket closes at once, so nothing
        // is listening there when the body runs.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("jalrorix.server", "http://127.0.0.1:" + port);
        try {
            body.run();
        } finally {
            System.setProperty("jalrorix.server", server);
        }
    }

    /**
     * Unlike Runnable, lets the body throw checked exceptions such as those from login.
     */
    interface ThrowingRunnable {
        void run() throws Exception;
    }

    @Test
    public void loginWithMiguTokenSucceeds() throws Exception {
        assertEquals("success", login("{\"userid\":\"13800000000\",\"token\":\"mg-token\",\"deviceId\":\"box1\"}"));
    }

    @Test
    public void loginFailsWhenRefusedOrUnreachable() throws Exception {
        // Without a token the login fails even with the server up.
        assertEquals("fail", login("{\"userid\":\"13800000000\"}"));
        // With a token but nothing listening, the failure comes from the unreachable server.
        withServerDown(() -> assertEquals("fail", login("{\"userid\":\"13800000000\",\"token\":\"mg-token\"}")));
    }

    @Test
    public void loginFailsWhenTheAnswerHasNoRetcode() throws Exception {
        // A loopback server on a free port answers every path with 200 and a JSON body that lacks
        // retcode, so the missing field is the only cause of failure.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = "{\"msg\":\"busy\"}".getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        String given = System.getProperty("jalrorix.server");
        System.setProperty("jalrorix.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            assertEquals("fail", login("{\"userid\":\"13800000000\",\"token\":\"mg-token\"}"));
        } finally {
            System.setProperty("jalrorix.server", given);
            // stop(0) shuts the server down without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void loadResourceDownloadsAndLoadsTheApkThenOpensTheWebPage() throws Exception {
        // the resource comes down on the io threads; they wait until the progress dialog has been seen, else a quick
        // download could end before the screen is up
        CountDownLatch seen = new CountDownLatch(1);
        // Captured before the handler is set, so the wrapper can hand work to the real io pool
        // without passing through its own handler again.
        Scheduler io = Schedulers.io();
        // Each io task is rescheduled on the real pool and first blocks on the latch, so no part
        // of the download runs until countDown.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(task -> io.scheduleDirect(() -> {
            try {
                seen.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            task.run();
        })));
        LoadResActivity activity;
        try {
            activity = AppHost.launch(LoadResActivity.class, new Intent());
            // Checked while all io work is held, so the dialog must already be showing.
            assertTrue(ShadowProgressDialog.getLatestDialog().isShowing());
        } finally {
            // Released in finally so a failed assertion cannot leave io tasks blocked. Clearing
            // the handler gives later tests the normal io scheduler.
            seen.countDown();
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        AppHost.waitFor(activity::isFinishing);
        // RESULT_OK, the apk on disk, the skin package set, and strings and drawables read from it
        // together show the package was both saved and loaded.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(JalrorixSDKManager.getInstance().getResourceFile("resource.apk").isFile());
        assertEquals("com.jalrorix.resource", SkinCompatManager.getInstance().getSkinPackageName());
        assertEquals("课程资源包", LoadResourceUtil.getInstance().getString(com.jalrorix.tv.R.string.app_name));
        assertNotNull(LoadResourceUtil.getInstance().getDrawable(com.jalrorix.tv.R.drawable.ic_heart_normal));
        // The page opened after loading has this exact address, not one built from the local
        // server.
        Intent web = AppHost.nextStarted();
        assertEquals(BaseWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://test.school.example/namischool/v1/index.html", web.getStringExtra("url"));
    }

    @Test
    public void failedDownloadCancelsAndAResourceOnDiskNeedsNoServer() throws Exception {
        withServerDown(() -> {
            // When the download cannot reach the server, the screen cancels and shows a toast
            // starting with the failure prefix.
            LoadResActivity failed = AppHost.launch(LoadResActivity.class, new Intent());
            AppHost.waitFor(failed::isFinishing);
            assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("加载失败："));
        });
        // This run with the server up leaves the resource on disk for the next step.
        LoadResActivity first = AppHost.launch(LoadResActivity.class, new Intent());
        AppHost.waitFor(first::isFinishing);
        withServerDown(() -> {
            // mode 1 with data "{}" takes the enter-class path. With the resource already on disk
            // it ends with RESULT_OK while the server is down, and the empty data is reported by
            // the toast checked below.
            LoadResActivity again = AppHost.launch(LoadResActivity.class, new Intent().putExtra("mode", 1).putExtra("data", "{}"));
            AppHost.waitFor(again::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
            assertEquals("数据异常，进入网校失败", ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void enterClassSetsTheSessionAndNavigatesToTheClass() throws Exception {
        // A plain activity acts as the calling app, since enterClass starts its screen for a
        // result.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        JalrorixSDKManager.getInstance().enterClass(host, CLASS_JSON, "s3ss10n", 7);
        // The session id is set at once as a sessionid cookie for the server's address.
        assertTrue(CookieManager.getInstance().getCookie(AppHost.server()).contains("sessionid=s3ss10n"));
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // The request code passed to enterClass comes back on the started screen.
        assertEquals(7, started.requestCode);
        // The started screen is LoadResActivity, which does the routing. It must run until it
        // finishes before the postcard is there.
        LoadResActivity load = (LoadResActivity) AppHost.follow(started.intent);
        AppHost.waitFor(load::isFinishing);
        Postcard postcard = ARouter.getInstance().getLastPostcard();
        assertEquals("/jalrorixWangXiao/openClass", postcard.getPath());
        Bundle extras = postcard.getExtras();
        assertEquals("2024-05-01 19:00", extras.getString("start_at"));
        assertEquals("ws://class/1", extras.getString("ws_url"));
        assertEquals("g1", extras.getString("im_group_id"));
        // http_urls is passed on as its JSON text, not as a bundle.
        assertEquals("{\"api\":\"/api\"}", extras.getString("http_urls"));
        assertEquals("/v/1.mp4", extras.getString("video_url"));
        // isOtt is true in the route even though the JSON has no such field.
        assertTrue(extras.getBoolean("isOtt"));
    }

    @Test
    public void theTvPagesEnterClassTakesTheSameRoute() throws Exception {
        // WebActivity takes its page address from the LOADURL extra.
        Intent page = new Intent().putExtra("LOADURL", AppHost.server() + "/namischool/v2/index.html").putExtra("type", 3);
        WebActivity activity = AppHost.launch(WebActivity.class, page);
        WebView web = activity.findViewById(com.jalrorix.tv.R.id.wb_user);
        ((WebAppInterface) shadowOf(web).getJavascriptInterface("Namiboxnet")).enterClass(CLASS_JSON, "tvsess", 5);
        // The page's enterClass call sets the same cookie and uses the same request code and route
        // as the SDK call.
        assertTrue(CookieManager.getInstance().getCookie(AppHost.server()).contains("sessionid=tvsess"));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5, started.requestCode);
        // As in the SDK test, the loading screen is launched and run until it finishes before the
        // route is read.
        AppHost.waitFor(AppHost.follow(started.intent)::isFinishing);
        assertEquals("ws://class/1", ARouter.getInstance().getLastPostcard().getExtras().getString("ws_url"));
    }
}
