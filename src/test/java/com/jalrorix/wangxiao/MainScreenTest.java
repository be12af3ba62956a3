package com.jalrorix.wangxiao;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.jalrorix.stubserver.ClassServer;
import com.jalrorix.tv.AppHost;
import com.jalrorix.wangxiao.view.RankDrawable;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.valletix.wangxiao_base.HeadGridView;

import org.java_websocket.client.WebSocketClient;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen: over the TV's fullscreen class, the main screen's bars show the room's students
 * and groups, and follow the server as classmates enter and leave, the stage moves on to the groups' contest, ranks
 * and scores come, and a classmate is put in a group.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @BeforeClass
    public static void server() {
        AppHost.server();
    }

    @Test
    public void theMainScreenShowsTheRoomAndFollowsTheServer() throws Exception {
        String classJson = LiveClass.classJson(LiveClass.late("课程准备中", 0));
        ActivityController<WangXiaoActivity> controller = LiveClass.enter(classJson);
        WangXiaoActivity wx = controller.get();
        List<WebSocketClient> classmates = new ArrayList<>();
        try {
            AppHost.waitLive(() -> wx.getMainFragment() != null && wx.getMainFragment().getView() != null
                    && wx.getRoomData() != null);
            View main = wx.getMainFragment().getView();

            // upright, the screen shows the simple bars; turned to landscape, the TV's fullscreen shows the full ones
            assertEquals("[4, 4, 0, 0]", bars(main));
            LiveClass.turnToLandscape(controller);
            assertEquals(WangXiaoActivity.MODE_FULLSCREEN, wx.getScreenMode());
            assertEquals("[0, 0, 4, 4]", bars(main));

            // before class: the students in the room, me first and ringed; no groups yet
            assertEquals(View.GONE, main.findViewById(R.id.full_header_container1).getVisibility());
            assertEquals(View.VISIBLE, main.findViewById(R.id.unGroupHeaderContainer).getVisibility());
            assertEquals("[me*, o, o]", heads(wx, main, R.id.unGroupHeaderContainer));

            // 小丽, in no group yet, comes in; 小红, who was in, leaves
            classmates.add(LiveClass.join(classJson, 1004));
            AppHost.waitLive(() -> "[me*, o, o, o]".equals(heads(wx, main, R.id.unGroupHeaderContainer)));
            WebSocketClient leaving = LiveClass.join(classJson, 1002);
            AppHost.waitFor(() -> ClassServer.connections(classJson) == 3);
            leaving.close();
            AppHost.waitLive(() -> "[me*, o, o]".equals(heads(wx, main, R.id.unGroupHeaderContainer)));

            // the teacher moves on to the contest's results: the two groups, their scores and ranks, mine on the left
            ClassServer.enterStage(classJson, LiveClass.stage("中断答题结果公示"), 0);
            AppHost.waitLive(() -> wx.isCurrentStage("中断答题结果公示") && !"平均得分：0分".equals(text(main, R.id.wx_tool_group_score2)));
            assertEquals(View.VISIBLE, main.findViewById(R.id.full_header_container1).getVisibility());
            assertEquals(View.GONE, main.findViewById(R.id.unGroupHeaderContainer).getVisibility());
            assertEquals("猎豹队", text(main, R.id.wx_tool_group_name1));
            assertEquals("雄鹰队", text(main, R.id.wx_tool_group_name2));
            // the classmates' answers, scored by the server: 小刚 10 for mine, 小红 30 for theirs, who lead
            assertEquals("平均得分：10分", text(main, R.id.wx_tool_group_score1));
            assertEquals("平均得分：30分", text(main, R.id.wx_tool_group_score2));
            assertEquals(View.INVISIBLE, main.findViewById(R.id.wx_tool_group_lead1).getVisibility());
            assertEquals(View.VISIBLE, main.findViewById(R.id.wx_tool_group_lead2).getVisibility());
            assertEquals(View.VISIBLE, main.findViewById(R.id.ivGroupLeadRight).getVisibility());
            assertEquals("小明", text(main, R.id.wx_tool_self_group));
            assertEquals("所属战队：猎豹队 组内排名：--", text(main, R.id.wx_tool_self_score));
            assertEquals("[1, me*]", heads(wx, main, R.id.full_header_container1));
            assertEquals("[1, o]", heads(wx, main, R.id.full_header_container2));
        } finally {
            for (WebSocketClient classmate : classmates) {
                classmate.close();
            }
            LiveClass.leave(controller);
        }
    }

    /**
     * The PC button of the class out of forced fullscreen (LiveClass.windowed) shows how to watch on a PC; its
     * button starts the camera's scanner for the PC page's code, and the class server's answer to the scanned token
     * closes the class here. The host has no camera: the test hands back the scanner's result as the device would.
     */
    @Test
    public void aScannedPcCodeMovesTheClassToThePc() throws Exception {
        String classJson = LiveClass.classJson(LiveClass.late("课程准备中", 0));
        ActivityController<WangXiaoActivity> controller = LiveClass.open(LiveClass.windowed(LiveClass.route(classJson)));
        WangXiaoActivity wx = controller.get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        try {
            AppHost.waitLive(() -> wx.getMainFragment() != null && wx.getMainFragment().getView() != null);
            View pc = wx.getMainFragment().getView().findViewById(R.id.control_bar_simple).findViewById(R.id.video_pc);

            // the scan is left without a code: nothing is asked, so no answer comes in the second before the next try
            Intent scanner = scan(wx, pc);
            shadowOf(wx).receiveResult(scanner, Activity.RESULT_CANCELED, null);
            long second = System.currentTimeMillis() + 1000;
            AppHost.waitLive(() -> System.currentTimeMillis() >= second);
            assertNull(LiveClass.openDialog(wx));

            // the PC page's code is scanned: the server moves the class to the PC, and 确定 closes it here
            scanner = scan(wx, pc);
            shadowOf(wx).receiveResult(scanner, Activity.RESULT_OK, new Intent()
                    .putExtra(Intents.Scan.RESULT, "pc-login-7f3a").putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE"));
            Dialog answer = LiveClass.shownDialog(wx);
            assertEquals("小明的课堂已在电脑上打开", ((TextView) answer.findViewById(R.id.dialog_util_message)).getText().toString());
            assertFalse(wx.isFinishing());
            LiveClass.choose(answer, "确定");
            assertTrue(wx.isFinishing());
        } finally {
            LiveClass.leave(controller);
        }
    }

    /** The PC button's dialog; its button starts the scanner for its result, whose intent this returns. */
    private static Intent scan(WangXiaoActivity wx, View pc) throws Exception {
        pc.performClick();
        AppHost.waitLive(() -> LiveClass.openDialog(wx) != null && LiveClass.openDialog(wx).getDialog() != null);
        LiveClass.openDialog(wx).getDialog().findViewById(R.id.btn1).performClick();
        AppHost.idle();
        ShadowActivity.IntentForResult started = shadowOf(wx).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(WangXiaoActivity.REQUEST_CODE_SCANNER, started.requestCode);
        return started.intent;
    }

    /** The visibility of the full tool bar, the full control bar, the simple tool bar and the simple control bar. */
    private static String bars(View main) {
        List<Integer> list = new ArrayList<>();
        for (int id : new int[]{R.id.tool_bar_full, R.id.control_bar_full, R.id.tool_bar_simple, R.id.control_bar_simple}) {
            list.add(main.findViewById(id).getVisibility());
        }
        return list.toString();
    }

    private static String text(View main, int id) {
        return LiveClass.text(main.findViewById(id));
    }

    /**
     * The heads a grid shows, by their corner: 1, 2, 3 the medals of the first three in a group, "me" the own mark,
     * "o" the plain frame, "#n" a numbered rank; "*" where the head is ringed.
     */
    private static String heads(WangXiaoActivity wx, View main, int gridId) {
        HeadGridView grid = main.findViewById(gridId);
        Object[] items = ReflectionHelpers.getField(grid, "items");
        Drawable[] covers = ReflectionHelpers.getField(grid, "itemCovers");
        Object[] rings = ReflectionHelpers.getField(grid, "surroundLines");
        int[] marks = {R.drawable.wx_rank_first, R.drawable.wx_rank_second, R.drawable.wx_rank_third,
                R.drawable.wx_rank_me, R.drawable.wx_fenzu_header_stroke};
        String[] names = {"1", "2", "3", "me", "o"};
        List<String> heads = new ArrayList<>();
        for (int i = 0; i < items.length && items[i] != null; i++) {
            String head = "?";
            if (covers[i] instanceof RankDrawable) {
                head = "#" + ReflectionHelpers.getField(covers[i], "rank");
            } else if (covers[i] instanceof BitmapDrawable) {
                for (int m = 0; m < marks.length; m++) {
                    BitmapDrawable mark = (BitmapDrawable) wx.getResources().getDrawable(marks[m]);
                    if (mark.getBitmap().sameAs(((BitmapDrawable) covers[i]).getBitmap())) {
                        head = names[m];
                    }
                }
            }
            heads.add(rings[i] != null ? head + "*" : head);
        }
        return heads.toString();
    }
}
