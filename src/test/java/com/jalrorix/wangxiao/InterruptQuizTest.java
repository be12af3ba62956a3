package com.jalrorix.wangxiao;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jalrorix.stubserver.ClassServer;
import com.jalrorix.tv.AppHost;
import com.jalrorix.tv.ShadowTvResources;
import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.util.guide.GuideHelper;
import com.jalrorix.wangxiao.view.JumpingSizeSpan;
import com.valletix.wangxiao_base.HeadGridView;
import com.valletix.wangxiao_plugin.InteruptFragmentNew;
import com.valletix.wangxiao_plugin.view.MathView;
import com.valletix.wangxiao_plugin.view.TextInputView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The answering stage's quiz, new version (the one the TV class shows). The remote answers each
 * kind of exercise the stage gives, the class server scores the answers, and the quiz closes with the groups'
 * results when the server says I have finished.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land", shadows = ShadowTvResources.class)
public class InterruptQuizTest {

    @BeforeClass
    public static void server() {
        AppHost.server();
    }

    @Test
    public void theRemoteAnswersEachKindOfExerciseAndTheServersResultsCloseTheQuiz() throws Exception {
        // this lesson's readings are read aloud on a phone: the TV shows the QR code of the class json's scan_url
        String classJson = LiveClass.classJsonWithScan(LiveClass.late("中断答题中", 0));
        ActivityController<WangXiaoActivity> controller = LiveClass.enter(classJson);
        WangXiaoActivity wx = controller.get();
        try {
            controller.windowFocusChanged(true);
            AppHost.waitLive(() -> LiveClass.showing(wx, "中断答题中") != null);
            Fragment quiz = LiveClass.showing(wx, "中断答题中");
            assertTrue(quiz instanceof InteruptFragmentNew);
            // a whole answering stage from here on
            ClassServer.enterStage(classJson, LiveClass.stage("中断答题中"), 0);

            // choice: the first option has the focus, key 2 picks 92 for 23 × 4
            View choice = shown(quiz, R.id.choice1);
            assertEquals("第1题 共6题", LiveClass.text(quiz.getView().findViewById(R.id.interupt_title)));
            assertTrue(choice.isFocused());
            LiveClass.remote(wx, KeyEvent.KEYCODE_2);

            // maths: the number keys type 90 into 15 × 6 = [ ], the arrows lead to Next, OK hands it in
            shown(quiz, R.id.key_0);
            LiveClass.remote(wx, KeyEvent.KEYCODE_9);
            LiveClass.remote(wx, KeyEvent.KEYCODE_0);
            assertEquals("15 × 6 = [90]", ((MathView) quiz.getView().findViewById(R.id.question_math_input)).getInputText());
            LiveClass.moveTo(wx, quiz.getView().findViewById(R.id.input_next));
            LiveClass.remote(wx, KeyEvent.KEYCODE_DPAD_CENTER);

            // text sorting: keys 1 2 3 put 2×8, 3×9, 4×7 into the slots in that order
            shown(quiz, R.id.sort_choice3);
            LiveClass.remote(wx, KeyEvent.KEYCODE_1);
            LiveClass.remote(wx, KeyEvent.KEYCODE_2);
            LiveClass.remote(wx, KeyEvent.KEYCODE_3);
            LiveClass.moveTo(wx, quiz.getView().findViewById(R.id.sort_next));
            LiveClass.remote(wx, KeyEvent.KEYCODE_DPAD_CENTER);

            // letters: the keyboard starts on o; the arrows and OK type c, a, t into "This is a [ ]."
            assertTrue(shown(quiz, R.id.key_o).isFocused());
            for (int key : new int[]{R.id.key_c, R.id.key_a, R.id.key_t}) {
                LiveClass.moveTo(wx, quiz.getView().findViewById(key));
                LiveClass.remote(wx, KeyEvent.KEYCODE_DPAD_CENTER);
            }
            TextInputView letters = quiz.getView().findViewById(R.id.question_text_input);
            assertTrue(letters.isShown());
            assertEquals("This is a [cat]. \n", letters.getInputText());
            LiveClass.moveTo(wx, quiz.getView().findViewById(R.id.input_next));
            LiveClass.remote(wx, KeyEvent.KEYCODE_DPAD_CENTER);

            // picture sorting: the pictures come middle, big, small; keys 3 1 2 put them small to big
            shown(quiz, R.id.sort_content3);
            LiveClass.remote(wx, KeyEvent.KEYCODE_3);
            LiveClass.remote(wx, KeyEvent.KEYCODE_1);
            LiveClass.remote(wx, KeyEvent.KEYCODE_2);
            LiveClass.moveTo(wx, quiz.getView().findViewById(R.id.sort_next));
            LiveClass.remote(wx, KeyEvent.KEYCODE_DPAD_CENTER);

            // reading: the text to read and the QR code for the phone; the server has scored the other five right
            shown(quiz, R.id.iv_qr_code);
            assertEquals("Good morning, Miss Li!", LiveClass.text(quiz.getView().findViewById(R.id.question_attach_text)));
            AppHost.waitLive(() -> me(wx).finished_exercises_count == 5);
            assertEquals(Arrays.asList(1L, 1L, 1L, 1L, 1L, -1L), me(wx).exercises_results);
            // the guide points at the replay button; the remote's next key closes it
            AppHost.waitLive(GuideHelper::isShowing);
            LiveClass.remote(wx, KeyEvent.KEYCODE_DPAD_CENTER);
            assertFalse(GuideHelper.isShowing());
            assertNull("no result before the server says I have finished", quiz.getView().findViewById(R.id.tv_result));

            // the phone hands in the reading's score: the server's finished_exercise closes the quiz with my result
            LiveClass.phoneReads(classJson, 9106, 85);
            TextView result = (TextView) shown(quiz, R.id.tv_result);
            assertEquals("回答正确", result.getText().toString());
            assertEquals(Arrays.asList(1L, 1L, 1L, 1L, 1L, 1L), me(wx).exercises_results);
            assertEquals(60, me(wx).current_score);
            assertTrue(LiveClass.text(quiz.getView().findViewById(R.id.tv_time)).matches("耗时: \\d+\\.\\ds"));
            assertEquals("猎豹队", LiveClass.text(quiz.getView().findViewById(R.id.tv_group_name_left)));
            assertEquals("雄鹰队", LiveClass.text(quiz.getView().findViewById(R.id.tv_group_name_right)));

            // the classmates finish at the speed of lesson.json: their names and times join the groups' lists
            RecyclerView mine = quiz.getView().findViewById(R.id.list_group_my);
            RecyclerView others = quiz.getView().findViewById(R.id.list_group_else);
            AppHost.waitLive(() -> rows(mine).size() == 2 && rows(others).size() == 1);
            List<String> myGroup = rows(mine);
            Collections.sort(myGroup);
            assertEquals("[小刚 8.4s, 小明 " + LiveClass.text(quiz.getView().findViewById(R.id.tv_time)).substring(4) + "]",
                    myGroup.toString());
            assertEquals("[小红 10.5s]", rows(others).toString());
            // beside the exercise, both groups' heads, each marked once it has finished
            HeadGridView group1 = quiz.getView().findViewById(R.id.wx_interrupt_group1);
            HeadGridView group2 = quiz.getView().findViewById(R.id.wx_interrupt_group2);
            assertTrue(group1.isShown() && group2.isShown());
            assertTrue(group1.getLeft() >= quiz.getView().findViewById(R.id.exercise_frame_bg).getRight());
            assertEquals("小明, 小刚", "[finished, finished]", marks(wx, group1));
            assertEquals("小红, and 小丽 who is not in the class", "[finished, waiting]", marks(wx, group2));

            // the stage's last seconds jump on the timer
            TextView timer = quiz.getView().findViewById(R.id.interupt_timer);
            AppHost.waitLive(() -> timer.getText().toString().startsWith("00:0") && timer.getText() instanceof Spanned);
            assertEquals(1, ((Spanned) timer.getText()).getSpans(0, timer.length(), JumpingSizeSpan.class).length);
        } finally {
            LiveClass.leave(controller);
        }
    }

