/*
 * Drives WebActivity through its WebView shadow. The tests cover the loaded URL, the launch image
 * and loading view hidden once the page finishes, and the back key and EventBus broadcasts turned
 * into javascript calls. They also check which link hosts get the stored xToken header. open is
 * shared with the other tests in this package as the way to start the activity with a URL and a
 * type.
 */
package com.jalrorix.tv;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalrorix.tv.util.SpUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @BeforeClass
    public static void server() {
        AppHost.server();
    }

    /**
     * LOADURL is the page to load and type selects the activity's mode; the tests use
     * WebActivity.TYPE_LAUNCH and 2.
     */
    static WebActivity open(String url, int type) {
        return AppHost.launch(WebActivity.class, new Intent().putExtra("LOADURL", url).putExtra("type", type));
    }

    @Test
    public void loadsPageAndHidesLaunchImageWhenFinished() {
        String url = AppHost.server() + "/namischool/v2/index.html";
        WebActivity activity = open(url, WebActivity.TYPE_LAUNCH);
        WebView web = activity.findViewById(R.id.wb_user);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(url, shadow.getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.advertisementImg).getVisibility());

        // Robolectric does not run pages, so the client's callback is invoked by hand, as the
        // WebView would at load end.
        shadow.getWebViewClient().onPageFinished(web, url);
        assertEquals(View.GONE, activity.findViewById(R.id.advertisementImg).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_loading).getVisibility());

        // Back is handed to the page rather than closing the activity: the last load becomes a
        // call to jsBackAction.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:jsBackAction()", shadow.getLastLoadedUrl());

        // A BroadcastEvent posted on the default EventBus reaches the page, with its json passed
        // unquoted as the function's argument.
        EventBus.getDefault().post(new BroadcastEvent("{\"event\":\"vip\"}"));
        assertEquals("javascript:jsReceivePublicBroadcast({\"event\":\"vip\"})", shadow.getLastLoadedUrl());
    }

    @Test
    public void sendsTokenOnlyToTheAppsOwnHosts() {
        // The token the activity is expected to send, stored under xToken before it opens.
        SpUtil.put(RuntimeEnvironment.getApplication(), "xToken", "t-42");
        WebActivity activity = open(AppHost.server() + "/namischool/v2/index.html", 2);
        WebView web = activity.findViewById(R.id.wb_user);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // Each link goes through the client as a page navigation; the headers of the load it
        // triggers are read after each one.
        client.shouldOverrideUrlLoading(web, link(AppHost.server() + "/namischool/v2/vip.html"));
        Map<String, String> own = shadowOf(web).getLastAdditionalHttpHeaders();
        client.shouldOverrideUrlLoading(web, link("http://www.eduapp.example/a.html"));
        Map<String, String> sub = shadowOf(web).getLastAdditionalHttpHeaders();
        client.shouldOverrideUrlLoading(web, link("http://other.example/a.html"));
        Map<String, String> other = shadowOf(web).getLastAdditionalHttpHeaders();
        assertEquals("t-42", own.get("xToken"));
        assertEquals("t-42", sub.get("xToken"));
        // The third host must get no token; its headers may be absent altogether.
        assertTrue(other == null || !other.containsKey("xToken"));
    }

    /** A link the page follows, as WebView hands it to the client. */
    static WebResourceRequest link(final String url) {
        // Only getUrl carries data; the rest describe a plain main-frame GET the user clicked,
        // with no request headers of its own.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return null;
            }
        };
    }
}
