package com.jalrorix.wangxiao;

import android.content.Intent;
import android.webkit.WebView;

import com.jalrorix.commonlib.activity.LoadResActivity;
import com.jalrorix.tv.AppHost;
import com.jalrorix.tv.WebActivity;
import com.jalrorix.tv.WebAppInterface;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EnterClassTest {

    @BeforeClass
    public static void server() {
        AppHost.server();
    }

    @Test
    public void theWebHomeEntersTheClassScreenWithTheClassJson() throws Exception {
        AppHost.playsAnyMedia();
        Intent page = new Intent().putExtra("LOADURL", AppHost.server() + "/namischool/v2/index.html").putExtra("type", 3);
        WebActivity web = AppHost.launch(WebActivity.class, page);
        WebView view = web.findViewById(com.jalrorix.tv.R.id.wb_user);
        String json = "{\"start_at\":\"2024-05-01 19:00\",\"ws_url\":\"ws://class/7\",\"im_group_id\":\"g7\","
                + "\"http_urls\":{\"pk_info\":\"/pk\",\"class_score\":\"/score\",\"exercises_review\":\"/review\","
                + "\"next_lesson\":\"/next\",\"exercise\":\"/exercise\",\"survey\":\"/survey\",\"reward_task\":\"/reward\"},"
                + "\"video_url\":\"/v/7.mp4\"}";
        ((WebAppInterface) shadowOf(view).getJavascriptInterface("Namiboxnet")).enterClass(json, "sess7", 3);

        ShadowActivity.IntentForResult started = shadowOf(web).getNextStartedActivityForResult();
        LoadResActivity load = (LoadResActivity) AppHost.follow(started.intent);
        AppHost.waitFor(load::isFinishing);
        Intent route = shadowOf(load).getNextStartedActivity();
        assertEquals(WangXiaoActivity.class.getName(), route.getComponent().getClassName());

        WangXiaoActivity wx = (WangXiaoActivity) AppHost.follow(route);
        assertEquals("ws://class/7", ReflectionHelpers.getField(wx, "ws_url"));
        assertEquals("g7", ReflectionHelpers.getField(wx, "im_group_id"));
        assertEquals("/v/7.mp4", ReflectionHelpers.getField(wx, "video_url"));
        HashMap<String, String> urls = wx.getHttpUrls();
        assertEquals("/pk", urls.get("pk_info"));
        assertEquals("/reward", urls.get("reward_task"));
        assertTrue(wx.isOtt);
    }
}
