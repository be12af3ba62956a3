package com.jalrorix.wangxiao;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrorix.commonlib.activity.LoadResActivity;
import com.jalrorix.stubserver.StubServer;
import com.jalrorix.tv.AppHost;
import com.jalrorix.tv.WebActivity;
import com.jalrorix.tv.WebAppInterface;
import com.jalrorix.wangxiao.util.guide.GuideHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/**
 * Enters the live class the way the program does (as EnterLiveClassTest): the web home's bridge gets the class
 * json from the class server, LoadResActivity prepares and routes, and WangXiaoActivity is created from the
 * routed intent. Also presses the remote's keys.
 */
final class LiveClass {

    private LiveClass() {
    }

    /** The class json the page gets from the class server; the lesson began {@code lateSeconds} earlier. */
    static String classJson(int lateSeconds) throws Exception {
        return get(StubServer.url("/api/class/enter_info?late=" + lateSeconds));
    }

    /** Enters the class from the web home with this class json; the caller destroys the activity. */
    static ActivityController<WangXiaoActivity> enter(String classJson) throws Exception {
        AppHost.playsAnyMedia();
        Intent page = new Intent().putExtra("LOADURL", AppHost.server() + "/namischool/v2/index.html").putExtra("type", 3);
        WebActivity web = AppHost.launch(WebActivity.class, page);
        WebView view = web.findViewById(com.jalrorix.tv.R.id.wb_user);
        ((WebAppInterface) shadowOf(view).getJavascriptInterface("Namiboxnet")).enterClass(classJson, "sess-1001", 3);
        LoadResActivity load = (LoadResActivity) AppHost.follow(shadowOf(web).getNextStartedActivityForResult().intent);
        AppHost.waitFor(load::isFinishing);
        Intent route = shadowOf(load).getNextStartedActivity();
        return Robolectric.buildActivity(WangXiaoActivity.class, route).setup();
    }

    /** GETs one of the class json's http_urls (e.g. class_score) as JSON. */
    static JsonObject link(String classJson, String name) throws Exception {
        String url = new JsonParser().parse(classJson).getAsJsonObject().getAsJsonObject("http_urls").get(name).getAsString();
        return new JsonParser().parse(get(url)).getAsJsonObject();
    }

    /** A short press of a remote key on the window that has the focus (an activity or a dialog). */
    static void press(Window.Callback window, int keyCode) {
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        AppHost.idle();
    }

    /** A newly entered class shows its first-time guide over the screen; any remote key closes it. */
    static void closeGuide(WangXiaoActivity wx) {
        if (GuideHelper.isShowing()) {
            press(wx, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        if (GuideHelper.isShowing()) {
            throw new AssertionError("the guide stays");
        }
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
