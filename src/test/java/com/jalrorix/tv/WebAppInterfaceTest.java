/*
 * Tests the page bridge that WebActivity registers under Namiboxnet. It covers content stored per
 * key, platform names reported to the page, pages and payment opened from the page, broadcasts to
 * every open page, and finishing the page's activity. Each test opens its own WebActivity on the
 * home URL and fetches the bridge through the WebView shadow, as page script would reach it.
 */
package com.jalrorix.tv;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebAppInterfaceTest {

    @BeforeClass
    public static void server() {
        AppHost.server();
    }

    /** The page's bridge object, as the page reaches it. */
    static WebAppInterface bridge(WebActivity activity) {
        WebView web = activity.findViewById(R.id.wb_user);
        return (WebAppInterface) shadowOf(web).getJavascriptInterface("Namiboxnet");
    }

    @Test
    public void storesContentForThePage() {
        WebAppInterface page = bridge(WebActivityTest.open(AppHost.server() + "/namischool/v2/index.html", 2));
        // -1 is what getContent answers for a key never saved, or after deleteContent.
        assertEquals("-1", page.getContent("grade"));
        page.saveContent("grade", "3");
        assertEquals("3", page.getContent("grade"));
        page.deleteContent();
        assertEquals("-1", page.getContent("grade"));
    }

    @Test
    public void mapsDangbeiPlatformsToPublicNames() {
        WebAppInterface page = bridge(WebActivityTest.open(AppHost.server() + "/namischool/v2/index.html", 2));
        // With the build's own platform the public name is xiaomi.
        assertEquals("xiaomi", page.getPublicPlatform());
        // Changes the platform on the application instance; Robolectric builds a fresh application
        // for each test, so this does not carry into other tests.
        ReflectionHelpers.setField(MyApplication.getInstance(), "platform", "DB_znds_pay");
        assertEquals("dangbei-znds", page.getPublicPlatform());
        // For these platforms the app channel is the same public name.
        assertEquals("dangbei-znds", page.getAppChannel());
        ReflectionHelpers.setField(MyApplication.getInstance(), "platform", "DB_baofeng_pay");
        assertEquals("dangbei-baofeng", page.getAppChannel());
    }

    @Test
    public void opensPagesAndBroadcastsToEveryPage() {
        String home = AppHost.server() + "/namischool/v2/index.html";
        WebActivity first = WebActivityTest.open(home, 2);
        WebActivity second = WebActivityTest.open(home, 2);
        WebAppInterface page = bridge(first);

        // A page opened from the bridge is a new WebActivity with type 3 and the URL under
        // LOADURL.
        page.openWebUrl(AppHost.server() + "/namischool/v2/vip.html");
        Intent opened = AppHost.nextStarted();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(AppHost.server() + "/namischool/v2/vip.html", opened.getStringExtra("LOADURL"));
        assertEquals(3, opened.getIntExtra("type", -1));

        page.goPay(AppHost.server() + "/pay/vip.html");
        Intent pay = AppHost.nextStarted();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // PayActivity takes its URL under loadUrl, not LOADURL.
        assertEquals(AppHost.server() + "/pay/vip.html", pay.getStringExtra("loadUrl"));

        // The broadcast from one page is delivered to both open WebActivities, not only to the
        // sender.
        page.publicBroadcast("{\"login\":1}");
        String script = "javascript:jsReceivePublicBroadcast({\"login\":1})";
        assertEquals(script, shadowOf((WebView) first.findViewById(R.id.wb_user)).getLastLoadedUrl());
        assertEquals(script, shadowOf((WebView) second.findViewById(R.id.wb_user)).getLastLoadedUrl());

        // finish on the bridge ends the activity that owns it.
        page.finish();
        assertTrue(first.isFinishing());
    }
}
