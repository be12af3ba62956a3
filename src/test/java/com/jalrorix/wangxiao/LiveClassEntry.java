package com.jalrorix.wangxiao;

import android.content.Intent;
import android.webkit.WebView;

import com.jalrorix.commonlib.activity.LoadResActivity;
import com.jalrorix.stubserver.StubServer;
import com.jalrorix.tv.AppHost;
import com.jalrorix.tv.WebActivity;
import com.jalrorix.tv.WebAppInterface;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/** Enters the live class from the web home, as EnterLiveClassTest does, with the class json the server gives. */
final class LiveClassEntry {

    private LiveClassEntry() {
    }

    /** A new run's class json; query like "?late=15&user_id=2002" (see ClassServer's enter_info), or "". */
    static String classJson(String query) throws Exception {
        AppHost.server();
        try (InputStream in = new URL(StubServer.url("/api/class/enter_info" + query)).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** The page bridge enters the class; LoadResActivity routes to the class screen, which is set up. */
    static ActivityController<WangXiaoActivity> enter(String classJson) throws Exception {
        AppHost.playsAnyMedia();
        Intent page = new Intent().putExtra("LOADURL", AppHost.server() + "/namischool/v2/index.html").putExtra("type", 3);
        WebActivity web = AppHost.launch(WebActivity.class, page);
        WebView view = web.findViewById(com.jalrorix.tv.R.id.wb_user);
        ((WebAppInterface) shadowOf(view).getJavascriptInterface("Namiboxnet")).enterClass(classJson, "sess-1001", 3);
        ShadowActivity.IntentForResult started = shadowOf(web).getNextStartedActivityForResult();
        LoadResActivity load = (LoadResActivity) AppHost.follow(started.intent);
        AppHost.waitFor(load::isFinishing);
        return Robolectric.buildActivity(WangXiaoActivity.class, shadowOf(load).getNextStartedActivity()).setup();
    }
}
