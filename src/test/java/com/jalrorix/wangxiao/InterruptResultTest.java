package com.jalrorix.wangxiao;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.jalrorix.tv.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Results: when the answering stage ends, the class shows the class server's PK summary — my group on the
 * left, both groups' average scores, my score and my rank in my group. The class picks the old or the new results
 * screen at random when it opens (InteruptResultBaseHelper's result); each test fixes that pick, with the helper
 * the class builds for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class InterruptResultTest {

    private static final int OLD_SCREEN = 0;
    private static final int NEW_SCREEN = 1;

    @BeforeClass
    public static void server() {
        AppHost.server();
    }

    @Test
    public void theNewScreenShowsTheServersSummaryWhenTheAnsweringEnds() throws Exception {
        ActivityController<WangXiaoActivity> controller = answerAndWaitForTheResults(NEW_SCREEN);
        WangXiaoActivity wx = controller.get();
        try {
            // after the losing side's Lottie has played 1.5 s, the team cards come in
            AppHost.waitLive(() -> wx.findViewById(R.id.cl_team1_bg).isShown() && wx.findViewById(R.id.my_info).isShown());
            assertTheSummary(wx);
            assertEquals("我的得分：10       组内排名：第一", text(wx, R.id.my_info));
            assertTrue("my side", wx.findViewById(R.id.iv_left_me_tag).isShown());
            // my group lost: its head stands on the losers' ring, the winners' on theirs
            assertEquals(R.drawable.bg_fail_head, ring(wx, R.id.iv_left_head_bg));
            assertEquals(R.drawable.bg_success_head, ring(wx, R.id.iv_right_head_bg));
            assertTrue(wx.findViewById(R.id.lottie_bottom_layer).isShown());
            assertEquals(View.GONE, wx.findViewById(R.id.lottie_success_layer).getVisibility());
            // the other group's first finished every question
            assertEquals("小红", text(wx, R.id.group_info2_name));
            assertTrue(wx.findViewById(R.id.group_info2_tip).isShown());
            assertEquals(View.GONE, wx.findViewById(R.id.group_info1_tip).getVisibility());
        } finally {
            LiveClass.leave(controller);
        }
    }

    @Test
    public void theOldScreenShowsTheServersSummaryWhenTheAnsweringEnds() throws Exception {
        ActivityController<WangXiaoActivity> controller = answerAndWaitForTheResults(OLD_SCREEN);
        WangXiaoActivity wx = controller.get();
        try {
            AppHost.waitLive(() -> wx.findViewById(R.id.group_info2) != null && wx.findViewById(R.id.group_info2).isShown());
            assertTheSummary(wx);
            assertEquals("我的得分：10       组内排名：第1", text(wx, R.id.my_info));
            assertEquals("小红 获得本组第一", text(wx, R.id.group_info2));
            assertTrue("my side", wx.findViewById(R.id.me_tag).isShown());
        } finally {
            LiveClass.leave(controller);
        }
    }

    /**
     * Enters 6 s into the answering stage and answers the first question right; the classmates of lesson.json
     * answer all theirs before the stage ends: my group (me 10, 小刚 10) loses to 小红's 30.
     */
    private static ActivityController<WangXiaoActivity> answerAndWaitForTheResults(int screen) throws Exception {
        String classJson = LiveClass.classJson(LiveClass.late("中断答题中", 6));
        ActivityController<WangXiaoActivity> controller = LiveClass.enter(classJson);
        WangXiaoActivity wx = controller.get();
        ReflectionHelpers.setField(wx, "interuptResultHelper",
                new InteruptResultBaseHelper(wx, (ViewStub) wx.findViewById(R.id.interrupt_result_frame), screen));
        // key 2 answers 92 to 23 × 4, right
        LiveClass.answer(wx, KeyEvent.KEYCODE_2);
        // the results' animations (one of them endless) run with the clock, as on a device
        ShadowChoreographer.setPaused(true);
        AppHost.waitLive(() -> "中断答题结果公示".equals(wx.getCurrentStage().name)
                && wx.findViewById(R.id.group_title1) != null && wx.findViewById(R.id.group_title1).isShown()
                && text(wx, R.id.timer_text).length() > 0);
        return controller;
    }

    private static void assertTheSummary(WangXiaoActivity wx) {
        assertEquals("猎豹队", text(wx, R.id.group_title1));
        assertEquals("10.0", text(wx, R.id.group_score1));
        assertEquals("雄鹰队", text(wx, R.id.group_title2));
        assertEquals("30.0", text(wx, R.id.group_score2));
        assertEquals(View.GONE, wx.findViewById(R.id.interupt_result_tips).getVisibility());
        assertTrue("the stage's countdown", text(wx, R.id.timer_text).matches("ICON00:0\\d"));
    }

    private static int ring(WangXiaoActivity wx, int id) {
        return shadowOf(((ImageView) wx.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(WangXiaoActivity wx, int id) {
        return LiveClass.text(wx.findViewById(id));
    }
}
