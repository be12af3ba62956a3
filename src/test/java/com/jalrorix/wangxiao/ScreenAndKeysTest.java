/*
 * Robolectric tests that open a live class through the LiveClass helpers, turn it to landscape and
 * then drive it only with key events, checking the views, the messages the class server received
 * and the student's score there. Each test enters its own class and leaves it in a finally block.
 * The guide is closed before any key is pressed. ScreenModes listens on the default EventBus for
 * announced screen modes, and attendance reads the attendance line from the class server's
 * class_score link.
 */
package com.jalrorix.wangxiao;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalrorix.tv.AppHost;
import com.jalrorix.wangxiao.event.ScreenChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Screen and keys: the TV class turns to the fullscreen layout, and the remote's keys drive it: OK shows and
 * hides the control bar, Right seeks (a long press further), number keys answer the shown exercise, and Back asks
 * before leaving the room.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenAndKeysTest {

    /**
     * Runs once before every test here, so the server the classes are fetched from is up before
     * any activity opens.
     */
    @BeforeClass
    public static void server() {
        AppHost.server();
    }

    @Test
    public void theRemoteDrivesTheFullscreenClassAndBackLeavesTheRoom() throws Exception {
        // Joins the lesson as if arriving right at the start of its 视频授课 stage, with no time yet
        // passed in it.
        String classJson = LiveClass.classJson(LiveClass.late("视频授课", 0));
        ActivityController<WangXiaoActivity> controller = LiveClass.enter(classJson);
        WangXiaoActivity wx = controller.get();
        // Registered before the turn to landscape so that mode change is caught. It is
        // unregistered in finally so the subscriber never outlives this test.
        ScreenModes modes = new ScreenModes();
        EventBus.getDefault().register(modes);
        try {
            // the TV class asks for landscape while the host is still upright: the portrait layout shows first
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, wx.getRequestedOrientation());
            assertEquals(WangXiaoActivity.MODE_PORTRAIT, wx.getScreenMode());
            LiveClass.turnToLandscape(controller);
            assertEquals(WangXiaoActivity.MODE_FULLSCREEN, wx.getScreenMode());
            // Exactly one mode is recorded: the portrait layout was set up before the subscriber
            // registered, and turning the host announced only the fullscreen mode.
            assertEquals(Collections.singletonList(WangXiaoActivity.MODE_FULLSCREEN), modes.seen);
            ConstraintLayout.LayoutParams content = (ConstraintLayout.LayoutParams) wx.findViewById(R.id.content_layout).getLayoutParams();
            // With no ratio and the bottom tied to the parent, the content is no longer held to a
            // fixed shape and stretches to the screen.
            assertNull("the content fills the screen", content.dimensionRatio);
            assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, content.bottomToBottom);
            assertTrue((wx.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

            AppHost.waitLive(() -> wx.isCurrentStage(WangXiaoActivity.STAGE_VIDEO));
            LiveClass.closeGuide(wx);
            View bar = wx.findViewById(R.id.control_bar_full);
            // The bar's starting state is read, not assumed, so the check holds whether or not the
            // stage opens with the bar shown; two presses must bring it back.
            boolean shown = bar.getVisibility() == View.VISIBLE;
            LiveClass.press(wx, KeyEvent.KEYCODE_DPAD_CENTER);
            assertNotEquals("OK toggles the control bar", shown, bar.getVisibility() == View.VISIBLE);
            LiveClass.press(wx, KeyEvent.KEYCODE_DPAD_CENTER);
            assertEquals(shown, bar.getVisibility() == View.VISIBLE);
            assertEquals("a live class shows no stage buttons with the bar", View.GONE,
                    wx.findViewById(R.id.stage_control_layout).getVisibility());

            // Right seeks 30 s, past the end of this short video stage: the lesson goes on at the next stage
            LiveClass.press(wx, KeyEvent.KEYCODE_DPAD_RIGHT);
            TextView tip = wx.findViewById(R.id.stage_tips);
            assertEquals("30S", tip.getText().toString());
            assertEquals(View.VISIBLE, tip.getVisibility());
            // The fragment is looked up by the stage's tag as well, because the stage can change
            // before its screen is attached.
            AppHost.waitLive(() -> wx.isCurrentStage(WangXiaoActivity.STAGE_INTERUPT)
                    && wx.getSupportFragmentManager().findFragmentByTag(WangXiaoActivity.STAGE_INTERUPT) != null);
            // A single message for the next stage with passed_time 0: a seek past the stage's end
            // starts the next stage from its beginning, not partway in.
            assertEquals("[{\"stage_index\":" + (LiveClass.stage("视频授课") + 1) + ",\"passed_time\":0}]",
                    LiveClass.sentData(classJson, "enter_stage").toString());

            // the number key 2 picks the second option of the shown choice exercise
            Fragment quiz = wx.getSupportFragmentManager().findFragmentByTag(WangXiaoActivity.STAGE_INTERUPT);
            // The quiz view and its options appear after the fragment does, so the test waits for
            // option 2 before pressing.
            AppHost.waitLive(() -> quiz.getView() != null && quiz.getView().findViewById(R.id.choice2) != null
                    && quiz.getView().findViewById(R.id.choice2).getVisibility() == View.VISIBLE);
            View mark = quiz.getView().findViewById(R.id.choice2_result);
            assertEquals(View.GONE, mark.getVisibility());
            // No wait follows the press: the result mark for option 2 must already show.
            LiveClass.press(wx, KeyEvent.KEYCODE_2);
            assertEquals(View.VISIBLE, mark.getVisibility());

            // Back asks first; leaving tells the server, which counts the student as having left
            assertEquals("全程在教室", attendance(classJson));
            LiveClass.press(wx, KeyEvent.KEYCODE_BACK);
            Dialog dialog = LiveClass.shownDialog(wx);
            assertEquals("温馨提示", ((TextView) dialog.findViewById(R.id.dialog_util_title)).getText().toString());
            assertEquals("当前正在上课中，退出将无法获得全勤学分，请不要退出教室哦！",
                    ((TextView) dialog.findViewById(R.id.dialog_util_message)).getText().toString());
            LiveClass.choose(dialog, "仍要退出");
            assertTrue(wx.isFinishing());
            // The score line changes only once the leave report has reached the server, so it is
            // polled after the activity is already finishing.
            AppHost.waitFor(() -> "中途离开过教室".equals(attendance(classJson)));
        } finally {
            EventBus.getDefault().unregister(modes);
            LiveClass.leave(controller);
        }
    }

    @Test
    public void backOnTheLeaveDialogClosesItAndBackAsksAgain() throws Exception {
        // Joins before the lesson starts, where the leave dialog carries a different warning from
        // the one shown during a lesson.
        String classJson = LiveClass.classJson(LiveClass.late("课程准备中", 0));
        ActivityController<WangXiaoActivity> controller = LiveClass.enter(classJson);
        WangXiaoActivity wx = controller.get();
        try {
            LiveClass.turnToLandscape(controller);
            AppHost.waitLive(() -> wx.isCurrentStage(WangXiaoActivity.STAGE_PREPARE));
            LiveClass.closeGuide(wx);

            LiveClass.press(wx, KeyEvent.KEYCODE_BACK);
            Dialog first = LiveClass.shownDialog(wx);
            assertEquals("课程即将开始，现在退出可能会迟到，建议再耐心等待下哦！",
                    ((TextView) first.findViewById(R.id.dialog_util_message)).getText().toString());
            // the second Back goes to the dialog on top and closes it without a choice
            LiveClass.press(first, KeyEvent.KEYCODE_BACK);
            AppHost.waitLive(() -> LiveClass.openDialog(wx) == null);

            LiveClass.press(wx, KeyEvent.KEYCODE_BACK);
            LiveClass.choose(LiveClass.shownDialog(wx), "留在教室");
            AppHost.waitLive(() -> LiveClass.openDialog(wx) == null);
            assertFalse(wx.isFinishing());

            // The third Back opens the dialog again and leaves it open: no choice made, the room
            // not left, the score untouched.
            LiveClass.press(wx, KeyEvent.KEYCODE_BACK);
            LiveClass.shownDialog(wx);
            assertFalse(wx.isFinishing());
            assertEquals("staying leaves the room alone", "全程在教室", attendance(classJson));
        } finally {
            LiveClass.leave(controller);
        }
    }

    @Test
    public void holdingRightSeeksFurtherAndLeftSeeksOnlyInPlayback() throws Exception {
        String classJson = LiveClass.classJson(LiveClass.late("视频授课", 0));
        ActivityController<WangXiaoActivity> controller = LiveClass.enter(classJson);
        WangXiaoActivity wx = controller.get();
        try {
            LiveClass.turnToLandscape(controller);
            AppHost.waitLive(() -> wx.isCurrentStage(WangXiaoActivity.STAGE_VIDEO));
            LiveClass.closeGuide(wx);
            TextView tip = wx.findViewById(R.id.stage_tips);

            // Left in a live class does nothing, so the seek tip stays hidden.
            LiveClass.press(wx, KeyEvent.KEYCODE_DPAD_LEFT);
            assertEquals("no seek back in a live class", View.GONE, tip.getVisibility());

            // the remote repeats a held key; each repeat at least 100 ms after the last adds 3 s
            long down = SystemClock.uptimeMillis();
            // The first down, repeat count 0, sets the seek to 30 s.
            wx.dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, 0));
            AppHost.idle();
            assertEquals("30S", tip.getText().toString());
            // Each repeat keeps the first down time and comes 150 ms after the last, more than the
            // 100 ms needed, so three repeats add 3 s each: 30 + 3 × 3 = 39 s.
            for (int repeat = 1; repeat <= 3; repeat++) {
                Thread.sleep(150);
                wx.dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, repeat));
                AppHost.idle();
            }
            assertEquals("39S", tip.getText().toString());
            assertTrue("nothing is sent while the key is held", LiveClass.sentData(classJson, "enter_stage").isEmpty());
            // Only the release sends the seek: one enter_stage, and 39 s still lands past this
            // short stage's end.
            wx.dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT, 0));
            AppHost.idle();

            AppHost.waitLive(() -> !LiveClass.sentData(classJson, "enter_stage").isEmpty());
            assertEquals("one seek on release, past this stage's end",
                    "[{\"stage_index\":" + (LiveClass.stage("视频授课") + 1) + ",\"passed_time\":0}]",
                    LiveClass.sentData(classJson, "enter_stage").toString());
        } finally {
            LiveClass.leave(controller);
        }
    }

    /** Records the screen modes the class announces. */
    public static class ScreenModes {
        /**
         * Modes in the order the events were posted.
         */
        final List<Integer> seen = new ArrayList<>();

        /**
         * With no thread mode given, EventBus calls this on the thread that posted the event.
         */
        @Subscribe
        public void onScreenChanged(ScreenChangedEvent event) {
            seen.add(event.screenMode);
        }
    }

    /** The attendance line of the student's class score on the class server. */
    private static String attendance(String classJson) throws Exception {
        // The first of the score details is taken as the attendance line; the test reads it both
        // before and after leaving.
        JsonObject score = LiveClass.link(classJson, "class_score");
        return score.getAsJsonArray("scoreDetails").get(0).getAsJsonObject().get("explain").getAsString();
    }
}
