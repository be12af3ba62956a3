package com.jalrorix.wangxiao;

import android.content.Context;
import android.net.TrafficStats;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalrorix.stubserver.ClassServer;
import com.jalrorix.stubserver.StubServer;
import com.jalrorix.tv.AppHost;
import com.jalrorix.videocache.VideoProxy;
import com.jalrorix.videocache.file.Md5FileNameGenerator;
import com.jalrorix.wangxiao.event.NetWorkSpeedEvent;

import org.greenrobot.eventbus.EventBus;
import org.java_websocket.client.WebSocketClient;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Waiting and preparing: an in-school assistant's class waits in a room that lists the students who have
 * entered, tests the line's speed by downloading the first video into the video cache, and hands over to the
 * video when the class starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class WaitStudentTest {

    @BeforeClass
    public static void server() {
        AppHost.server();
    }

    /** Robolectric's TrafficStats counts nothing: this keeps the device's received-byte count as the platform would. */
    private Thread counter;

    @Before
    public void countReceivedBytes() throws Exception {
        EventBus.getDefault().removeStickyEvent(NetWorkSpeedEvent.class);
        // the line is this test's alone: a download an earlier test left going on it (at the line's pace) ends first,
        // and the line is quiet once nothing has come down it for half a second
        long[] last = {ClassServer.lineBytesSent(), System.currentTimeMillis()};
        AppHost.waitFor(() -> {
            long sent = ClassServer.lineBytesSent();
            if (sent != last[0]) {
                last[0] = sent;
                last[1] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - last[1] >= 500;
        });
        // what the class server's line has sent over loopback is what this device has received
        counter = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                ShadowTrafficStats.setTotalRxBytes((int) ClassServer.lineBytesSent());
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        counter.setDaemon(true);
        counter.start();
    }

    @After
    public void stopCounting() throws InterruptedException {
        counter.interrupt();
        counter.join();
        ShadowTrafficStats.setTotalRxBytes((int) TrafficStats.UNSUPPORTED);
    }

    @Test
    public void theWaitingRoomListsWhoEntersTestsTheLineWithTheFirstVideoAndHandsOverWhenTheClassStarts() throws Exception {
        JsonObject lesson = LiveClass.lesson();
        String classJson = LiveClass.classJson(LiveClass.late("课程准备中", 0), LiveClass.user("助教"));
        long sentBefore = ClassServer.lineBytesSent();
        ActivityController<WangXiaoActivity> controller = LiveClass.open(LiveClass.asSchoolInstructor(LiveClass.route(classJson)));
        WangXiaoActivity wx = controller.get();
        WebSocketClient classmate = null;
        try {
            AppHost.waitLive(() -> LiveClass.showing(wx, "课程准备中") instanceof WaitStudentFragment);
            WaitStudentFragment waiting = (WaitStudentFragment) LiveClass.showing(wx, "课程准备中");
            JsonObject absent = null;
            for (JsonElement u : lesson.getAsJsonArray("users")) {
                JsonObject user = u.getAsJsonObject();
                if (absent == null && "学生".equals(user.get("role").getAsString()) && !user.get("living").getAsBoolean()) {
                    absent = user;
                }
            }
            List<String> entered = entered(lesson, -1);
            AppHost.waitLive(() -> names(wx).equals(entered));
            assertEquals("已进入" + entered.size() + "人", text(wx, R.id.tv_num_in));
            assertEquals("M 7 0 0 1 ", text(wx, R.id.tv_class_code));

            // a classmate enters on their own device, and leaves again
            classmate = LiveClass.join(classJson, absent.get("id").getAsLong());
            List<String> withClassmate = entered(lesson, absent.get("id").getAsLong());
            AppHost.waitLive(() -> names(wx).equals(withClassmate));
            assertEquals("已进入" + withClassmate.size() + "人", text(wx, R.id.tv_num_in));
            classmate.closeBlocking();
            AppHost.waitLive(() -> names(wx).equals(entered));
            assertEquals("已进入" + entered.size() + "人", text(wx, R.id.tv_num_in));

            // the speed test: the first video, on this device's line, comes down into the video cache at the line's
            // pace, and its speed is reported
            assertSpeedOfTheLine(lesson, NetWorkSpeedEvent.CACHE_TYPE_SUCCESS);
            File cached = firstVideoCache(lesson);
            assertEquals(StubServer.MEDIA_SIZE, cached.length());
            assertEquals(StubServer.MEDIA_SIZE, ClassServer.lineBytesSent() - sentBefore);

            // the class starts: the preview takes over from the waiting room
            AppHost.waitLive(() -> "课前预习".equals(wx.getCurrentStage().name));
            AppHost.idle();
            assertFalse(waiting.isAdded());
            assertTrue(LiveClass.showing(wx, "课前预习") instanceof PreviewFragment);
        } finally {
            if (classmate != null) {
                classmate.close();
            }
            LiveClass.leave(controller);
        }
    }

    @Test
    public void aDeviceThatHoldsTheFirstVideoTestsTheLineWithTheSpeedTestFile() throws Exception {
        JsonObject lesson = LiveClass.lesson();
        // an earlier class left the first video in this device's video cache
        File cached = firstVideoCache(lesson);
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[StubServer.MEDIA_SIZE]);
        String classJson = LiveClass.classJson(LiveClass.late("课程准备中", 0), LiveClass.user("助教"));
        long sentBefore = ClassServer.lineBytesSent();
        ActivityController<WangXiaoActivity> controller = LiveClass.open(LiveClass.asSchoolInstructor(LiveClass.route(classJson)));
        try {
            AppHost.waitLive(() -> LiveClass.showing(controller.get(), "课程准备中") instanceof WaitStudentFragment);
            assertSpeedOfTheLine(lesson, NetWorkSpeedEvent.CACHE_TYPE_SUCCESS);
            assertEquals("the speed-test file came down, the video did not", StubServer.MEDIA_SIZE, ClassServer.lineBytesSent() - sentBefore);
            assertEquals(StubServer.MEDIA_SIZE, cached.length());
        } finally {
            LiveClass.leave(controller);
        }
    }

    /** The waiting room reports the line's speed, measured at the pace the server sends, and the video's cache state. */
    private static void assertSpeedOfTheLine(JsonObject lesson, int cacheType) throws Exception {
        AppHost.waitLive(() -> EventBus.getDefault().getStickyEvent(NetWorkSpeedEvent.class) != null);
        NetWorkSpeedEvent speed = EventBus.getDefault().getStickyEvent(NetWorkSpeedEvent.class);
        assertEquals(cacheType, speed.cacheType);
        float pace = lesson.getAsJsonObject("video").get("bytes_per_second").getAsLong() / 1024f / 1024f;
        assertTrue("measured " + speed.speed + " MB/s on a line of " + pace, speed.speed > 0 && speed.speed < 2 * pace);
        assertEquals(NetWorkSpeedEvent.SPEED_TYPE_POOR, speed.speedType);
    }

    /** Where the video cache keeps the first video of the lesson, on this device's line and quality. */
    private static File firstVideoCache(JsonObject lesson) throws Exception {
        String firstVideo = StubServer.url(lesson.getAsJsonArray("stages").get(LiveClass.stage("视频授课"))
                .getAsJsonObject().getAsJsonObject("content").get("url").getAsString());
        Context app = RuntimeEnvironment.getApplication();
        return new File(VideoProxy.getVideoCacheDir(app), new Md5FileNameGenerator().generate(ChangeLineHelper.getRealVideoUrl(app, firstVideo)));
    }

    /** The names of the lesson's students in the room, in its order: those living in lesson.json, and this one. */
    private static List<String> entered(JsonObject lesson, long alsoEntered) {
        List<String> names = new ArrayList<>();
        for (JsonElement u : lesson.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            if ("学生".equals(user.get("role").getAsString())
                    && (user.get("living").getAsBoolean() || user.get("id").getAsLong() == alsoEntered)) {
                names.add(user.get("name").getAsString());
            }
        }
        return names;
    }

    private static String text(WangXiaoActivity wx, int id) {
        return LiveClass.text(wx.findViewById(id));
    }

    /** The names in the waiting room's list, as laid out. */
    private static List<String> names(WangXiaoActivity wx) {
        RecyclerView list = wx.findViewById(R.id.rv_student);
        List<String> names = new ArrayList<>();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            names.add(LiveClass.text(item.findViewById(R.id.tv_student_name)));
        }
        return names;
    }
}
