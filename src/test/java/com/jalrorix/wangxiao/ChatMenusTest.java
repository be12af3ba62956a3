/*
 * Opens a class with chat in a window, switches to its chat tab, touches the head of a classmate's
 * line and picks menu entries by their labels. It then checks the messages the class sent to its
 * server. The stub server is started once for the class, and each test opens its own activity and
 * leaves it in finally. The ban test also connects straight to the chat server as user 1002 to
 * check that a group line is refused. It always unbans 1002 afterwards and waits until the unblock
 * message has been sent.
 */
package com.jalrorix.wangxiao;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.JsonObject;
import com.jalrorix.tv.AppHost;
import com.tencent.qcloud.timchat.utils.IMHelper;
import com.tencent.qcloud.timchat.utils.TimHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The chat's message menus. A touch on a message's head opens the menu for its sender: a student
 * reports a classmate's message, an assistant bans a student.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMenusTest {

    /** The lesson's first chat line: 小红 (1002) says it a second after the chat is joined. */
    private static final String SAID = "老师好，我准备好啦！";

    /**
     * Runs once before every test of the class, since all of them use the same stub server.
     */
    @BeforeClass
    public static void server() {
        AppHost.server();
    }

    @Test
    public void aStudentReportsAClassmatesMessageWithAReason() throws Exception {
        String classJson = LiveClass.classJson(LiveClass.late("课程准备中", 0));
        ActivityController<WangXiaoActivity> controller = openChat(classJson);
        WangXiaoActivity wx = controller.get();
        try {
            touchHeadOf(wx, SAID);
            LiveClass.choose(LiveClass.shownDialog(wx), "举报");
            LiveClass.choose(LiveClass.shownDialog(wx), "辱骂");
            // Waits for exactly one report_abuse message, then reads the first one sent.
            AppHost.waitLive(() -> LiveClass.sent(classJson, "report_abuse") == 1);
            JsonObject report = LiveClass.sentData(classJson, "report_abuse").get(0).getAsJsonObject();
            assertEquals("1002", report.get("target_user_id").getAsString());
            assertEquals(SAID, report.get("msg_content").getAsString());
            assertEquals("辱骂", report.get("reason").getAsString());
            // The seq must be the one the chat gave the classmate's message, which starts with
            // mate-1002-.
            assertTrue("the seq the chat gave the message", report.get("msg_seq").getAsString().startsWith("mate-1002-"));
            // The toast joins the reason and the message text as 举报已受理：reason（text）.
            AppHost.waitLive(() -> ("举报已受理：辱骂（" + SAID + "）").equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            LiveClass.leave(controller);
        }
    }

    @Test
    public void anAssistantBansAStudentForTenMinutesAndTheChatHoldsTheBan() throws Exception {
        // The class is entered as the 助教 user, whose menu offers 禁言十分钟.
        String classJson = LiveClass.classJson(LiveClass.late("课程准备中", 0), LiveClass.user("助教"));
        ActivityController<WangXiaoActivity> controller = openChat(classJson);
        WangXiaoActivity wx = controller.get();
        try {
            touchHeadOf(wx, SAID);
            LiveClass.choose(LiveClass.shownDialog(wx), "禁言十分钟");
            AppHost.waitLive(() -> LiveClass.sent(classJson, "forbid_user_talk") == 1);
            JsonObject ban = LiveClass.sentData(classJson, "forbid_user_talk").get(0).getAsJsonObject();
            assertEquals(1002, ban.get("target_user_id").getAsLong());
            // 十分钟 is sent as a duration of 600.
            assertEquals(600, ban.get("duration").getAsLong());

            // 小红's next line in the class group is refused by the chat server
            List<String> answers = new CopyOnWriteArrayList<>();
            WebSocket link = new OkHttpClient().newWebSocket(new Request.Builder().url(System.getProperty(IMHelper.PROPERTY)).build(),
                    new WebSocketListener() {
                        @Override
                        public void onMessage(WebSocket webSocket, String text) {
                            answers.add(text);
                        }
                    });
            String group = LiveClass.lesson().get("im_group_id").getAsString();
            // The link joins the group as nmb_1002 before it sends a group line with seq s1.
            link.send("{\"kind\":\"join\",\"from\":\"nmb_1002\",\"to\":\"" + group + "\"}");
            link.send("{\"kind\":\"group\",\"from\":\"nmb_1002\",\"to\":\"" + group + "\",\"seq\":\"s1\",\"msgType\":0,\"text\":\"还说\"}");
            // The refusal must carry both the refused marker and the ban text.
            AppHost.waitLive(() -> answers.stream().anyMatch(a -> a.contains("\"refused\"") && a.contains("你已被禁言")));
            link.close(1000, null);
        } finally {
            // Unbanning in finally leaves 1002 free to talk even when an assertion above fails.
            wx.unbanUser(1002);
            AppHost.waitLive(() -> LiveClass.sent(classJson, "unblock_user_talk") == 1);
            LiveClass.leave(controller);
        }
    }

    /** Opens the class with chat, upright out of fullscreen, on its chat tab, with the chat online. */
    private static ActivityController<WangXiaoActivity> openChat(String classJson) throws Exception {
        // The class opens windowed, out of fullscreen, so that the tab pager with the chat tab
        // exists.
        ActivityController<WangXiaoActivity> controller = LiveClass.open(LiveClass.windowed(LiveClass.withChat(LiveClass.route(classJson))));
        WangXiaoActivity wx = controller.get();
        AppHost.waitLive(() -> wx.getImStatus() == TimHelper.STATUS_ONLINE && wx.getRoomData() != null);
        ((SlidingTabLayout) wx.findViewById(R.id.tabs)).getTitleView(2).performClick();
        return controller;
    }

    /** Waits for the chat list to show this text, and touches its sender's head. */
    private static void touchHeadOf(WangXiaoActivity wx, String text) throws Exception {
        RecyclerView list = wx.findViewById(R.id.im_message_list);
        // Lines arrive over time, so this waits until the text is shown before touching it.
        AppHost.waitLive(() -> message(list, text) != null);
        // Touching the head opens the sender's menu, which LiveClass.shownDialog then finds.
        message(list, text).findViewById(R.id.im_msg_head).performClick();
    }

    private static View message(RecyclerView list, String text) {
        // Only the list's attached child views are scanned, so a line scrolled out of view yields
        // null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(LiveClass.text(list.getChildAt(i).findViewById(R.id.im_msg_content)))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
