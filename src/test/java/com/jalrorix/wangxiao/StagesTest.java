package com.jalrorix.wangxiao;

import android.media.MediaPlayer;
import android.view.View;

import com.jalrorix.stubserver.ClassServer;
import com.jalrorix.tools.AssetsMediaPlayerPool;
import com.jalrorix.tv.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Stages: the server's enter_stage and the class's own stage timer move it through the lesson's schedule;
 * each stage shows its screen and tips and plays its background music from the app's assets.
 */
@RunWith(RobolectricTestRunner.class)
public class StagesTest {

    @BeforeClass
    public static void server() {
        AppHost.server();
    }

    @Test
    public void eachStageShowsItsScreenAndPlaysItsMusicAsTheServerAndTheTimerMoveOn() throws Exception {
        String classJson = LiveClass.classJson(LiveClass.late("课程准备中", 0));
        ActivityController<WangXiaoActivity> controller = LiveClass.enter(classJson);
        WangXiaoActivity wx = controller.get();
        try {
            AppHost.waitLive(() -> LiveClass.showing(wx, "课程准备中") instanceof PrepareFragment);
            assertEquals("a student waits in silence", "{}", music(wx).toString());

            // the teacher moves the class to the homework stage, 3.5 s into its 5 s
            ClassServer.enterStage(classJson, LiveClass.stage("布置作业"), 3500);
            AppHost.waitLive(() -> "布置作业".equals(wx.getCurrentStage().name));
            assertTrue(LiveClass.showing(wx, "布置作业") instanceof ZuoYeFragment);
            assertEquals("[04布置作业-背景音乐.mp3]", playing(wx));

            // its timer runs out: the red packets get ready, with a countdown
            AppHost.waitLive(() -> "抢红包准备".equals(wx.getCurrentStage().name));
            assertTrue(LiveClass.showing(wx, "抢红包准备") instanceof HongBaoPrepareFragment);
            assertTrue(LiveClass.showing(wx, "抢红包中") instanceof HongBaoFragment);
            assertEquals("[05抢红包-背景音乐.mp3]", playing(wx));
            AppHost.waitLive(() -> wx.findViewById(R.id.viewCountdownLayout).getVisibility() == View.VISIBLE
                    && wx.findViewById(R.id.wx_iv_count_down).getVisibility() == View.VISIBLE);

            // the server opens the red packets: the same screens stay, the countdown goes
            AppHost.waitLive(() -> "抢红包中".equals(wx.getCurrentStage().name)
                    && wx.findViewById(R.id.viewCountdownLayout).getVisibility() == View.GONE);
            assertTrue(LiveClass.showing(wx, "抢红包中") instanceof HongBaoFragment);
            assertEquals("[05抢红包-背景音乐.mp3]", playing(wx));

            // the teacher ends the lesson: the results screen and its music, looping
            ClassServer.enterStage(classJson, LiveClass.stage("回放制作中"), 0);
            AppHost.waitLive(() -> "回放制作中".equals(wx.getCurrentStage().name));
            assertTrue(LiveClass.showing(wx, "回放制作中") instanceof KeHouFragment);
            assertEquals("[08公布结果-背景音乐.mp3]", playing(wx));
            assertTrue(music(wx).get("08公布结果-背景音乐.mp3").isLooping());
        } finally {
            LiveClass.leave(controller);
        }
        assertEquals("leaving stops the music", "{}", music(wx).toString());
    }

    /** The background music players of the class, by track. */
    private static Map<String, MediaPlayer> music(WangXiaoActivity wx) {
        AssetsMediaPlayerPool pool = ReflectionHelpers.getField(wx, "mediaPlayerPool");
        return ReflectionHelpers.getField(pool, "players");
    }

    /** The tracks that are playing. */
    private static String playing(WangXiaoActivity wx) {
        StringBuilder tracks = new StringBuilder();
        for (Map.Entry<String, MediaPlayer> player : music(wx).entrySet()) {
            if (player.getValue().isPlaying()) {
                tracks.append(tracks.length() == 0 ? "" : ", ").append(player.getKey());
            }
        }
        return "[" + tracks + "]";
    }
}
