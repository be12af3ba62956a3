package com.jalrorix.wangxiao;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrorix.stubserver.ClassServer;
import com.jalrorix.tv.AppHost;
import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.util.guide.GuideHelper;
import com.jalrorix.wangxiao.view.JumpingSizeSpan;
import com.valletix.wangxiao_plugin.InteruptFragment;
import com.valletix.wangxiao_plugin.view.MathView;
import com.valletix.wangxiao_plugin.view.TextInputView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The old interrupt quiz (InteruptFragment, picked by useWxOldVersion): the quiz shows the stage's
 * exercises one by one with both groups' panels, takes the remote's answers (number keys, the arrows and OK for the
 * keypads' Next), hands each to the class, which submits it to the class server, and when all are answered lists
 * who finished in each group as the server reports it, with the stage's countdown jumping in its last seconds.
 * Covered types: a text choice, a number fill-in (MathView), a text sort, a letter fill-in and a picture sort; the
 * lesson's reading is scored on the phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class InterruptQuizOldTest {

    @BeforeClass
    public static void server() {
        AppHost.server();
    }

    @Test
    public void theOldQuizTakesTheRemotesAnswersAndListsWhoFinished() throws Exception {
        String classJson = LiveClass.classJson(LiveClass.late("视频授课", 0));
        ActivityController<WangXiaoActivity> controller = LiveClass.open(LiveClass.oldVersion(LiveClass.route(classJson)));
        WangXiaoActivity wx = controller.get();
        try {
            controller.windowFocusChanged(true);
            AppHost.waitLive(GuideHelper::isShowing);
            // the teacher moves on to the quiz: the entry guide goes, so the remote's keys reach the quiz
            Fragment quiz = toTheQuiz(classJson, wx);
            assertFalse(GuideHelper.isShowing());
            assertTrue(quiz instanceof InteruptFragment);

            // 23 × 4: the number key 2 picks 92, marked right
            AppHost.waitLive(() -> shown(quiz, R.id.choice2));
            assertEquals("第1题 共6题", LiveClass.text(view(quiz, R.id.interupt_title)));
            assertEquals("猎豹队", LiveClass.text(view(quiz, R.id.group1_title)));
            assertEquals("雄鹰队", LiveClass.text(view(quiz, R.id.group2_title)));
            View mark = view(quiz, R.id.choice2_result);
            LiveClass.press(wx, KeyEvent.KEYCODE_2);
            assertEquals(R.drawable.wx_exercise_right, resource(mark));

            // 15 × 6 = [ ]: number keys type on the keypad, Down and OK press its Next
            keepTheStage(classJson);
            AppHost.waitLive(() -> shown(quiz, R.id.question_math_input));
            assertEquals("第2题 共6题", LiveClass.text(view(quiz, R.id.interupt_title)));
            View typed = view(quiz, R.id.input_result);
            LiveClass.press(wx, KeyEvent.KEYCODE_9);
            LiveClass.press(wx, KeyEvent.KEYCODE_0);
            assertEquals("15 × 6 = [90]", ((MathView) view(quiz, R.id.question_math_input)).getInputText());
            LiveClass.remote(wx, KeyEvent.KEYCODE_DPAD_DOWN);
            LiveClass.remote(wx, KeyEvent.KEYCODE_DPAD_CENTER);
            assertEquals(R.drawable.wx_exercise_right, resource(typed));

            // the sort: keys 1 2 3 put 2×8, 3×9, 4×7 in the slots in turn
            keepTheStage(classJson);
            AppHost.waitLive(() -> shown(quiz, R.id.sort_next));
            View sorted = view(quiz, R.id.sort_result);
            LiveClass.press(wx, KeyEvent.KEYCODE_1);
            LiveClass.press(wx, KeyEvent.KEYCODE_2);
            LiveClass.press(wx, KeyEvent.KEYCODE_3);
            LiveClass.remote(wx, KeyEvent.KEYCODE_DPAD_DOWN);
            LiveClass.remote(wx, KeyEvent.KEYCODE_DPAD_CENTER);
            assertEquals(R.drawable.wx_exercise_right, resource(sorted));

            // letters: this quiz gives its keyboard no focus, so taps type c, a, t into "This is a [ ]."; Next hands it in
            keepTheStage(classJson);
            AppHost.waitLive(() -> shown(quiz, R.id.key_c));
            for (int key : new int[]{R.id.key_c, R.id.key_a, R.id.key_t}) {
                view(quiz, key).performClick();
            }
            assertEquals("This is a [cat]. \n", ((TextInputView) view(quiz, R.id.question_text_input)).getInputText());
            view(quiz, R.id.input_next).performClick();
            AppHost.idle();

            // the pictures come middle, big, small: keys 3 1 2 put them small to big
            keepTheStage(classJson);
            AppHost.waitLive(() -> shown(quiz, R.id.sort_content3));
            LiveClass.press(wx, KeyEvent.KEYCODE_3);
            LiveClass.press(wx, KeyEvent.KEYCODE_1);
            LiveClass.press(wx, KeyEvent.KEYCODE_2);
            LiveClass.moveTo(wx, view(quiz, R.id.sort_next));
            LiveClass.remote(wx, KeyEvent.KEYCODE_DPAD_CENTER);

            // the reading is scored off the TV, which has no scoring engine: the phone page hands its score in, and
            // the server scored all six right
            Room.User me = wx.getRoomData().getUser(wx.welcome.id);
            AppHost.waitLive(() -> me.finished_exercises_count == 5);
            LiveClass.phoneReads(classJson, 9106, 85);
            AppHost.waitLive(() -> shown(quiz, R.id.list_group_my));
            assertEquals("你的作答速度很快！请等待所有\n同学作答完毕后计算团队总分！", LiveClass.text(view(quiz, R.id.text2)));
            AppHost.waitLive(() -> me.finished_exercises_count == 6);
            assertEquals(6, me.correct_exercises_count);
            assertEquals(60, me.current_score);

            // the stage runs into its last five seconds: the countdown's digit jumps, and the classmates finish
            ClassServer.enterStage(classJson, LiveClass.stage(WangXiaoActivity.STAGE_INTERUPT),
                    (LiveClass.late("中断答题结果公示", 0) - LiveClass.late(WangXiaoActivity.STAGE_INTERUPT, 0) - 5) * 1000L);
            TextView timer = (TextView) view(quiz, R.id.interupt_timer);
            AppHost.waitLive(() -> timer.getText().toString().matches("00:0[1-5]"));
            assertEquals(1, ((Spanned) timer.getText()).getSpans(0, timer.length(), JumpingSizeSpan.class).length);
            // each group lists who finished, as the server reports it: 小刚 and 小红 got some right
            RecyclerView mine = (RecyclerView) view(quiz, R.id.list_group_my);
            RecyclerView theirs = (RecyclerView) view(quiz, R.id.list_group_else);
            AppHost.waitLive(() -> mine.getChildCount() == 2 && theirs.getChildCount() == 1);
            View myRow = row(mine, "小明");
            assertTrue(text(myRow, R.id.tv_time).matches("\\d+\\.\\ds"));
            assertEquals(R.drawable.wx_group_right, resource(myRow.findViewById(R.id.iv_correct)));
            assertEquals("8.4s", text(row(mine, "小刚"), R.id.tv_time));
            assertEquals(R.drawable.wx_group_right_wrong, resource(row(mine, "小刚").findViewById(R.id.iv_correct)));
            assertEquals("10.5s", text(row(theirs, "小红"), R.id.tv_time));
            assertEquals(R.drawable.wx_group_right_wrong, resource(row(theirs, "小红").findViewById(R.id.iv_correct)));
            // the panels count who finished; 小丽, placed in 雄鹰队 but absent, hasn't
            assertEquals("已完成：2/2人", LiveClass.text(view(quiz, R.id.group1_number)));
            assertEquals("已完成：1/2人", LiveClass.text(view(quiz, R.id.group2_number)));
        } finally {
            LiveClass.leave(controller);
        }
    }

    /** The teacher moves the class to the quiz stage; returns the quiz once it shows. */
    private static Fragment toTheQuiz(String classJson, WangXiaoActivity wx) throws Exception {
        keepTheStage(classJson);
        AppHost.waitLive(() -> LiveClass.showing(wx, WangXiaoActivity.STAGE_INTERUPT) != null);
        return LiveClass.showing(wx, WangXiaoActivity.STAGE_INTERUPT);
    }

    /** The quiz stage starts again, so that it lasts for the next step. */
    private static void keepTheStage(String classJson) throws IOException {
        ClassServer.enterStage(classJson, LiveClass.stage(WangXiaoActivity.STAGE_INTERUPT), 0);
    }

    private static View view(Fragment quiz, int id) {
        return quiz.getView().findViewById(id);
    }

    private static boolean shown(Fragment quiz, int id) {
        View view = view(quiz, id);
        return view != null && view.isShown();
    }

    private static int resource(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** The row of the result list that names this student. */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.tv_name))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row of " + name);
    }

    private static String text(View row, int id) {
        return LiveClass.text(row.findViewById(id));
    }
}
