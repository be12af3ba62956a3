package com.jalrorix.wangxiao;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.JsonObject;
import com.jalrorix.stubserver.ClassServer;
import com.jalrorix.tv.AppHost;
import com.jalrorix.wangxiao.detect.DetectionActivity;
import com.jalrorix.wangxiao.view.CustomSlidingTabLayout;

import org.java_websocket.client.WebSocketClient;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tabs: upright and out of forced fullscreen the class shows its tab pager under the video: the points of the
 * room's students as the server scores them, the lesson with its teachers and the device check, and the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassTabsTest {

    /** The lesson's assistant, whom a school's instructor enters as. */
    private static final long INSTRUCTOR = 2002;

    @BeforeClass
    public static void server() {
        AppHost.server();
    }

    @Test
    public void theTabsShowThePointsTheLessonAndTheChatOfTheRoom() throws Exception {
        JsonObject lesson = LiveClass.lesson();
        String classJson = LiveClass.classJson(LiveClass.late("课程准备中", 0));
        ActivityController<WangXiaoActivity> controller = LiveClass.open(LiveClass.windowed(LiveClass.withChat(LiveClass.route(classJson))));
        WangXiaoActivity wx = controller.get();
        try {
            assertEquals(WangXiaoActivity.MODE_PORTRAIT, wx.getScreenMode());
            SlidingTabLayout tabs = wx.findViewById(R.id.tabs);
            ViewPager pager = wx.findViewById(R.id.tab_vp);
            assertEquals(Arrays.asList("积分", "课程", "讨论"), titles(tabs));

            // points: the students in the room, before anyone has answered
            View points = wx.findViewById(R.id.tab_point_scroll);
            AppHost.waitLive(() -> ((RecyclerView) points.findViewById(R.id.tab_point_grid)).getChildCount() == 3);
            assertEquals("答题得分：--  组内排名：--", LiveClass.text(points.findViewById(R.id.tab_point_my_info)));

            // the lesson moves on to saving its data: the server has scored the classmates' answers and sends them
            ClassServer.enterStage(classJson, LiveClass.stage("数据保存中"), 0);
            AppHost.waitLive(() -> students(points).get(0).equals("小红 30分"));
            assertEquals("by score", Arrays.asList("小红 30分", "小刚 10分", "小明 0分"), students(points));
            assertEquals("猎豹队 10分  VS  雄鹰队 30分", LiveClass.text(points.findViewById(R.id.tab_point_group_info)));
            assertEquals("no answer, no rank", "答题得分：--  组内排名：--", LiveClass.text(points.findViewById(R.id.tab_point_my_info)));

            // the lesson tab: its teachers, the class and who is in it
            tabs.getTitleView(1).performClick();
            assertEquals(1, pager.getCurrentItem());
            View info = ((TabLessonFragment) pageFragment(wx, 1)).getView();
            JsonObject l = lesson.getAsJsonObject("lesson");
            assertEquals(l.get("lesson_name").getAsString(), LiveClass.text(info.findViewById(R.id.live_title)));
            assertEquals("授课老师：" + l.get("teacher_name").getAsString(), LiveClass.text(info.findViewById(R.id.live_teacher)));
            assertEquals("课堂ID：" + l.get("id").getAsLong(), LiveClass.text(info.findViewById(R.id.live_id)));
            assertEquals("上课人数：3", LiveClass.text(info.findViewById(R.id.live_number)));
            assertEquals(l.get("instructor_name").getAsString(), LiveClass.text(info.findViewById(R.id.live_zhujiao_title)));
            // its device check
            info.findViewById(R.id.wx_lesson_device).performClick();
            Intent check = shadowOf(wx).getNextStartedActivity();
            assertEquals(DetectionActivity.class.getName(), check.getComponent().getClassName());
            ActivityController<DetectionActivity> detection = Robolectric.buildActivity(DetectionActivity.class, check).setup();
            try {
                assertTrue(LiveClass.text(detection.get().findViewById(R.id.detect_network)).startsWith("网络：正常"));
                detection.get().findViewById(R.id.detect_done).performClick();
                assertTrue(detection.get().isFinishing());
            } finally {
                detection.pause().stop().destroy();
            }

            // the chat tab: the classmates' lines
            tabs.getTitleView(2).performClick();
            assertEquals(2, pager.getCurrentItem());
            RecyclerView messages = pageFragment(wx, 2).getView().findViewById(R.id.im_message_list);
            String said = lesson.getAsJsonArray("chat").get(0).getAsJsonObject().get("text").getAsString();
            AppHost.waitLive(() -> messages.getChildCount() > 0
                    && said.equals(LiveClass.text(messages.getChildAt(0).findViewById(R.id.im_msg_content))));
            assertEquals("小红", LiveClass.text(messages.getChildAt(0).findViewById(R.id.im_msg_name)));
        } finally {
            LiveClass.leave(controller);
        }
    }

    /** 联系客服 on the lesson tab opens the host's support screen with the lesson's order: its name and assistant. */
    @Test
    public void contactSupportOpensTheSupportScreenWithTheLesson() throws Exception {
        JsonObject l = LiveClass.lesson().getAsJsonObject("lesson");
        ActivityController<WangXiaoActivity> controller = LiveClass.open(LiveClass.windowed(LiveClass.route(
                LiveClass.classJson(LiveClass.late("课程准备中", 0)))));
        WangXiaoActivity wx = controller.get();
        try {
            ((SlidingTabLayout) wx.findViewById(R.id.tabs)).getTitleView(1).performClick();
            pageFragment(wx, 1).getView().findViewById(R.id.wx_lesson_kefu).performClick();
            Activity kefu = AppHost.follow(AppHost.nextStarted());
            String shown = LiveClass.text(kefu.findViewById(android.R.id.message));
            assertTrue(shown, shown.contains("网校问题\n助教：" + l.get("instructor_name").getAsString()
                    + "\n" + l.get("lesson_name").getAsString() + "\n"));
        } finally {
            LiveClass.leave(controller);
        }
    }

    /**
     * A school's instructor leaves the TV's fullscreen for the panel beside the video: the class members, online or
     * not, and the record of the exercises with the rate the server counts; a record opens the exercise over the
     * after-class screen, whose tabs give up the remote's focus until Back closes it.
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    public void aSchoolsInstructorSeesTheClassMembersAndTheAnswerRecords() throws Exception {
        String classJson = LiveClass.classJson(LiveClass.late("课程准备中", 0), INSTRUCTOR);
        ActivityController<WangXiaoActivity> controller = LiveClass.open(LiveClass.asSchoolInstructor(LiveClass.route(classJson)));
        WangXiaoActivity wx = controller.get();
        try {
            assertEquals(WangXiaoActivity.MODE_FULLSCREEN, wx.getScreenMode());
            showPanel(wx);
            View panel = wx.findViewById(R.id.questions_classmates_frame);
            assertEquals(View.VISIBLE, panel.getVisibility());
            CustomSlidingTabLayout tabs = panel.findViewById(R.id.tabs_right);
            assertEquals("答题记录", LiveClass.text(tabs.getTitleView(0)));
            assertEquals("in the room / in the class", "班级成员（2/4）", LiveClass.text(tabs.getTitleView(1)));
            RecyclerView members = panel.findViewById(R.id.rv_classmates);
            AppHost.waitLive(() -> members.getChildCount() == 4);
            assertEquals(Arrays.asList("小明 13800001001 离线", "小红 13800001002 在线", "小刚 13800001003 在线", "小丽 13800001004 离线"),
                    members(members));

            // the lesson runs through its interrupt and its break: the record gets the exercise, with the server's statistics
            RecyclerView records = recordAfterTheInterrupt(wx, classJson);
            View record = records.getChildAt(0);
            assertEquals("23 × 4 = ？", LiveClass.text(record.findViewById(R.id.tv_answer_title)));
            assertEquals("1 of the 2 in the room", "正确率50.00%", LiveClass.text(record.findViewById(R.id.tv_collect_rate)));
            assertEquals("by correct rate", "小红 13800001002 在线", members(members).get(0));

            // after class, the record opens its exercise over the results; Back closes it
            ClassServer.enterStage(classJson, LiveClass.stage("回放制作中"), 0);
            AppHost.waitLive(() -> LiveClass.showing(wx, "回放制作中") instanceof KeHouFragment);
            if (wx.getScreenMode() != WangXiaoActivity.MODE_LANDSCRAPE) {
                showPanel(wx);
            }
            View results = LiveClass.showing(wx, "回放制作中").getView();
            assertTrue(results.findViewById(R.id.tab1_bg).isFocusable());
            records.getChildAt(0).findViewById(R.id.answer_item).performClick();
            AppHost.waitLive(() -> LiveClass.showing(wx, TabAnswerRecordFragment.EXERCISE_REVIEW_FRAGMENT_TAG) != null);
            View review = wx.findViewById(R.id.exercise_analyse);
            assertEquals("23 × 4 = ？", LiveClass.text(review.findViewById(R.id.question_title)));
            assertFalse(results.findViewById(R.id.tab1_bg).isFocusable());
            LiveClass.press(wx, KeyEvent.KEYCODE_BACK);
            AppHost.waitLive(() -> LiveClass.showing(wx, TabAnswerRecordFragment.EXERCISE_REVIEW_FRAGMENT_TAG) == null);
            assertEquals(View.GONE, ((View) review.getParent()).getVisibility());
            assertTrue(results.findViewById(R.id.tab1_bg).isFocusable());
        } finally {
            LiveClass.leave(controller);
        }
    }

    /**
     * The statistics the server sends again when a result is announced reach the record already shown: a classmate
     * who has entered since counts in its rate at once.
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    public void theRecordShowsTheRateTheServerCountsAgain() throws Exception {
        String classJson = LiveClass.classJson(LiveClass.late("课程准备中", 0), INSTRUCTOR);
        ActivityController<WangXiaoActivity> controller = LiveClass.open(LiveClass.asSchoolInstructor(LiveClass.route(classJson)));
        WangXiaoActivity wx = controller.get();
        WebSocketClient classmate = null;
        try {
            showPanel(wx);
            RecyclerView records = recordAfterTheInterrupt(wx, classJson);
            assertEquals("正确率50.00%", LiveClass.text(records.getChildAt(0).findViewById(R.id.tv_collect_rate)));

            // 小明 enters, and the result is announced again: 1 of the 3 in the room
            classmate = LiveClass.join(classJson, 1001);
            ClassServer.enterStage(classJson, LiveClass.stage("中断答题结果公示"), 0);
            AppHost.waitLive(() -> wx.isCurrentStage("中断答题结果公示"));
            AppHost.waitLive(() -> !wx.isCurrentStage("中断答题结果公示")
                    || "正确率33.33%".equals(LiveClass.text(records.getChildAt(0).findViewById(R.id.tv_collect_rate))));
            assertEquals("正确率33.33%", LiveClass.text(records.getChildAt(0).findViewById(R.id.tv_collect_rate)));
        } finally {
            if (classmate != null) {
                classmate.close();
            }
            LiveClass.leave(controller);
        }
    }

    /**
     * Runs the lesson through its interrupt, which the classmates answer 23 × 4 (小红 right, 小刚 wrong), and its break,
     * until the video goes on and the panel's record holds the exercise.
     */
    private static RecyclerView recordAfterTheInterrupt(WangXiaoActivity wx, String classJson) throws Exception {
        ClassServer.enterStage(classJson, LiveClass.stage("视频授课"), 0);
        AppHost.waitLive(() -> wx.isCurrentStage("视频授课"));
        ClassServer.enterStage(classJson, LiveClass.stage("中断答题中"), 0);
        AppHost.waitLive(() -> wx.isCurrentStage("中断答题中") && wx.getRoomData().getUser(1002).finished_exercises_count > 0
                && wx.getRoomData().getUser(1003).finished_exercises_count > 0);
        ClassServer.enterStage(classJson, LiveClass.stage("中断答题结果公示"), 0);
        AppHost.waitLive(() -> wx.isCurrentStage("中断答题结果公示"));
        ClassServer.enterStage(classJson, LiveClass.stage("课间休息"), 3500);
        RecyclerView records = wx.findViewById(R.id.questions_classmates_frame).findViewById(R.id.rv_answer_record);
        AppHost.waitLive(() -> wx.isCurrentStage("视频授课") && records.getChildCount() == 1);
        return records;
    }

    /** The fullscreen button of the control bar: a school's instructor goes to the landscape layout with the panel. */
    private static void showPanel(WangXiaoActivity wx) {
        wx.findViewById(R.id.control_bar_full).findViewById(R.id.video_fullscreen).performClick();
        AppHost.idle();
        assertEquals(WangXiaoActivity.MODE_LANDSCRAPE, wx.getScreenMode());
    }

    /** The class members of the panel, in its order: name, phone, online or not. */
    private static List<String> members(RecyclerView list) {
        List<String> members = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View member = list.getChildAt(i);
            members.add(LiveClass.text(member.findViewById(R.id.tv_name)) + " " + LiveClass.text(member.findViewById(R.id.tv_phone_num))
                    + " " + LiveClass.text(member.findViewById(R.id.tv_state)));
        }
        return members;
    }

    private static List<String> titles(SlidingTabLayout tabs) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(LiveClass.text(tabs.getTitleView(i)));
        }
        return titles;
    }

    /** The students of the points tab, in its order, with their scores. */
    private static List<String> students(View points) {
        ViewGroup grid = points.findViewById(R.id.tab_point_grid);
        List<String> students = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View user = grid.getChildAt(i);
            students.add(LiveClass.text(user.findViewById(R.id.tab_point_user_name)) + " "
                    + LiveClass.text(user.findViewById(R.id.tab_point_user_score)));
        }
        return students;
    }

    private static android.support.v4.app.Fragment pageFragment(WangXiaoActivity wx, int position) {
        ViewPager pager = wx.findViewById(R.id.tab_vp);
        return ((PageAdapter) pager.getAdapter()).getFragment(position);
    }
}
