package com.jalrorix.wangxiao;

import android.os.Handler;
import android.widget.TextView;

import com.google.gson.JsonParser;

import com.jalrorix.stubserver.ClassServer;
import com.jalrorix.tv.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Staying connected: the class pings its server on a timer and watches for answers; when the server
 * hangs, closes or the connection breaks, it reconnects after its delay, and leaving stops the socket.
 * The app's timers run on a virtual clock (its Rx timers and the main looper's delayed messages) that the test
 * moves on; the server and the network answer in real time.
 */
@RunWith(RobolectricTestRunner.class)
public class StayConnectedTest {

    private final TestScheduler clock = new TestScheduler();

    @BeforeClass
    public static void server() {
        AppHost.server();
    }

    @Before
    public void virtualTimers() {
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
    }

    @After
    public void realTimers() {
        RxJavaPlugins.setComputationSchedulerHandler(null);
    }

    @Test
    public void theClassPingsReconnectsAfterAHangACloseOrABreakAndLeavingStopsTheSocket() throws Exception {
        String classJson = LiveClass.classJson(LiveClass.late("课程准备中", 0));
        ActivityController<WangXiaoActivity> controller = LiveClass.enter(classJson);
        WangXiaoActivity wx = controller.get();
        boolean destroyed = false;
        try {
            AppHost.waitFor(() -> pongs(wx) == 1);
            assertEquals("a ping as the socket opens", 1, LiveClass.sent(classJson, "ping"));

            // a ping every 10 s, each answered by a pong
            advance(10000);
            AppHost.waitFor(() -> pongs(wx) == 2);
            assertEquals(2, LiveClass.sent(classJson, "ping"));

            // the server hangs: the pings go on unanswered, and 30 s after the last answer the class reconnects
            ClassServer.stall(classJson, true);
            advance(10000);
            AppHost.waitFor(() -> LiveClass.sent(classJson, "ping") == 3);
            advance(10000);
            AppHost.waitFor(() -> LiveClass.sent(classJson, "ping") == 4);
            assertEquals("still connected 20 s after the last answer", 1, ClassServer.connections(classJson));
            assertFalse(reconnectPending(wx));
            advance(10000);
            AppHost.waitFor(() -> ClassServer.connections(classJson) == 0);
            ClassServer.stall(classJson, false);
            reconnectsAfterItsDelay(wx, classJson, 2);

            // the server closes with a code that means "connect again", then the connection breaks
            ClassServer.drop(classJson, 3008);
            reconnectsAfterItsDelay(wx, classJson, 3);
            ClassServer.drop(classJson, 1006);
            reconnectsAfterItsDelay(wx, classJson, 4);

            controller.pause().stop().destroy();
            destroyed = true;
            AppHost.waitFor(() -> ClassServer.connections(classJson) == 0);
            advance(60000);
            Thread.sleep(200);
            AppHost.idle();
            assertEquals("nothing reconnects after leaving", 0, ClassServer.connections(classJson));
        } finally {
            if (!destroyed) {
                LiveClass.leave(controller);
            }
        }
    }

    @Test
    public void theDelayGrowsWhileTheServerRefusesAndAFinalCloseShowsItsTipWithoutReconnecting() throws Exception {
        String classJson = LiveClass.classJson(LiveClass.late("课程准备中", 0));
        ActivityController<WangXiaoActivity> controller = LiveClass.enter(classJson);
        WangXiaoActivity wx = controller.get();
        WebSocket otherDevice = null;
        try {
            AppHost.waitFor(() -> pongs(wx) == 1);

            // each refused attempt adds 5–9 s to the delay while it is under 30 s; then it stays
            ClassServer.refuse(classJson, true);
            ClassServer.drop(classJson, 3009);
            AppHost.waitFor(() -> reconnectPending(wx));
            long delay = delay(wx);
            assertTrue("delay " + delay, delay >= 5000 && delay <= 9000);
            for (int attempt = 1; ; attempt++) {
                long before = delay;
                advance(before);
                int attempts = attempt;
                AppHost.waitFor(() -> ClassServer.refused(classJson) == attempts && reconnectPending(wx));
                delay = delay(wx);
                if (before >= 30000) {
                    assertEquals(before, delay);
                    assertTrue(attempt >= 4 && attempt <= 6);
                    break;
                }
                assertTrue(before + " -> " + delay, delay - before >= 5000 && delay - before <= 9000);
            }
            assertEquals(0, ClassServer.connections(classJson));

            // a connection that opens starts the delay again from 0
            ClassServer.refuse(classJson, false);
            advance(delay);
            AppHost.waitFor(() -> ClassServer.connections(classJson) == 1 && delay(wx) == 0);

            // the same user enters on another device: the server closes this one for good (3006)
            otherDevice = new OkHttpClient().newWebSocket(new Request.Builder()
                    .url(new JsonParser().parse(classJson).getAsJsonObject().get("ws_url").getAsString()).build(),
                    new WebSocketListener() {
                    });
            AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_util_message);
            assertEquals("您已在其他设备登录，请退出或重新进入", tip.getText().toString());
            advance(60000);
            assertFalse(reconnectPending(wx));
            assertEquals("only the other device is connected", 1, ClassServer.connections(classJson));
            assertFalse("nothing more is sent", wx.isConnected);
        } finally {
            if (otherDevice != null) {
                otherDevice.close(1000, null);
            }
            LiveClass.leave(controller);
        }
    }

    /** The class waits 5–9 s (growing from 0 after a good connection), then connects again and asks for the schedule. */
    private void reconnectsAfterItsDelay(WangXiaoActivity wx, String classJson, int connects) throws Exception {
        AppHost.waitFor(() -> reconnectPending(wx));
        long delay = delay(wx);
        assertTrue("delay " + delay, delay >= 5000 && delay <= 9000 && delay % 1000 == 0);
        AppHost.waitFor(() -> ClassServer.connections(classJson) == 0);
        advance(delay - 2000);
        assertTrue("not before its delay", reconnectPending(wx));
        advance(2000);
        AppHost.waitFor(() -> ClassServer.connections(classJson) == 1 && delay(wx) == 0
                && LiveClass.sent(classJson, "get_schedule") == connects);
        assertFalse(reconnectPending(wx));
    }

    /** Moves the app's clocks on: the main looper's delayed messages, then its Rx timers (a ping due now goes out now). */
    private void advance(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        clock.advanceTimeBy(ms, TimeUnit.MILLISECONDS);
    }

    private static int pongs(WangXiaoActivity wx) {
        return ReflectionHelpers.getField(wx, "pongReceived");
    }

    private static long delay(WangXiaoActivity wx) {
        return ReflectionHelpers.getField(wx, "reconnectDelayTime");
    }

    private static boolean reconnectPending(WangXiaoActivity wx) {
        Handler handler = ReflectionHelpers.getField(wx, "handler");
        return handler.hasMessages(107);
    }
}
