/*
 * Runs WangXiaoActivity through the LiveClass helpers against ClassServer and works out the
 * expected texts by parsing, with Gson, the same room links the server serves, so the assertions
 * follow the server's data and not fixed values. The first test answers one question, moves the
 * class to the after-class stage, and presses DPAD_CENTER to step through the results pages before
 * the tabs take over on focus. The second opens the class windowed and follows a medal into
 * GetMedalActivity and back. Each step waits with AppHost.waitLive until its view holds data, and
 * each test leaves the class in finally.
 */
package com.jalrorix.wangxiao;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.jalrorix.stubserver.ClassServer;
import com.jalrorix.tv.AppHost;
import com.jalrorix.wangxiao.bean.ClassScore;
import com.jalrorix.wangxiao.bean.MedalQueryInfo;
import com.jalrorix.wangxiao.bean.NextLesson;
import com.jalrorix.wangxiao.bean.PkInfo;
import com.jalrorix.wangxiao.bean.PkResult;
import com.jalrorix.wangxiao.bean.Zuoye;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * After class: when the lesson ends the class shows its results from the room's links, computed by the server
 * from the run (the PK of the groups, the ranking, the credits, the teacher's words and medals), then the tabs with the
 * exercises, the next lesson and the homework; a like goes to a classmate and comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class AfterClassTest {

    @BeforeClass
    public static void server() {
        AppHost.server();
    }

    @Test
    public void theResultsOfTheRunStepByAndTheTabsShowTheLessonsData() throws Exception {
        // The class is entered late, at the stage named "中断答题中", which is what puts a question on
        // screen.
        String classJson = LiveClass.classJson(LiveClass.late("中断答题中", 4));
        ActivityController<WangXiaoActivity> controller = LiveClass.enter(classJson);
        WangXiaoActivity wx = controller.get();
        try {
            // the remote's key 2 answers 92 to 23 × 4, which the server scores right
            AppHost.waitLive(() -> wx.findViewById(R.id.choice2) != null && wx.findViewById(R.id.choice2).isShown());
            LiveClass.press(wx, KeyEvent.KEYCODE_2);
            // The room data has to count the answer for this user before the stage changes;
            // otherwise the results would not include it.
            AppHost.waitLive(() -> wx.getRoomData().getUser(wx.welcome.id).finished_exercises_count == 1);

            // the teacher ends the lesson: the PK of the groups comes first
            ClassServer.enterStage(classJson, LiveClass.stage("回放制作中"), 0);
            AppHost.waitLive(() -> LiveClass.showing(wx, "回放制作中") instanceof KeHouFragment);
            LiveClass.closeGuide(wx);
            View page = LiveClass.showing(wx, "回放制作中").getView();
            AppHost.waitLive(() -> page.findViewById(R.id.pk_result_text) != null && LiveClass.text(page.findViewById(R.id.pk_result_text)) != null);
            PkInfo pk = new Gson().fromJson(LiveClass.link(classJson, "pk_info"), PkInfo.class);
            assertEquals(10, pk.my_score);
            // The score is fixed at 10; the rank comes from pk_info, with eight spaces between the
            // two parts.
            assertEquals("我的得分：10        组内排名：" + pk.my_rank_in_group, LiveClass.text(page.findViewById(R.id.pk_result_text)));
            // The first group slot shows the user's own group: its name, its average score, and
            // its first-ranked member's name followed by " 获得本组第一".
            PkResult mine = group(pk, wx.welcome.id);
            assertEquals(mine.name, LiveClass.text(page.findViewById(R.id.group_title1)));
            assertEquals(String.valueOf(mine.average_score), LiveClass.text(page.findViewById(R.id.group_score1)));
            assertEquals(mine.rank.get(0).name + " 获得本组第一", LiveClass.text(page.findViewById(R.id.group_info1)));

            // OK: the ranking of my group (too small for an MVP page); a like to my classmate goes to the server,
            // which tells the class
            LiveClass.press(wx, KeyEvent.KEYCODE_DPAD_CENTER);
            RecyclerView myGroup = page.findViewById(R.id.wx_ke_hou_pk_list1);
            // The RecyclerView lays out its rows later, so the test waits until there is one child
            // for each ranked member.
            AppHost.waitLive(() -> myGroup != null && myGroup.getChildCount() == mine.rank.size());
            View me = row(myGroup, "我");
            assertNotNull(me);
            // The user's own row has no like button.
            assertEquals(View.GONE, me.findViewById(R.id.wx_ke_hou_item_favor).getVisibility());
            View mate = row(myGroup, "小刚");
            View like = mate.findViewById(R.id.wx_ke_hou_item_favor);
            assertTrue(like.isEnabled());
            like.performClick();
            assertFalse("one like per classmate", like.isEnabled());
            // The like count shows "1" only after the server has relayed the like, and exactly one
            // "dian_zan" message was sent.
            AppHost.waitLive(() -> "1".equals(LiveClass.text(row(myGroup, "小刚").findViewById(R.id.itv_favor))));
            assertEquals(1, LiveClass.sent(classJson, "dian_zan"));

            // OK: my credits
            LiveClass.press(wx, KeyEvent.KEYCODE_DPAD_CENTER);
            ClassScore score = new Gson().fromJson(LiveClass.link(classJson, "class_score"), ClassScore.class);
            AppHost.waitLive(() -> page.findViewById(R.id.wx_ke_hou_rank_rate) != null
                    && ((RecyclerView) page.findViewById(R.id.wx_ke_hou_score_list)).getAdapter() != null);
            assertEquals(score.name, LiveClass.text(page.findViewById(R.id.wx_ke_hou_rank_name)));
            // The fraction is multiplied by 100 and cut off by the int cast: a rank of 0.856 shows
            // as "超过本班85%的同学".
            assertEquals("超过本班" + (int) (score.rank * 100) + "%的同学", LiveClass.text(page.findViewById(R.id.wx_ke_hou_rank_rate)));
            // One row per score detail plus one for the total.
            assertEquals("the items and their total", score.scoreDetails.size() + 1,
                    ((RecyclerView) page.findViewById(R.id.wx_ke_hou_score_list)).getAdapter().getItemCount());

            // OK: the teacher's words; the medals are not offered in the TV's forced fullscreen
            LiveClass.press(wx, KeyEvent.KEYCODE_DPAD_CENTER);
            MedalQueryInfo medals = new Gson().fromJson(LiveClass.link(classJson, "reward_task"), MedalQueryInfo.class);
            AppHost.waitLive(() -> page.findViewById(R.id.tv_ke_hou_teacher_comment_detail) != null);
            assertEquals(medals.lesson_evaluation + "\n" + medals.medal_guide,
                    LiveClass.text(page.findViewById(R.id.tv_ke_hou_teacher_comment_detail)));
            // The medal button stays hidden in forced fullscreen.
            assertEquals(View.GONE, page.findViewById(R.id.btnAward).getVisibility());

            // OK: the tabs, on the exercises of the lesson with my answers
            LiveClass.press(wx, KeyEvent.KEYCODE_DPAD_CENTER);
            // The tab bar appears with the first tab selected; its list has one item per exercise
            // in exercises_review, headed by the question answered earlier.
            assertEquals(View.VISIBLE, page.findViewById(R.id.tab_layout).getVisibility());
            assertTrue(page.findViewById(R.id.tab1_bg).isSelected());
            AppHost.waitLive(() -> page.findViewById(R.id.index_scroll_view) != null
                    && ((RecyclerView) page.findViewById(R.id.index_scroll_view)).getAdapter() != null);
            assertEquals(LiveClass.link(classJson, "exercises_review").getAsJsonArray("exercises").size(),
                    ((RecyclerView) page.findViewById(R.id.index_scroll_view)).getAdapter().getItemCount());
            assertEquals("23 × 4 = ？", LiveClass.text(page.findViewById(R.id.question_title)));

            // the remote's focus on a tab opens it: the next lesson, then the homework
            page.findViewById(R.id.tab2_bg).requestFocus();
            NextLesson next = new Gson().fromJson(LiveClass.link(classJson, "next_lesson"), NextLesson.class);
            AppHost.waitLive(() -> page.findViewById(R.id.name_view) != null && LiveClass.text(page.findViewById(R.id.name_view)) != null);
            assertEquals(next.name, LiveClass.text(page.findViewById(R.id.name_view)));
            assertEquals(next.time, LiveClass.text(page.findViewById(R.id.time_view)));
            page.findViewById(R.id.tab3_bg).requestFocus();
            Zuoye homework = new Gson().fromJson(LiveClass.link(classJson, "exercise"), Zuoye.class);
            AppHost.waitLive(() -> page.findViewById(R.id.zuo_ye_list) != null
                    && ((ViewGroup) page.findViewById(R.id.zuo_ye_list)).getChildCount() == homework.exercise.size());
            View first = ((ViewGroup) page.findViewById(R.id.zuo_ye_list)).getChildAt(0);
            // Homework rows are numbered from "1." and show their score as "+N学分".
            assertEquals("1." + homework.exercise.get(0).title, LiveClass.text(first.findViewById(R.id.zuo_ye_title)));
            assertEquals("+" + homework.exercise.get(0).score + "学分", LiveClass.text(first.findViewById(R.id.zuo_ye_score)));
            assertEquals(homework.title, LiveClass.text(shownTab(page).findViewById(R.id.title_view)));
        } finally {
            // Always left, even after a failed assertion, so the next test starts without this
            // class.
            LiveClass.leave(controller);
        }
    }

    /**
     * Out of forced fullscreen the teacher's tab offers the medals the run earned: they open the medal screen, and a
     * medal claimed there leaves the after-class screen.
     */
    @Test
    public void outOfForcedFullscreenTheMedalsOpenTheMedalScreen() throws Exception {
        String classJson = LiveClass.classJson(LiveClass.late("回放制作中", 1));
        // This class starts at the after-class stage, and the route is opened windowed, outside
        // forced fullscreen.
        ActivityController<WangXiaoActivity> controller = LiveClass.open(LiveClass.windowed(LiveClass.route(classJson)));
        WangXiaoActivity wx = controller.get();
        try {
            AppHost.waitLive(() -> LiveClass.showing(wx, "回放制作中") instanceof KeHouFragment);
            View page = LiveClass.showing(wx, "回放制作中").getView();
            page.findViewById(R.id.tab5_bg).performClick();
            MedalQueryInfo medals = new Gson().fromJson(LiveClass.link(classJson, "reward_task"), MedalQueryInfo.class);
            // The expected medals come from reward_task; this run has exactly one.
            assertEquals("the run earned a medal", 1, medals.medal_msg.size());
            AppHost.waitLive(() -> page.findViewById(R.id.btnAward) != null && page.findViewById(R.id.btnAward).getVisibility() == View.VISIBLE);

            page.findViewById(R.id.btnAward).performClick();
            Intent started = shadowOf(wx).getNextStartedActivity();
            assertEquals(GetMedalActivity.class.getName(), started.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            List<MedalQueryInfo.MedalMsg> offered = (List<MedalQueryInfo.MedalMsg>) started.getSerializableExtra("medal_msg");
            assertEquals(medals.medal_msg, offered);
            ActivityController<GetMedalActivity> medal = Robolectric.buildActivity(GetMedalActivity.class, started).setup();
            try {
                assertEquals(medals.medal_msg.get(0).name, LiveClass.text(medal.get().findViewById(R.id.get_medal_name)));
                medal.get().findViewById(R.id.get_medal_claim).performClick();
                // Claiming finishes the medal screen and shows the toast "领取成功".
                AppHost.waitLive(medal.get()::isFinishing);
                assertTrue(ShadowToast.showedToast("领取成功"));
            } finally {
                // The medal activity is torn down even if an assertion failed.
                medal.pause().stop().destroy();
            }
            assertEquals("the claimed medal leaves the teacher's tab", View.GONE, page.findViewById(R.id.btnAward).getVisibility());
        } finally {
            LiveClass.leave(controller);
        }
    }

    /** The PK result of the group the user is in. */
    private static PkResult group(PkInfo pk, long userId) {
        for (PkResult group : pk.groups_results) {
            for (PkResult.Rank rank : group.rank) {
                if (rank.user_id == userId) {
                    return group;
                }
            }
        }
        throw new AssertionError("not in a group: " + userId);
    }

    /** The content of the tab that is shown. */
    private static View shownTab(View page) {
        // Returns the first visible child of content_frame and fails if none is visible.
        ViewGroup frame = page.findViewById(R.id.content_frame);
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i).getVisibility() == View.VISIBLE) {
                return frame.getChildAt(i);
            }
        }
        throw new AssertionError("no tab shown");
    }

    /** The ranking row with this name. */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(LiveClass.text(row.findViewById(R.id.wx_ke_hou_rank_item_name)))) {
                return row;
            }
        }
        return null;
    }
}
