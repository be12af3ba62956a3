package com.jalrorix.wangxiao;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalrorix.commonlib.activity.LoadResActivity;
import com.jalrorix.stubserver.ClassServer;
import com.jalrorix.tv.AppHost;
import com.jalrorix.tv.WebActivity;
import com.jalrorix.tv.WebAppInterface;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * Enters the live class as a TV user does: the web home's page bridge gets the class json the class server
 * stand-in gives, LoadResActivity prepares, and the route opens WangXiaoActivity.
 */
final class LiveClass {

    private LiveClass() {
    }

    /** Enters the class of this class json and waits until it shows its first stage. */
    static ActivityController<WangXiaoActivity> enter(String classJson) throws Exception {
        AppHost.playsAnyMedia();
        Intent page = new Intent().putExtra("LOADURL", AppHost.server() + "/namischool/v2/index.html").putExtra("type", 3);
        WebActivity web = AppHost.launch(WebActivity.class, page);
        WebView view = web.findViewById(com.jalrorix.tv.R.id.wb_user);
        ((WebAppInterface) shadowOf(view).getJavascriptInterface("Namiboxnet")).enterClass(classJson, "sess-1001", 3);
        ShadowActivity.IntentForResult started = shadowOf(web).getNextStartedActivityForResult();
        LoadResActivity load = (LoadResActivity) AppHost.follow(started.intent);
        AppHost.waitFor(load::isFinishing);
        ActivityController<WangXiaoActivity> controller =
                Robolectric.buildActivity(WangXiaoActivity.class, shadowOf(load).getNextStartedActivity()).setup();
        WangXiaoActivity wx = controller.get();
        AppHost.waitLive(() -> wx.getCurrentStage() != null);
        return controller;
    }

    /** The stage fragment the class shows under this tag, when it is on screen. */
    static Fragment showing(WangXiaoActivity wx, String tag) {
        Fragment fragment = wx.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isVisible() ? fragment : null;
    }

    /** How many messages of this type the server received from the class json's run. */
    static int sent(String classJson, String type) throws IOException {
        int count = 0;
        for (JsonElement message : ClassServer.received(classJson)) {
            JsonObject m = message.getAsJsonObject();
            if (type.equals(m.get("type").getAsString())) {
                count++;
            }
        }
        return count;
    }
}
