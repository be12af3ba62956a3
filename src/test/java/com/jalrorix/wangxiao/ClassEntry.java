package com.jalrorix.wangxiao;

import android.content.Intent;
import android.webkit.WebView;

import com.jalrorix.commonlib.activity.LoadResActivity;
import com.jalrorix.tv.AppHost;
import com.jalrorix.tv.WebActivity;
import com.jalrorix.tv.WebAppInterface;

import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/** Enters the live class from the web home the way the program does (as in EnterLiveClassTest). */
final class ClassEntry {

    private ClassEntry() {
    }

    /**
     * The web page passes the class json to the page bridge, LoadResActivity prepares the resources and routes to
     * the class: the intent that opens WangXiaoActivity.
     */
    static Intent route(String classJson) throws Exception {
        AppHost.playsAnyMedia();
        Intent page = new Intent().putExtra("LOADURL", AppHost.server() + "/namischool/v2/index.html").putExtra("type", 3);
        WebActivity web = AppHost.launch(WebActivity.class, page);
        WebView view = web.findViewById(com.jalrorix.tv.R.id.wb_user);
        ((WebAppInterface) shadowOf(view).getJavascriptInterface("Namiboxnet")).enterClass(classJson, "sess-1001", 3);
        ShadowActivity.IntentForResult started = shadowOf(web).getNextStartedActivityForResult();
        LoadResActivity load = (LoadResActivity) AppHost.follow(started.intent);
        AppHost.waitFor(load::isFinishing);
        return shadowOf(load).getNextStartedActivity();
    }

    /**
     * The route of a class with chat. The TV page bridge enters every class without it (WebViewUtil sets hasIM
     * false and im_banned true) and no entry of the program turns it on; WangXiaoActivity's own defaults, without
     * those two overrides, are chat on and not banned. is_custompad: a custom pad, the one device that shows
     * danmu in the forced fullscreen of the TV route.
     */
    static Intent withChat(Intent route) {
        route.removeExtra("hasIM");
        route.removeExtra("im_banned");
        return route.putExtra("is_custompad", true);
    }
}
