/*
 * Runs a class with chat on a 960x540 landscape screen against the stub class server and checks
 * what reaches the chat list and the danmu view. enter() opens the activity and waits until the
 * chat is online and the room data has arrived. Each test then types into the main fragment's chat
 * input, or acts through other users' WebSocket clients, and polls with AppHost.waitLive until the
 * chat's group messages and the danmu handler's lists hold the expected text. Sockets opened by
 * connect() are kept in others so leave() closes them before the activity is torn down.
 */
package com.jalrorix.wangxiao;

import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrorix.stubserver.ClassServer;
import com.jalrorix.tv.AppHost;
import com.tencent.qcloud.timchat.message.NTimMessage;
import com.tencent.qcloud.timchat.utils.TimHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Chat and danmu: in a class with chat on the TV's fullscreen, what the student sends goes out through the
 * chat and comes back into it, a classmate's line reaches it, and classmates entering and leaving and flowers
 * scroll by as danmu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class ChatAndDanmuTest {

    /**
     * The lesson JSON; the helpers read its users, chat, student_id, im_group_id and lesson
     * object.
     */
    private JsonObject lesson;
    /**
     * Holds the ws_url that connect() rewrites to join the same class as another user.
     */
    private String classJson;
    private ActivityController<WangXiaoActivity> controller;
    private WangXiaoActivity wx;
    /**
     * Every socket made by connect(); leave() closes them with 1000, the WebSocket code for a
     * normal closure.
     */
    private final List<WebSocket> others = new ArrayList<>();

    @Before
    public void enter() throws Exception {
        AppHost.server();
        lesson = LiveClass.lesson();
        classJson = LiveClass.classJson(LiveClass.late("课程准备中", 0));
        android.content.Intent route = LiveClass.withChat(LiveClass.route(classJson));
        // Frames (the danmu's) come with the clock, as on a device, instead of all at once.
        ShadowChoreographer.setPaused(true);
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(WangXiaoActivity.class, route).setup();
        wx = controller.get();
        // The tests read chat messages and room data, so they start only once both are in place.
        AppHost.waitLive(() -> wx.getImStatus() == TimHelper.STATUS_ONLINE && wx.getRoomData() != null);
    }

    @After
    public void leave() {
        // Closing these first lets the server see the other users leave while the class is still
        // open.
        for (WebSocket other : others) {
            other.close(1000, null);
        }
        LiveClass.leave(controller);
    }

    @Test
    public void chatGoesOutAndComesBackAndClassEventsScrollByAsDanmu() throws Exception {
        // The student's own name; userName() fails the test with an AssertionError if the id is
        // not among the lesson's users.
        String me = userName(lesson.get("student_id").getAsLong());
        send("大家好");
        // The chat list and the danmu are filled separately, so the wait requires both.
        AppHost.waitLive(() -> groupMessage("大家好") != null && danmus().contains("大家好"));
        assertEquals(me, groupMessage("大家好").getSenderName());
        assertTrue(groupMessage("大家好").isSelf());

        // The lesson's first chat line comes from a classmate, so its message must carry that
        // user's name and not be marked as self.
        JsonObject line = lesson.getAsJsonArray("chat").get(0).getAsJsonObject();
        String said = line.get("text").getAsString();
        AppHost.waitLive(() -> groupMessage(said) != null && danmus().contains(said));
        assertEquals(userName(line.get("user_id").getAsLong()), groupMessage(said).getSenderName());
        assertFalse(groupMessage(said).isSelf());

        // An absent student is needed so that connecting produces an entering event.
        long mateId = absentClassmate();
        WebSocket mate = connect(mateId);
        AppHost.waitLive(() -> danmus().contains(userName(mateId) + "进入教室"));
        mate.close(1000, null);
        // Closing the classmate's socket produces the matching leaving danmu.
        AppHost.waitLive(() -> danmus().contains(userName(mateId) + "离开教室"));

        View main = wx.getMainFragment().getView();
        main.findViewById(R.id.sendToAssistant).performClick();
        main.findViewById(R.id.iv_send_flower).performClick();
        // startsWith is used because the flower danmu may carry more text after this prefix.
        String flower = me + "送给" + lesson.getAsJsonObject("lesson").get("instructor_name").getAsString() + "鲜花";
        AppHost.waitLive(() -> danmus().stream().anyMatch(d -> d.startsWith(flower)));
    }

    /** The chat server holds a ban the assistant gives during the class: the student's texts are refused. */
    @Test
    public void aStudentBannedDuringTheClassCannotSend() throws Exception {
        JsonObject ban = new JsonObject();
        ban.add("target_user_id", lesson.get("student_id"));
        ban.add("group_id", lesson.get("im_group_id"));
        ban.addProperty("duration", 600);
        WebSocket assistant = connect(lesson.getAsJsonObject("lesson").get("instructor_id").getAsLong());
        // The ban is sent through the socket of the lesson's instructor_id, with a duration of
        // 600.
        assistant.send("{\"type\":\"forbid_user_talk\",\"data\":" + ban + "}");
        try {
            // A positive liftBanTime shows the ban has reached the activity before the student
            // tries to send.
            AppHost.waitLive(() -> wx.liftBanTime > 0);
            send("我还想说");
            AppHost.waitLive(() -> "你已被禁言".equals(ShadowToast.getTextOfLatestToast()));
            // A refused text must show the toast and appear neither in the chat list nor as a
            // danmu.
            assertEquals(null, groupMessage("我还想说"));
            assertFalse(danmus().contains("我还想说"));
        } finally {
            // The unblock is sent in finally so the ban is lifted even when an assertion above
            // fails.
            assistant.send("{\"type\":\"unblock_user_talk\",\"data\":" + ban + "}");
        }
    }

    private void send(String text) {
        MainFragment main = wx.getMainFragment();
        main.chatInput.setText(text);
        main.chatInput.findViewById(R.id.chat_input_send).performClick();
    }

    private NTimMessage groupMessage(String text) {
        // Returns the first message whose content string equals the text, or null if none does.
        for (NTimMessage message : wx.timHelper.getMessages(false)) {
            if (text.equals(message.getContent().toString())) {
                return message;
            }
        }
        return null;
    }

    /** The texts of the danmus on the danmu view, on screen or coming. */
    private static List<String> danmus() {
        // Reaches the danmu view through private fields: the DanMuHelper singleton's danmakuView,
        // its handler, the handler's showing and waiting lists, and each item's danmaku text. A
        // renamed field breaks this.
        Object view = ReflectionHelpers.getField(DanMuHelper.getInstance(), "danmakuView");
        Object handler = ReflectionHelpers.getField(view, "handler");
        List<String> texts = new ArrayList<>();
        for (String list : new String[]{"showing", "waiting"}) {
            for (Object item : (List<?>) ReflectionHelpers.getField(handler, list)) {
                texts.add(((BaseDanmaku) ReflectionHelpers.getField(item, "danmaku")).text.toString());
            }
        }
        return texts;
    }

    /** Another user's client in this run of the class. */
    private WebSocket connect(long userId) {
        // Replaces only the first user_id=<digits> in ws_url, so the new client enters the same
        // class as userId.
        String ws = new JsonParser().parse(classJson).getAsJsonObject().get("ws_url").getAsString()
                .replaceFirst("user_id=\\d+", "user_id=" + userId);
        // The listener is empty, so whatever the server sends to this client is ignored.
        WebSocket socket = new OkHttpClient().newWebSocket(new Request.Builder().url(ws).build(), new WebSocketListener() {
        });
        others.add(socket);
        return socket;
    }

    private String userName(long id) {
        for (JsonElement user : lesson.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("id").getAsLong() == id) {
                return user.getAsJsonObject().get("name").getAsString();
            }
        }
        throw new AssertionError("no user " + id);
    }

    /** A student of the lesson, not the one entering, who is not in the classroom. */
    private long absentClassmate() {
        for (JsonElement e : lesson.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            // A candidate must have the role 学生, have living false, and not be the student who
            // entered.
            if ("学生".equals(user.get("role").getAsString()) && !user.get("living").getAsBoolean()
                    && user.get("id").getAsLong() != lesson.get("student_id").getAsLong()) {
                return user.get("id").getAsLong();
            }
        }
        throw new AssertionError("every classmate is in");
    }
}
