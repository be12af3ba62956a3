package com.jalrorix.wangxiao;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrorix.commonlib.activity.VideoPlayerActivity;
import com.jalrorix.stubserver.ClassServer;
import com.jalrorix.tv.AppHost;
import com.valletix.wangxiao_plugin.ExerciseReviewFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web page's verify and review screens: checking a lesson's exercises before class, reviewing it after. */
@RunWith(RobolectricTestRunner.class)
public class VerifyAndReviewTest {

    @BeforeClass
    public static void server() {
        AppHost.server();
    }

    @Test
    public void aTeacherChecksTheLessonsExercisesOneAfterAnother() throws Exception {
        int checked = ClassServer.verifyChecks().size();
        Intent route = LiveClass.pageCommand("{\"command\":\"verify_exercise\",\"exercise_info_url\":\""
                + AppHost.server() + "/api/class/verify_exercise\"}");
        ActivityController<VerifyExerciseActivity> controller = Robolectric.buildActivity(VerifyExerciseActivity.class, route).setup();
        VerifyExerciseActivity verify = controller.get();
        try {
            AppHost.waitLive(() -> "第1题/共6题（第1个中断）".equals(text(verify, R.id.all_index)));

            // pass and fail go to the exercise's check links; each moves on to the next exercise
            click(verify, R.id.pass);
            AppHost.waitLive(() -> "第2题/共6题（第1个中断）".equals(text(verify, R.id.all_index)));
            click(verify, R.id.not_pass);
            AppHost.waitLive(() -> "第3题/共6题（第1个中断）".equals(text(verify, R.id.all_index)));
            JsonArray checks = ClassServer.verifyChecks();
            assertEquals(checked + 2, checks.size());
            assertEquals(check(9101, "pass"), checks.get(checked));
            assertEquals(check(9102, "fail"), checks.get(checked + 1));

            // the analysis of the shown exercise
            click(verify, R.id.analysis);
            Dialog analysis = dialog("2×8=16，3×9=27，4×7=28。");
            ok(analysis);
            assertFalse(analysis.isShowing());

            // after the last exercise the interrupt's summary; the lesson has no other interrupt, so OK ends the check
            for (int next = 4; next <= 6; next++) {
                String shows = "第" + next + "题/共6题（第1个中断）";
                click(verify, R.id.pass);
                AppHost.waitLive(() -> shows.equals(text(verify, R.id.all_index)));
            }
            click(verify, R.id.pass);
            Dialog summary = dialog(null);
            String message = ((TextView) summary.findViewById(R.id.dialog_util_message)).getText().toString();
            assertTrue(message, message.startsWith("PPT页面：4页\n设定时间：12秒\n实际用时："));
            assertEquals(check(9106, "pass"), ClassServer.verifyChecks().get(checked + 5));
            ok(summary);
            assertEquals("后面没有了", ShadowToast.getTextOfLatestToast());
            assertTrue(verify.isFinishing());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aStudentWhoMissedTheInterruptDoesItInTheReview() throws Exception {
        // the student came after the interrupt, which the classmates had answered
        String classJson = LiveClass.classJson(LiveClass.late("中断答题结果公示", 0));
        LiveClass.join(classJson, LiveClass.user("学生")).closeBlocking();
        // readings are scored on a phone: the TV has no scoring engine (BaseActivity.initEngine), and a review has no
        // phone, so this lesson has none
        ClassServer.leaveOut(classJson, "朗读题");
        String reviewUrl = new JsonParser().parse(classJson).getAsJsonObject().getAsJsonObject("http_urls")
                .get("exercises_review").getAsString();
        Intent route = LiveClass.pageCommand("{\"command\":\"exercise_review\",\"exercises_review\":\"" + reviewUrl + "\"}");
        ActivityController<ReviewActivity> controller = Robolectric.buildActivity(ReviewActivity.class, route).setup();
        ReviewActivity review = controller.get();
        try {
            // the interrupt again, beside how each group answered it: one of the two in each group was (partly) right
            AppHost.waitLive(() -> "正确：1/2人".equals(text(review, R.id.group1_number)));
            assertEquals("猎豹队", text(review, R.id.group1_title));
            assertEquals("正确：1/2人", text(review, R.id.group2_number));

            // the right choice, then the sum, the order, the word and the pictures' order left empty
            AppHost.waitLive(() -> shown(review, R.id.choice2));
            review.findViewById(R.id.choice2).performClick();
            for (int next : new int[]{R.id.input_next, R.id.sort_next, R.id.input_next, R.id.sort_next}) {
                AppHost.waitLive(() -> shown(review, next));
                review.findViewById(next).performClick();
            }

            // the answers are scored, then the exercise list shows them: the first exercise is now right (green)
            AppHost.waitLive(() -> review.getSupportFragmentManager().findFragmentById(R.id.review_frame) instanceof ExerciseReviewFragment
                    && shown(review, R.id.index_scroll_view));
            RecyclerView index = review.findViewById(R.id.index_scroll_view);
            AppHost.waitLive(() -> index.getChildCount() == 5);
            assertEquals(R.drawable.wx_image_index_green, shadowOf(index.getChildAt(0).findViewById(R.id.text).getBackground()).getCreatedFromResId());
            assertEquals(R.drawable.wx_image_index_red, shadowOf(index.getChildAt(2).findViewById(R.id.text).getBackground()).getCreatedFromResId());
            JsonArray exercises = LiveClass.link(classJson, "exercises_review").getAsJsonArray("exercises");
            assertEquals("92", exercises.get(0).getAsJsonObject().get("my_answer").getAsString());
            assertTrue(exercises.get(0).getAsJsonObject().get("correct").getAsBoolean());
            assertEquals("[-1,-1,-1]", exercises.get(2).getAsJsonObject().get("my_answer").getAsString());
            assertFalse(exercises.get(2).getAsJsonObject().get("correct").getAsBoolean());

            // the fourth exercise's analysis is a video: its touch opens the player with the video's url
            index.getChildAt(3).findViewById(R.id.text).performClick();
            AppHost.waitLive(() -> shown(review, R.id.video_play_img));
            review.findViewById(R.id.video_play_img).performClick();
            ShadowActivity.IntentForResult player = shadowOf(review).getNextStartedActivityForResult();
            assertEquals(VideoPlayerActivity.class.getName(), player.intent.getComponent().getClassName());
            assertEquals(exercises.get(3).getAsJsonObject().getAsJsonObject("content").getAsJsonObject("analyse").get("video_url").getAsString(),
                    player.intent.getStringExtra("video_uri"));
        } finally {
            controller.pause().stop().destroy();
        }
    }

    private static String text(android.app.Activity activity, int id) {
        View view = activity.findViewById(id);
        return view == null ? null : LiveClass.text(view);
    }

    private static boolean shown(android.app.Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /** A click on the verify screen's button; its buttons take one click a second. */
    private static void click(android.app.Activity activity, int id) throws InterruptedException {
        Thread.sleep(1100);
        activity.findViewById(id).performClick();
        AppHost.idle();
    }

    /** Waits for the screen's dialog (with this message, when given). */
    private static Dialog dialog(String message) throws Exception {
        AppHost.waitLive(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView tip = d == null || !d.isShowing() ? null : d.findViewById(R.id.dialog_util_message);
            return tip != null && (message == null || message.equals(tip.getText().toString()));
        });
        return ShadowDialog.getLatestDialog();
    }

    /** The dialog's one button (确定). */
    private static void ok(Dialog dialog) {
        ViewGroup row = dialog.findViewById(R.id.dialog_util_row1);
        assertEquals("确定", ((TextView) row.getChildAt(0)).getText().toString());
        row.getChildAt(0).performClick();
        AppHost.idle();
    }

    private static JsonObject check(int exerciseId, String result) {
        JsonObject check = new JsonObject();
        check.addProperty("exercise_id", exerciseId);
        check.addProperty("result", result);
        return check;
    }
}
