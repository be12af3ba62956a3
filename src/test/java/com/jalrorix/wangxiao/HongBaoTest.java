package com.jalrorix.wangxiao;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.jinatonic.confetti.ConfettiView;
import com.github.jinatonic.confetti.confetto.ClickableConfetto;
import com.github.jinatonic.confetti.confetto.Confetto;
import com.jalrorix.stubserver.ClassServer;
import com.jalrorix.tv.AppHost;
import com.jalrorix.wangxiao.util.guide.GuideHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Red packets: a student who answered right may grab them. A touch on a falling packet opens it through the
 * class server, which gives its amount; when the rain stops, the live frame ranks the class by packets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class HongBaoTest {

    @BeforeClass
    public static void server() {
        AppHost.server();
    }

    @Test
    public void aTouchedPacketOpensWithTheServersAmountAndTheResultsRankTheClass() throws Exception {
        String classJson = LiveClass.classJson(LiveClass.late("中断答题中", 4));
        ActivityController<WangXiaoActivity> controller = LiveClass.enter(classJson);
        WangXiaoActivity wx = controller.get();
        try {
            // key 2 answers 92 to 23 × 4, right: the server lets this student grab red packets
            LiveClass.answer(wx, KeyEvent.KEYCODE_2);
            rainInRealTime();
            ClassServer.enterStage(classJson, LiveClass.stage("抢红包准备"), 0);
            AppHost.waitLive(() -> "抢红包中".equals(wx.getCurrentStage().name));
            View screen = LiveClass.showing(wx, "抢红包中").getView();

            touch(wx, fallingPacket(screen));
            TextView continueButton = screen.findViewById(R.id.tv_continue_hongbao);
            AppHost.waitLive(() -> continueButton.getVisibility() == View.VISIBLE);
            assertEquals(1, LiveClass.sent(classJson, "open_hong_bao"));
            // the lesson's first packet: 150 fen
            assertEquals("恭喜抢红包环节抢到", text(screen, R.id.hongbao_content));
            assertEquals("1.5元", text(screen, R.id.hongbao_money));
            assertTrue("the rain's countdown", text(screen, R.id.tv_count_time).matches("ICON00:\\d\\d"));

            continueButton.performClick();
            assertEquals(View.GONE, screen.findViewById(R.id.hongbao_money).getVisibility());

            // the teacher stops the rain: the server's counts rank the class (the results stage shows the room's counts
            // as it comes; the server's, with each student's title, follow)
            ClassServer.enterStage(classJson, LiveClass.stage("抢红包结果"), 0);
            AppHost.waitLive(() -> "抢红包结果".equals(wx.getCurrentStage().name) && LiveClass.showing(wx, "抢红包中") == null
                    && !TextUtils.isEmpty(wx.getRoomData().getUser(wx.welcome.id).hong_bao_title));
            HongBaoPrepareFragment results = (HongBaoPrepareFragment) LiveClass.showing(wx, "抢红包准备");
            assertEquals("你抢到了1个红包，手气最佳", text(results.getView(), R.id.hongbao_prepare_my_result));
            assertEquals("1. 小明  1个\n2. 小红  0个\n3. 小刚  0个\n4. 小丽  0个", text(results.getView(), R.id.hongbao_prepare_result_list));
        } finally {
            LiveClass.leave(controller);
        }
    }

    /** The server gives the red packets only to students with a right answer: a touch without is refused. */
    @Test
    public void withoutARightAnswerATouchedPacketIsRefused() throws Exception {
        String classJson = LiveClass.classJson(LiveClass.late("抢红包准备", 0));
        ActivityController<WangXiaoActivity> controller = LiveClass.enter(classJson);
        WangXiaoActivity wx = controller.get();
        try {
            rainInRealTime();
            // the class's first-time guide comes up (3 s after the screen settles); a remote key closes it
            AppHost.waitLive(GuideHelper::isShowing);
            LiveClass.closeGuide(wx);
            AppHost.waitLive(() -> "抢红包中".equals(wx.getCurrentStage().name));
            // the rain asks the server whether this student may grab; the touch comes after its answer
            AppHost.waitLive(() -> wx.hasGetAccess);
            View screen = LiveClass.showing(wx, "抢红包中").getView();
            Falling packet = fallingPacket(screen);
            assertFalse("nothing over the rain", GuideHelper.isShowing());
            touch(wx, packet);

            // the refusal is a dialog fragment: it shows once its transaction has run
            AppHost.waitLive(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog refusal = ShadowDialog.getLatestDialog();
            assertTrue(texts(refusal.getWindow().getDecorView()).contains(wx.getString(R.string.hongbao_access_no_hint)));
            assertEquals(1, LiveClass.sent(classJson, "get_hong_bao_access"));
            assertEquals(0, LiveClass.sent(classJson, "open_hong_bao"));
            assertNull("nothing opens", screen.findViewById(R.id.hongbao).getAnimation());
            assertEquals(View.GONE, screen.findViewById(R.id.hongbao_money).getVisibility());
        } finally {
            LiveClass.leave(controller);
        }
    }

    /**
     * The rain (a never-ending animator) falls with the clock, frame by frame as on a device; otherwise the host
     * runs all its frames at once and it is over before it shows.
     */
    private static void rainInRealTime() {
        ShadowChoreographer.setPaused(true);
    }

    /**
     * A red packet wholly on screen, once one has fallen so far. The rain's view is drawn as the display would
     * draw a frame: a packet is where it was last drawn. A packet the rain holds but has not set falling yet (or
     * has ended) is not drawn and has no place: it is skipped.
     */
    private static Falling fallingPacket(View screen) throws Exception {
        ViewGroup layer = screen.findViewById(R.id.wx_hongbao_fl_count_down);
        Falling falling = new Falling();
        AppHost.waitLive(() -> {
            if (layer.getChildCount() == 0 || layer.getChildAt(0).getWidth() == 0) {
                return false;
            }
            ConfettiView rain = (ConfettiView) layer.getChildAt(0);
            rain.draw(new Canvas(Bitmap.createBitmap(rain.getWidth(), rain.getHeight(), Bitmap.Config.ARGB_8888)));
            List<Confetto> pieces = ReflectionHelpers.getField(rain, "confetti");
            for (Confetto piece : pieces) {
                if (piece instanceof ClickableConfetto && ReflectionHelpers.<Boolean>getField(piece, "startedAnimation")
                        && !ReflectionHelpers.<Boolean>getField(piece, "terminated")) {
                    ClickableConfetto packet = (ClickableConfetto) piece;
                    if (packet.getCurrentX() >= 0 && packet.getCurrentY() >= 0
                            && packet.getCurrentX() + packet.getWidth() <= rain.getWidth()
                            && packet.getCurrentY() + packet.getHeight() <= rain.getHeight()) {
                        falling.rain = rain;
                        falling.packet = packet;
                        return true;
                    }
                }
            }
            return false;
        });
        return falling;
    }

    /** A finger's tap on the middle of the packet, on the class window. */
    private static void touch(WangXiaoActivity wx, Falling falling) {
        int[] at = new int[2];
        falling.rain.getLocationInWindow(at);
        float x = at[0] + falling.packet.getCurrentX() + falling.packet.getWidth() / 2f;
        float y = at[1] + falling.packet.getCurrentY() + falling.packet.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        View window = wx.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 80, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.idle();
    }

    private static class Falling {
        ConfettiView rain;
        ClickableConfetto packet;
    }

    /** A text view's text, or a layout's texts one a line. */
    private static String text(View root, int id) {
        return String.join("\n", texts(root.findViewById(id)));
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
