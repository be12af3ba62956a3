package com.jalrorix.wangxiao;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.MetricAffectingSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalrorix.stubserver.ClassServer;
import com.jalrorix.tv.AppHost;
import com.valletix.wangxiao_base.HeadGridView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Grouping: in 学员翻牌中 a student turns a card with the remote, the class server puts him in a group, and the
 * groups show with their members' heads; when the results are due the server places whoever picked no card. The
 * assistant picks no card and waits for the groups under jumping dots.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupingTest {

    @BeforeClass
    public static void server() {
        AppHost.server();
    }

    @Test
    public void aStudentTurnsACardAndTheGroupsFillAsTheServerAssignsThem() throws Exception {
        String classJson = LiveClass.classJson(LiveClass.late("学员翻牌中", 0));
        ActivityController<WangXiaoActivity> controller = LiveClass.enter(classJson);
        WangXiaoActivity wx = controller.get();
        try {
            AppHost.waitLive(() -> LiveClass.showing(wx, "学员翻牌中") instanceof FenZuFragment);
            LiveClass.closeGuide(wx);
            View fenzu = LiveClass.showing(wx, "学员翻牌中").getView();
            assertTrue("the first card waits for OK", fenzu.findViewById(R.id.front1).isFocused());

            // OK turns the card: the server puts the student in the smaller group, which the card shows
            LiveClass.press(wx, KeyEvent.KEYCODE_DPAD_CENTER);
            AppHost.waitLive(() -> fenzu.findViewById(R.id.group_card1).getVisibility() == View.VISIBLE);
            assertEquals(1, LiveClass.sent(classJson, "choose_group"));
            assertEquals("猎豹队", label(fenzu, R.id.group_card1_text));

            // a second later the groups show, the student's own on the left
            AppHost.waitLive(() -> fenzu.findViewById(R.id.wx_fenzu_rl_result) != null
                    && fenzu.findViewById(R.id.wx_fenzu_rl_result).isShown());
            assertEquals("猎豹队", label(fenzu, R.id.group_name1));
            assertEquals("2/9已加入队伍", label(fenzu, R.id.group_num1));
            assertEquals(2, heads(fenzu, R.id.group_users1));
            String mine = LiveClass.text(fenzu.findViewById(R.id.group_info1));
            assertTrue(mine, mine.contains("小刚 加入战队") && mine.contains("小明 加入战队"));
            assertEquals("雄鹰队", label(fenzu, R.id.group_name2));
            assertEquals("1/9已加入队伍", label(fenzu, R.id.group_num2));
            assertEquals(1, heads(fenzu, R.id.group_users2));

            // the teacher moves on to the results: the absent student who picked no card joins the other group
            ClassServer.enterStage(classJson, LiveClass.stage("分组结果公示"), 0);
            AppHost.waitLive(() -> "2/9已加入队伍".equals(label(fenzu, R.id.group_num2)));
            assertTrue(LiveClass.text(fenzu.findViewById(R.id.group_info2)).contains("小丽 加入战队"));
            assertEquals(2, heads(fenzu, R.id.group_users2));
            assertEquals("2/9已加入队伍", label(fenzu, R.id.group_num1));
        } finally {
            LiveClass.leave(controller);
        }
    }

    @Test
    public void theAssistantWaitsWithJumpingDotsWhileTheStudentsAreGrouped() throws Exception {
        String classJson = LiveClass.classJson(LiveClass.late("学员翻牌中", 0), 2002);
        ActivityController<WangXiaoActivity> controller = LiveClass.enter(classJson);
        WangXiaoActivity wx = controller.get();
        TextView loading;
        try {
            AppHost.waitLive(() -> LiveClass.showing(wx, "学员翻牌中") instanceof FenZuFragment);
            View fenzu = LiveClass.showing(wx, "学员翻牌中").getView();
            // no card for the assistant: the groups show at once, under a waiting line whose dots jump (the host's
            // animators stop after two loops, so only the jumping spans on the dots are checked)
            AppHost.waitLive(() -> fenzu.findViewById(R.id.fenzu_loading) != null && fenzu.findViewById(R.id.fenzu_loading).isShown());
            loading = fenzu.findViewById(R.id.fenzu_loading);
            assertEquals("学员正在分组中，请等待...", loading.getText().toString());
            MetricAffectingSpan[] dots = ((Spanned) loading.getText()).getSpans(0, loading.length(), MetricAffectingSpan.class);
            assertEquals(3, dots.length);
            for (MetricAffectingSpan dot : dots) {
                assertEquals('.', loading.getText().charAt(((Spanned) loading.getText()).getSpanStart(dot)));
            }
            assertEquals("1/9已加入队伍", label(fenzu, R.id.group_num1));
            assertEquals("1/9已加入队伍", label(fenzu, R.id.group_num2));

            // the results are due: the server places the students who picked no card, and the groups fill
            ClassServer.enterStage(classJson, LiveClass.stage("分组结果公示"), 0);
            AppHost.waitLive(() -> "2/9已加入队伍".equals(label(fenzu, R.id.group_num1)) && "2/9已加入队伍".equals(label(fenzu, R.id.group_num2)));
            assertEquals(2, heads(fenzu, R.id.group_users1));
            assertEquals(2, heads(fenzu, R.id.group_users2));
            assertEquals(0, LiveClass.sent(classJson, "choose_group"));
        } finally {
            LiveClass.leave(controller);
        }
        assertEquals("leaving stops the dots", 0,
                ((Spanned) loading.getText()).getSpans(0, loading.length(), MetricAffectingSpan.class).length);
    }

    @Test
    public void aStudentOfTheSecondGroupOpensAMemberOfHisGroupOnTheLeft() throws Exception {
        // 小红 is in the lesson's second group (雄鹰队), which the class shows on the left as hers
        String classJson = LiveClass.classJson(LiveClass.late("学员翻牌中", 0), 1002);
        ActivityController<WangXiaoActivity> controller = LiveClass.enter(classJson);
        WangXiaoActivity wx = controller.get();
        try {
            AppHost.waitLive(() -> LiveClass.showing(wx, "学员翻牌中") instanceof FenZuFragment);
            LiveClass.closeGuide(wx);
            View fenzu = LiveClass.showing(wx, "学员翻牌中").getView();
            ClassServer.enterStage(classJson, LiveClass.stage("分组结果公示"), 0);
            AppHost.waitLive(() -> fenzu.findViewById(R.id.wx_fenzu_rl_result) != null
                    && fenzu.findViewById(R.id.wx_fenzu_rl_result).isShown());
            assertEquals("雄鹰队", label(fenzu, R.id.group_name1));
            AppHost.waitLive(() -> heads(fenzu, R.id.group_users1) > 0);

            // a tap on her own head on the left opens her detail
            tapFirstHead(fenzu.findViewById(R.id.group_users1));
            assertEquals("小红", LiveClass.text(LiveClass.shownDialog(wx).findViewById(R.id.user_name)));
        } finally {
            LiveClass.leave(controller);
        }
    }

    private static void tapFirstHead(HeadGridView grid) {
        float itemSize = ReflectionHelpers.getField(grid, "itemSize");
        float x = grid.getPaddingLeft() + itemSize / 2f;
        float y = grid.getPaddingTop() + itemSize / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String label(View root, int id) {
        return LiveClass.text(root.findViewById(id));
    }

    /** How many heads a head grid shows. */
    private static int heads(View root, int id) {
        HeadGridView grid = root.findViewById(id);
        Drawable[] items = ReflectionHelpers.getField(grid, "items");
        int count = 0;
        for (Drawable item : items) {
            count += item != null ? 1 : 0;
        }
        return count;
    }
}
