package com.jalrorix.wangxiao;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrorix.commonlib.dialog.BaseNiceDialog;
import com.jalrorix.stubserver.ClassServer;
import com.jalrorix.tv.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The video lesson: the class plays its video from where the stage is in it, pauses it for the exercises
 * and goes on from the next video stage's place in it; its line can be changed.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoLessonTest {

    @BeforeClass
    public static void server() {
        AppHost.server();
    }

    @Test
    public void theVideoPlaysFromTheStagesPlaceInItPausesForTheExercisesAndGoesOnAtTheBreak() throws Exception {
        JsonObject lesson = LiveClass.lesson();
        String classJson = LiveClass.classJson(LiveClass.late("视频授课", 0));
        ActivityController<WangXiaoActivity> controller = LiveClass.enter(classJson);
        WangXiaoActivity wx = controller.get();
        try {
            AppHost.waitLive(() -> wx.getSupportFragmentManager().findFragmentById(R.id.video_frame) instanceof ExoVideoFragment
                    && wx.getSupportFragmentManager().findFragmentById(R.id.video_frame).getView() != null);
            ExoVideoFragment video = (ExoVideoFragment) wx.getSupportFragmentManager().findFragmentById(R.id.video_frame);
            assertEquals("the TV plays the video the page gave",
                    new JsonParser().parse(classJson).getAsJsonObject().get("video_url").getAsString(), video.getUrl());

            LiveClass.surfaceAvailable(video);
            AppHost.waitLive(() -> playing(wx));
            assertAtStagePlace(wx, video, startAt(lesson, "视频授课"));

            // the exercises: the video stops, waiting at the next video stage's place
            AppHost.waitLive(() -> "中断答题中".equals(wx.getCurrentStage().name) && !playing(wx));
            AppHost.waitLive(() -> video.getVideoCurrentPosition() == startAt(lesson, "课间休息") + 200);

            // the teacher moves the class on to the break, 1 s into it: the video goes on from there
            ClassServer.enterStage(classJson, LiveClass.stage("课间休息"), 1000);
            AppHost.waitLive(() -> "课间休息".equals(wx.getCurrentStage().name) && playing(wx));
            assertSame(video, wx.getSupportFragmentManager().findFragmentById(R.id.video_frame));
            assertAtStagePlace(wx, video, startAt(lesson, "课间休息"));
            TextView countdown = video.getView().findViewById(R.id.timer_text);
            AppHost.waitLive(() -> countdown.getVisibility() == View.VISIBLE && countdown.getText().toString().endsWith(" 后上课"));
        } finally {
            LiveClass.leave(controller);
        }
    }

    /**
     * Out of the TV's fullscreen the lesson tab changes the line: its dialog lists the lines the server gives, and the
     * line picked plays the stage's video again, from that line; through the app's cache, which reports the video
     * cached.
     */
    @Test
    public void theLessonTabChangesTheVideosLine() throws Exception {
        String classJson = LiveClass.classJson(LiveClass.late("视频授课", 0));
        ActivityController<WangXiaoActivity> controller = LiveClass.open(LiveClass.windowed(LiveClass.route(classJson)));
        WangXiaoActivity wx = controller.get();
        try {
            ClassServer.enterStage(classJson, LiveClass.stage("视频授课"), 0);
            AppHost.waitLive(() -> "视频授课".equals(wx.getCurrentStage().name) && video(wx) != null);
            VideoFragment before = video(wx);
            assertFalse(before.getUrl().contains("route="));

            wx.findViewById(R.id.wx_change_line).performClick();
            AppHost.waitLive(() -> lineDialog(wx) != null);
            Dialog lines = lineDialog(wx);
            RadioButton main = lines.findViewById(R.id.radio_button1);
            RadioButton backup = lines.findViewById(R.id.radio_button2);
            assertEquals("主线路", main.getText().toString());
            assertTrue("no line picked yet: the first", main.isChecked());
            assertEquals("备用线路", backup.getText().toString());
            backup.performClick();
            // the system's download off: the video comes through the app's cache
            CheckBox systemCache = lines.findViewById(R.id.check_box);
            assertTrue(systemCache.isChecked());
            systemCache.performClick();
            lines.findViewById(R.id.button1).performClick();

            AppHost.waitLive(() -> video(wx) != null && video(wx) != before);
            assertTrue(video(wx).getUrl(), video(wx).getUrl().contains("route=backup"));
            assertEquals("backup", ChangeLineHelper.getRoute(wx));
            // it plays; once the cache holds the whole video the class tells the server
            LiveClass.surfaceAvailable((ExoVideoFragment) video(wx));
            assertEquals(0, LiveClass.sent(classJson, "video_buffered"));
            AppHost.waitLive(() -> LiveClass.sent(classJson, "video_buffered") == 1);
        } finally {
            LiveClass.leave(controller);
        }
    }

    /** A tablet's line dialog also offers the picture's qualities; when the server gives lines only, it offers none. */
    @Test
    @Config(qualifiers = "large")
    public void aTabletsLineDialogOpensWithoutQualities() throws Exception {
        JsonObject lines = ReflectionHelpers.<JsonObject>getStaticField(ClassServer.class, "lesson").getAsJsonObject("lines");
        JsonElement qualities = lines.remove("vga");
        String classJson = LiveClass.classJson(LiveClass.late("视频授课", 0));
        ActivityController<WangXiaoActivity> controller = LiveClass.open(LiveClass.windowed(LiveClass.route(classJson)));
        WangXiaoActivity wx = controller.get();
        try {
            ClassServer.enterStage(classJson, LiveClass.stage("视频授课"), 0);
            AppHost.waitLive(() -> "视频授课".equals(wx.getCurrentStage().name) && video(wx) != null);
            wx.findViewById(R.id.wx_change_line).performClick();
            AppHost.waitLive(() -> lineDialog(wx) != null);
            Dialog dialog = lineDialog(wx);
            assertEquals("备用线路", ((RadioButton) dialog.findViewById(R.id.radio_button2)).getText().toString());
            assertEquals(View.GONE, dialog.findViewById(R.id.radio_button3).getVisibility());
            assertEquals(View.GONE, dialog.findViewById(R.id.vga_radio_button1).getVisibility());
        } finally {
            lines.add("vga", qualities);
            LiveClass.leave(controller);
        }
    }

    private static VideoFragment video(WangXiaoActivity wx) {
        Fragment video = wx.getSupportFragmentManager().findFragmentById(R.id.video_frame);
        return video instanceof VideoFragment && video.getView() != null ? (VideoFragment) video : null;
    }

    /** The line dialog, once it shows. */
    private static Dialog lineDialog(WangXiaoActivity wx) {
        for (Fragment f : wx.getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseNiceDialog && ((BaseNiceDialog) f).getDialog() != null && ((BaseNiceDialog) f).getDialog().isShowing()
                    && ((BaseNiceDialog) f).getDialog().findViewById(R.id.radio_button1) != null) {
                return ((BaseNiceDialog) f).getDialog();
            }
        }
        return null;
    }

    /** The class's play state, as the player reported it (PlayStateEvent). */
    private static boolean playing(WangXiaoActivity wx) {
        return ReflectionHelpers.<Boolean>getField(wx, "isPlaying");
    }

    /** video_start_at of the first stage of this name, in ms. */
    private static long startAt(JsonObject lesson, String stage) throws Exception {
        return lesson.getAsJsonArray("stages").get(LiveClass.stage(stage)).getAsJsonObject()
                .getAsJsonObject("content").get("video_start_at").getAsLong();
    }

    /** The video is where the stage is in it: its video_start_at plus the time the stage has run, within a second. */
    private static void assertAtStagePlace(WangXiaoActivity wx, VideoFragment video, long videoStartAt) {
        long expected = videoStartAt + wx.getCurrentTime() - wx.getCurrentStage().start_at;
        long position = video.getVideoCurrentPosition();
        assertTrue("at " + position + ", expected " + expected, Math.abs(position - expected) < 1000);
    }
}
