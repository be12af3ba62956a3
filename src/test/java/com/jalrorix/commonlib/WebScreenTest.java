/*
 * Drives the web screen end to end under Robolectric. Each test opens a page through the SDK's
 * openWeb, then plays the page's part by posting JSON commands into the JavaScript bridge the
 * fragment registered on its WebView. It then checks what the app did: replies are read back as
 * the last script the WebView evaluated, and navigation as the next started intent or the last
 * ARouter postcard. Network state is set on the shadow ConnectivityManager before a command that
 * reports it. Every helper works on the activity that openWeb returns, so openWeb must come first
 * in each test.
 */
package com.jalrorix.commonlib;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.webkit.WebView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.jalrorix.commonlib.activity.BaseWebViewActivity;
import com.jalrorix.commonlib.activity.VideoPlayerActivity;
import com.jalrorix.commonlib.fragment.AbsWebViewFragment;
import com.jalrorix.tools.JalrorixSDKManager;
import com.jalrorix.tv.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {

    @BeforeClass
    public static void server() {
        // Starts the local server before any test builds a page URL from its address.
        AppHost.server();
    }

    static BaseWebViewActivity openWeb(String url) throws Exception {
        // openWeb only fires an intent. follow then launches the activity that intent names, so
        // the returned screen has its fragment and WebView set up. The cast fails if the next
        // started activity is some other screen.
        JalrorixSDKManager.getInstance().openWeb(url);
        return (BaseWebViewActivity) AppHost.follow(AppHost.nextStarted());
    }

    static WebView web(BaseWebViewActivity activity) {
        // Relies on the fragment's root view being the WebView itself; the cast fails if that view
        // is anything else.
        return (WebView) activity.getFragment().getView();
    }

    /** Sends a command as the page does, through the bridge the fragment put on its WebView. */
    static void page(BaseWebViewActivity activity, String json) {
        ((AbsWebViewFragment.Bridge) shadowOf(web(activity)).getJavascriptInterface(AbsWebViewFragment.BRIDGE_NAME)).postMessage(json);
    }

    static String reply(BaseWebViewActivity activity) {
        // Answers reach the page as evaluated JavaScript, so a command's reply is whatever script
        // ran last. Read it right after page(), because a later command overwrites it.
        return shadowOf(web(activity)).getLastEvaluatedJavascript();
    }

    static void network(Integer type) {
        // Sets the active network the app sees. Null means no network at all; otherwise it is a
        // connected NetworkInfo of the given ConnectivityManager type, such as TYPE_WIFI, with
        // subtype 0.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void openWebShowsThePageAndAnswersItsCommands() throws Exception {
        String url = AppHost.server() + "/namischool/v1/index.html";
        BaseWebViewActivity activity = openWeb(url);
        // The page loads when the screen opens, before any command, so the last loaded URL is
        // exactly the one passed in.
        assertEquals(url, shadowOf(web(activity)).getLastLoadedUrl());
        // Set before sending the command whose reply reports the network type.
        network(ConnectivityManager.TYPE_WIFI);
        page(activity, "{\"command\":\"device_net_info\"}");
        // The whole reply is the assertion message, so a failure shows the script that was sent.
        assertTrue(reply(activity), reply(activity).contains("\"net_type\":\"wifi\""));
    }

    @Test
    public void navigationCommandsOpenTheirScreens() throws Exception {
        BaseWebViewActivity activity = openWeb(AppHost.server() + "/namischool/v1/index.html");
        page(activity, "{\"command\":\"open_view\",\"url\":\"/p/2\",\"view_name\":\"detail\"}");
        // nextStarted takes started intents in order. Each command's intent must be taken before
        // the next command, or the checks read a stale one.
        Intent view = AppHost.nextStarted();
        assertEquals(BaseWebViewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("/p/2", view.getStringExtra("url"));
        assertEquals("detail", view.getStringExtra("view_name"));
        // With tabs, each item fills one slot in parallel arrays. The second item has neither url
        // nor view_name, and the arrays hold "" for its url but null for its name, so the two
        // fields default differently.
        page(activity, "{\"command\":\"open_view\",\"tabs\":{\"items\":[{\"url\":\"/t/1\",\"view_name\":\"a\"},{\"title\":\"b\"}]}}");
        Intent tabs = AppHost.nextStarted();
        assertArrayEquals(new String[]{"/t/1", ""}, tabs.getStringArrayExtra("urls"));
        assertArrayEquals(new String[]{"a", null}, tabs.getStringArrayExtra("view_names"));
        // selectindex 1 picks the second item, so the launched screen loads /t/2 rather than the
        // first tab.
        page(activity, "{\"command\":\"open_view\",\"tabs\":{\"selectindex\":1,\"items\":[{\"url\":\"/t/1\"},{\"url\":\"/t/2\"}]}}");
        assertEquals("the tab picked", "/t/2", shadowOf(web((BaseWebViewActivity) AppHost.follow(AppHost.nextStarted()))).getLastLoadedUrl());
        // An open_view that carries native starts no activity at all.
        page(activity, "{\"command\":\"open_view\",\"native\":\"x\",\"url\":\"/p/3\"}");
        assertNull(AppHost.nextStarted());
        // enter_class goes through ARouter instead of an intent. With no video_url in the command,
        // the postcard carries no video_url extra.
        page(activity, "{\"command\":\"enter_class\",\"start_at\":\"t\",\"ws_url\":\"ws://c\",\"im_group_id\":\"g\",\"http_urls\":{}}");
        assertEquals("/jalrorixWangXiao/openClass", ARouter.getInstance().getLastPostcard().getPath());
        assertNull(ARouter.getInstance().getLastPostcard().getExtras().getString("video_url"));
        page(activity, "{\"command\":\"verify_exercise\",\"exercise_info_url\":\"/e/1\"}");
        assertEquals("/jalrorixWangXiao/verifyExercise", ARouter.getInstance().getLastPostcard().getPath());
        assertEquals("/e/1", ARouter.getInstance().getLastPostcard().getExtras().getString("exercise_info_url"));
        // The exercises_review value arrives under the key exercises_review_url, whereas
        // verify_exercise keeps its key name unchanged.
        page(activity, "{\"command\":\"exercise_review\",\"exercises_review\":\"/r/1\"}");
        assertEquals("/jalrorixWangXiao/exerciseReview", ARouter.getInstance().getLastPostcard().getPath());
        assertEquals("/r/1", ARouter.getInstance().getLastPostcard().getExtras().getString("exercises_review_url"));
        // open_url hands the address to an outside browser as ACTION_VIEW with the BROWSABLE
        // category.
        page(activity, "{\"command\":\"open_url\",\"url\":\"http://example.org/a\"}");
        Intent browser = AppHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.org/a", browser.getDataString());
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
        page(activity, "{\"command\":\"device_setting\"}");
        assertEquals(Settings.ACTION_SETTINGS, AppHost.nextStarted().getAction());
    }

    @Test
    public void repliesGoBackToThePage() throws Exception {
        BaseWebViewActivity activity = openWeb(AppHost.server() + "/namischool/v1/index.html");
        page(activity, "{\"command\":\"query_token\"}");
        // query_token answers with a command named query_token_result.
        assertTrue(reply(activity).contains("\"command\":\"query_token_result\""));
        // No active network is reported as offline.
        network(null);
        page(activity, "{\"command\":\"device_net_info\"}");
        assertTrue(reply(activity).contains("\"net_type\":\"offline\""));
        // A connected mobile network is reported as unknown, not as a mobile type.
        network(ConnectivityManager.TYPE_MOBILE);
        page(activity, "{\"command\":\"device_net_info\"}");
        assertTrue(reply(activity).contains("\"net_type\":\"unknown\""));
        page(activity, "{\"command\":\"system_info\"}");
        // The system info arrives as escaped JSON inside the reply, hence the backslashes around
        // the keys.
        assertTrue(reply(activity).contains("\\\"os\\\":\\\"android\\\""));
        // With an empty param, both the pay and the auth command reply with returnCode -1, inside
        // migupayRsp and miguAuthRsp respectively.
        page(activity, "{\"command\":\"migu_pay\",\"param\":{},\"timeout\":3000}");
        assertTrue(reply(activity), reply(activity).contains("migupayRsp") && reply(activity).contains("returnCode\\\":-1"));
        page(activity, "{\"command\":\"migu_auth\",\"param\":{},\"timeout\":3000}");
        assertTrue(reply(activity).contains("miguAuthRsp") && reply(activity).contains("returnCode\\\":-1"));
    }

    @Test
    public void videoPlayFetchesTheUrlAndOpensThePlayer() throws Exception {
        BaseWebViewActivity activity = openWeb(AppHost.server() + "/namischool/v1/index.html");
        // video_play fetches the clip address for the id from the server, then starts
        // VideoPlayerActivity for a result. With id 42 the player gets the server address plus
        // /static/video/42.mp4.
        page(activity, "{\"command\":\"video_play\",\"video_id\":\"42\"}");
        // the web screen's own start is in the list too: wait for the player's
        AppHost.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null && VideoPlayerActivity.class.getName()
                .equals(shadowOf(activity).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        // Takes the player's entry, which the wait above has already found at the head of the
        // list.
        ShadowActivity.IntentForResult player = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VideoPlayerActivity.class.getName(), player.intent.getComponent().getClassName());
        assertEquals(AppHost.server() + "/static/video/42.mp4", player.intent.getStringExtra("video_uri"));
        // An empty id makes the fetch fail, which shows only as a toast, so the test waits for
        // that toast's text.
        page(activity, "{\"command\":\"video_play\",\"video_id\":\"\"}");
        AppHost.waitFor(() -> "获取视频地址失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void closeAndRefreshReachTheNamedViews() throws Exception {
        BaseWebViewActivity parent = openWeb(AppHost.server() + "/namischool/v1/index.html");
        page(parent, "{\"command\":\"open_view\",\"url\":\"" + AppHost.server() + "/p/2\",\"view_name\":\"detail\"}");
        BaseWebViewActivity child = (BaseWebViewActivity) AppHost.follow(AppHost.nextStarted());
        // A refresh sent from the child reloads the parent with the given url, which shows the
        // command reaches a screen other than its sender.
        page(child, "{\"command\":\"refresh\",\"url\":\"" + AppHost.server() + "/p/1\"}");
        assertEquals(AppHost.server() + "/p/1", shadowOf(web(parent)).getLastLoadedUrl());
        // A close with a view_name finishes the screen opened under that name and leaves the
        // sender open.
        page(parent, "{\"command\":\"close\",\"view_name\":\"detail\"}");
        assertTrue(child.isFinishing());
        assertFalse(parent.isFinishing());
        // A close with no view_name finishes the sender itself.
        page(parent, "{\"command\":\"close\"}");
        assertTrue(parent.isFinishing());
    }
}
