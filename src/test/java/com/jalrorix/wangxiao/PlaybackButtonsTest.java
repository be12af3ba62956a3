package com.jalrorix.wangxiao;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.TextView;

import com.jalrorix.stubserver.ClassServer;
import com.jalrorix.tv.AppHost;
import com.jalrorix.wangxiao.bean.Schedule;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A playback's stage buttons: they show with the control bar, with their states, and drive the
 * lesson: play/pause pauses it into its 暂停中 stage and goes on from there, forward seeks 30 s.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackButtonsTest {

    @BeforeClass
    public static void server() {
        AppHost.server();
    }

    @Test
    public void theStageButtonsShowWithTheControlBarPauseGoOnAndSeek() throws Exception {
        String classJson = LiveClass.classJsonWithPause(LiveClass.late("视频授课", 0));
        ActivityController<WangXiaoActivity> controller = LiveClass.open(LiveClass.playback(LiveClass.route(classJson)));
        WangXiaoActivity wx = controller.get();
        View buttons = wx.findViewById(R.id.stage_control_layout);
        View play = wx.findViewById(R.id.stage_play_btn);
        View back = wx.findViewById(R.id.stage_fr_btn);
        View forward = wx.findViewById(R.id.stage_ff_btn);
        int video = LiveClass.stage("视频授课");
        try {
            LiveClass.turnToLandscape(controller);
            AppHost.waitLive(() -> wx.isCurrentStage(WangXiaoActivity.STAGE_VIDEO) && videoShown(wx));
            LiveClass.closeGuide(wx);

            // the video stage shows the control bar, and with it the stage buttons, at the fullscreen's right edge
            assertEquals(View.VISIBLE, buttons.getVisibility());
            assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, ((ConstraintLayout.LayoutParams) buttons.getLayoutParams()).rightToRight);
            assertTrue(play.isEnabled());
            assertTrue(play.isFocused());
            // the seeks are enabled once the video plays
            LiveClass.surfaceAvailable((ExoVideoFragment) wx.getSupportFragmentManager().findFragmentById(R.id.video_frame));
            AppHost.waitLive(() -> forward.isEnabled() && back.isEnabled());

            // play/pause: the class server pauses the lesson into its 暂停中 stage, before the video stage's end
            Schedule.Stage playing = wx.getCurrentStage();
            touch(play);
            AppHost.waitLive(() -> wx.isCurrentStage(WangXiaoActivity.STAGE_PAUSE) && !forward.isEnabled());
            assertTrue(wx.getCurrentStage().start_at < playing.start_at + playing.max_duration);
            assertFalse(back.isEnabled());
            assertTrue(play.isEnabled());

            // play/pause again goes on with the stage after the pause
            touch(play);
            AppHost.waitLive(() -> wx.isCurrentStage(WangXiaoActivity.STAGE_INTERUPT));
            assertEquals("[{\"stage_index\":" + (video + 2) + ",\"passed_time\":0}]", LiveClass.sentData(classJson, "enter_stage").toString());

            // the teacher moves back to the video: forward seeks 30 s, past this short stage's end, to the next stage
            ClassServer.enterStage(classJson, video, 0);
            AppHost.waitLive(() -> wx.isCurrentStage(WangXiaoActivity.STAGE_VIDEO) && forward.isEnabled());
            touch(forward);
            assertEquals("+30S", ((TextView) wx.findViewById(R.id.stage_tips)).getText().toString());
            AppHost.waitLive(() -> LiveClass.sent(classJson, "enter_stage") == 2);
            assertEquals("{\"stage_index\":" + (video + 1) + ",\"passed_time\":0}", LiveClass.sentData(classJson, "enter_stage").get(1).toString());
        } finally {
            LiveClass.leave(controller);
        }
    }

    private static boolean videoShown(WangXiaoActivity wx) {
        return wx.getSupportFragmentManager().findFragmentById(R.id.video_frame) instanceof ExoVideoFragment
                && wx.getSupportFragmentManager().findFragmentById(R.id.video_frame).getView() != null;
    }

    /** A touch on a stage button: it must be on screen and enabled. */
    private static void touch(View button) {
        assertTrue(button.isShown());
        assertTrue(button.isEnabled());
        button.performClick();
        AppHost.idle();
    }
}