    /**
     * The stage moves on while an answer's mark is still scaling in: the quiz leaves the class, and the end of the
     * mark's animation must not lay out the next exercise in a fragment without its activity.
     */
    @Test
    public void theStageMovingOnWhileAnAnswersMarkScalesInEndsTheQuiz() throws Exception {
        String classJson = LiveClass.classJson(LiveClass.late("中断答题中", 0));
        ActivityController<WangXiaoActivity> controller = LiveClass.enter(classJson);
        WangXiaoActivity wx = controller.get();
        try {
            AppHost.waitLive(() -> LiveClass.showing(wx, "中断答题中") != null);
            Fragment quiz = LiveClass.showing(wx, "中断答题中");
            shown(quiz, R.id.choice2);
            // animations run with the clock, slowed as by a TV's animator duration scale of 10x: the mark takes 3 s
            ShadowChoreographer.setPaused(true);
            ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale",
                    ReflectionHelpers.ClassParameter.from(float.class, 10f));
            LiveClass.press(wx, KeyEvent.KEYCODE_2);
            View mark = quiz.getView().findViewById(R.id.choice2_result);
            assertTrue(mark.isShown());

            // the teacher moves the class on to the break: the quiz leaves it while the mark scales in
            ClassServer.enterStage(classJson, LiveClass.stage("课间休息"), 0);
            AppHost.waitLive(() -> quiz.getActivity() == null);
            assertTrue("the mark is still scaling in", mark.getScaleX() < 1f);
            // the mark's animation ends in the quiz that has left; the class goes on with the break
            AppHost.waitLive(() -> mark.getScaleX() == 1f);
            AppHost.idle();
            assertTrue(wx.isCurrentStage("课间休息"));
            assertNull(LiveClass.showing(wx, "中断答题中"));
        } finally {
            ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale",
                    ReflectionHelpers.ClassParameter.from(float.class, 1f));
            LiveClass.leave(controller);
        }
    }

    private static Room.User me(WangXiaoActivity wx) {
        return wx.getRoomData().getUser(wx.welcome.id);
    }

    /** Waits until the quiz shows the view of this id, and gives it. */
    private static View shown(Fragment quiz, int id) throws Exception {
        AppHost.waitLive(() -> quiz.getView().findViewById(id) != null && quiz.getView().findViewById(id).isShown());
        return quiz.getView().findViewById(id);
    }

    /** The heads of a group's grid in order: "finished" where its mark is no longer the plain frame. */
    private static String marks(WangXiaoActivity wx, HeadGridView grid) {
        Bitmap frame = ((BitmapDrawable) wx.getResources().getDrawable(R.drawable.wx_fenzu_header_stroke)).getBitmap();
        List<String> marks = new ArrayList<>();
        for (Drawable cover : (Drawable[]) ReflectionHelpers.getField(grid, "itemCovers")) {
            if (cover != null) {
                marks.add(((BitmapDrawable) cover).getBitmap().sameAs(frame) ? "waiting" : "finished");
            }
        }
        return marks.toString();
    }

    /** A result list's rows: name and time. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(LiveClass.text(row.findViewById(R.id.tv_name)) + " " + LiveClass.text(row.findViewById(R.id.tv_time)));
        }
        return rows;
    }
}
