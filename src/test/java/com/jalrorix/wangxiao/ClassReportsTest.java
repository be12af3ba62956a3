package com.jalrorix.wangxiao;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrorix.stubserver.ClassServer;
import com.jalrorix.tv.AppHost;
import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.event.AbuseEvent;
import com.jalrorix.wangxiao.event.FavorEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Reports: what the class tells its server (an answer, a flower, an abuse report, a ban, a friend request,
 * the log on leaving) reaches the class server, and the server's replies come back to the class screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassReportsTest {

    private final List<AbuseEvent> abuses = new ArrayList<>();

    private final List<FavorEvent> likes = new ArrayList<>();

    @Subscribe
    public void onAbuse(AbuseEvent event) {
        abuses.add(event);
    }

    @Subscribe
    public void onLike(FavorEvent event) {
        likes.add(event);
    }

    @Test
    public void reportsReachTheServerAndItsRepliesComeBackToTheScreen() throws Exception {
        // the answering stage began 4 s before: the classmates of my group have scored
        String classJson = LiveClass.classJson(LiveClass.late("中断答题中", 4));
        ActivityController<WangXiaoActivity> controller = LiveClass.enter(classJson);
        WangXiaoActivity wx = controller.get();
        int uploads = ClassServer.uploaded().size();
        EventBus.getDefault().register(this);
        try {
            AppHost.waitLive(() -> wx.findViewById(R.id.choice1) != null && wx.findViewById(R.id.choice1).isShown());
            TextView myRank = wx.findViewById(R.id.wx_tool_self_score);
            assertEquals("所属战队：猎豹队 组内排名：--", myRank.getText().toString());

            // the remote's key 1 answers 82 to 23 × 4: the server scores it wrong, and the rank it gives comes back
            wx.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1));
            wx.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_1));
            AppHost.waitLive(() -> me(wx).finished_exercises_count == 1);
            assertEquals(Arrays.asList(0L, -1L, -1L, -1L, -1L, -1L), me(wx).exercises_results);
            assertEquals(0, me(wx).current_score);
            assertEquals("所属战队：猎豹队 组内排名：2", myRank.getText().toString());

            // a flower to the assistant from the flower panel
            View main = wx.getMainFragment().getView();
            main.findViewById(R.id.sendToAssistant).performClick();
            main.findViewById(R.id.iv_send_flower).performClick();
            AppHost.waitLive(() -> wx.getRoomData().getUser(2002).flower_count == 1);
            assertEquals("the server's count of my flowers left", 9, me(wx).flower_count);

            // no screen offers these on the TV: the class's own calls
            wx.reportAbuse("1003", "17", "加我微信", "广告");
            AppHost.waitLive(() -> !abuses.isEmpty());
            assertEquals(1003, abuses.get(0).target_user_id);
            assertEquals("举报已受理：广告（加我微信）", abuses.get(0).message);
            wx.banUser(1003, 600);
            AppHost.waitLive(() -> ShadowToast.showedToast("只有助教可以禁言"));
            wx.unbanUser(1003);
            AppHost.waitLive(() -> ShadowToast.showedToast("只有助教可以解除禁言"));
            wx.addFriend(wx.getRoomData().getUser(1003));
            AppHost.waitLive(() -> ShadowToast.showedToast("已向小刚发送好友申请"));

            List<String> sent = new ArrayList<>();
            for (JsonElement message : ClassServer.received(classJson)) {
                sent.add(message.getAsJsonObject().get("type").getAsString());
            }
            assertTrue(sent.toString(), sent.containsAll(Arrays.asList("flower_to_user", "report_abuse", "forbid_user_talk", "unblock_user_talk")));
        } finally {
            EventBus.getDefault().unregister(this);
            LiveClass.leave(controller);
        }
        // leaving the class uploaded the day's log
        AppHost.waitFor(() -> dailyLog(uploads) != null);
        assertTrue(dailyLog(uploads).get("file_size").getAsInt() > 0);
    }

    /**
     * The class server takes a ban only from the assistant and passes it on; the class keeps the end of a ban
     * aimed at its user, until it is lifted.
     */
    @Test
    public void onlyTheAssistantsBanIsPassedOnAndItBindsItsTarget() throws Exception {
        String classJson = LiveClass.classJson(LiveClass.late("课程准备中", 0));
        ActivityController<WangXiaoActivity> controller = LiveClass.enter(classJson);
        WangXiaoActivity wx = controller.get();
        EventBus.getDefault().register(this);
        Assistant assistant = null;
        try {
            AppHost.waitLive(() -> wx.getRoomData() != null && wx.welcome != null);
            String ws = new JsonParser().parse(classJson).getAsJsonObject().get("ws_url").getAsString();
            assistant = new Assistant(URI.create(ws.replaceFirst("user_id=\\d+", "user_id=2002")));
            assertTrue(assistant.connectBlocking(5, TimeUnit.SECONDS));

            // a ban on me, then a shorter one on a classmate; the assistant's like marks when both have come
            long sent = System.currentTimeMillis();
            assistant.send("{\"type\":\"forbid_user_talk\",\"data\":{\"target_user_id\":1001,\"duration\":600}}");
            assistant.send("{\"type\":\"forbid_user_talk\",\"data\":{\"target_user_id\":1003,\"duration\":60}}");
            assistant.send("{\"type\":\"dian_zan\",\"data\":{\"target_user_id\":1001}}");
            AppHost.waitLive(() -> !likes.isEmpty());
            long lift = liftBanTime(wx);
            assertTrue(lift + " is 600 s after the ban", lift >= sent + 600_000 && lift <= System.currentTimeMillis() + 600_000);

            assistant.send("{\"type\":\"unblock_user_talk\",\"data\":{\"target_user_id\":1001}}");
            AppHost.waitLive(() -> liftBanTime(wx) == 0);

            // a student's ban is refused and not passed on (the assistant's pong comes after anything passed on)
            wx.banUser(1003, 600);
            AppHost.waitLive(() -> ShadowToast.showedToast("只有助教可以禁言"));
            assistant.send("{\"type\":\"ping\",\"data\":{\"timestamp\":0}}");
            Assistant a = assistant;
            AppHost.waitFor(() -> a.pongs > 0);
            assertEquals(a.bans.toString(), 3, a.bans.size());
        } finally {
            EventBus.getDefault().unregister(this);
            if (assistant != null) {
                assistant.closeBlocking();
            }
            LiveClass.leave(controller);
        }
    }

    private static Room.User me(WangXiaoActivity wx) {
        return wx.getRoomData().getUser(wx.welcome.id);
    }

    private static long liftBanTime(WangXiaoActivity wx) {
        return ReflectionHelpers.getField(wx, "liftBanTime");
    }

    /** The first daily log the server received after the first `from` uploads. */
    private static JsonObject dailyLog(int from) {
        JsonArray uploads = ClassServer.uploaded();
        for (int i = from; i < uploads.size(); i++) {
            JsonObject upload = uploads.get(i).getAsJsonObject();
            if (upload.has("type") && "daily".equals(upload.get("type").getAsString())) {
                return upload;
            }
        }
        return null;
    }

    /** The assistant's client on the class WebSocket; it keeps the bans and unbans the server passes on. */
    private static class Assistant extends WebSocketClient {
        final List<String> bans = new CopyOnWriteArrayList<>();
        volatile int pongs;

        Assistant(URI uri) {
            super(uri);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            String type = new JsonParser().parse(message).getAsJsonObject().get("type").getAsString();
            if (type.equals("forbid_user_talk") || type.equals("unblock_user_talk")) {
                bans.add(message);
            } else if (type.equals("pong")) {
                pongs++;
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }
}
