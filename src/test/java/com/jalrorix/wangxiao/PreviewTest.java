package com.jalrorix.wangxiao;

import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.exoplayer.lib.ExoUtil;
import com.google.gson.JsonObject;
import com.jalrorix.tv.AppHost;
import com.jalrorix.util.MD5Util;
import com.jalrorix.wangxiao.ecard.ClickReadView;
import com.jalrorix.wangxiao.util.guide.GuideHelper;
import com.jalrorix.wangxiao.util.guide.GuideInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Preview: the 课前预习 stage shows the lesson's click-read book from the class server; a tap on a sentence
 * reads it from the downloaded audio, shows its note and stops at its end; the pages turn on their own.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    @BeforeClass
    public static void server() {
        AppHost.server();
    }

    @Test
    public void theBookDownloadsReadsATappedSentenceToItsEndAndTurnsItsPages() throws Exception {
        JsonObject book = LiveClass.lesson().getAsJsonArray("stages").get(LiveClass.stage("课前预习")).getAsJsonObject()
                .getAsJsonObject("content").getAsJsonObject("电子卡片");
        JsonObject sentence = book.getAsJsonArray("bookpage").get(0).getAsJsonObject().getAsJsonArray("track_info").get(0).getAsJsonObject();
        String classJson = LiveClass.classJson(LiveClass.late("课前预习", 0));
        ActivityController<WangXiaoActivity> controller = LiveClass.enter(classJson);
        WangXiaoActivity wx = controller.get();
        try {
            AppHost.waitLive(() -> LiveClass.showing(wx, "课前预习") instanceof PreviewFragment);
            LiveClass.closeGuide(wx);
            View preview = LiveClass.showing(wx, "课前预习").getView();
            ViewGroup pager = preview.findViewById(R.id.pager);
            TextView index = preview.findViewById(R.id.pager_index);
            assertEquals("1/2", index.getText().toString());

            // the first page comes down with its sentences' audio and shows
            AppHost.waitLive(() -> page(pager).getDrawable() != null
                    && ((View) page(pager).getParent()).findViewById(R.id.click_image_progress).getVisibility() == View.GONE);
            File audio = new File(wx.getCacheDir(), MD5Util.md5(AppHost.server() + sentence.get("mp3url").getAsString()));
            assertTrue(audio.isFile());

            // a tap on the first sentence reads it from the downloaded audio and shows its note
            tap(wx, page(pager), sentence);
            ExoUtil player = wx.getExoUtil();
            AppHost.waitLive(() -> player.getUris() != null && Uri.fromFile(audio).equals(player.getUris()[0])
                    && player.getPlayer().getPlayWhenReady() && player.getPlayer().getPlaybackState() == 3);
            TextView note = preview.findViewById(R.id.translate_view);
            assertEquals(View.VISIBLE, note.getVisibility());
            assertEquals(sentence.get("track_genre").getAsString(), note.getText().toString());
            // the first note shown brings its guide; a key closes it
            AppHost.waitLive(() -> guideSays(wx, GuideInfo.LONG_CLICK_TRANSLATE));
            LiveClass.closeGuide(wx);

            // the reading stops at the sentence's end, not at the audio's
            AppHost.waitLive(() -> !player.getPlayer().getPlayWhenReady());
            long end = (long) (sentence.get("track_auend").getAsFloat() * 1000);
            assertTrue(player.getPlayer().getCurrentPosition() >= end && player.getPlayer().getCurrentPosition() < end + 1000);
            assertEquals(View.GONE, note.getVisibility());

            // the pages turn on their own; the first turn brings the click-read guide
            AppHost.waitLive(() -> "2/2".equals(index.getText().toString()));
            assertFalse(player.getPlayer().getPlayWhenReady());
            AppHost.waitLive(() -> guideSays(wx, GuideInfo.CLICK_READ));
        } finally {
            LiveClass.leave(controller);
        }
    }

    /** Whether the guide on screen says this. */
    private static boolean guideSays(WangXiaoActivity wx, GuideInfo info) {
        return GuideHelper.isShowing() && says(wx.getWindow().getDecorView(), info.getText());
    }

    private static boolean says(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (says(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The click-read page on screen. */
    private static ClickReadView page(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getScrollX()) {
                return child.findViewById(R.id.click_read_view);
            }
        }
        throw new AssertionError("no page on screen");
    }

    /** A finger's tap on the middle of a track of the page, through the window. */
    private static void tap(WangXiaoActivity wx, ClickReadView page, JsonObject track) throws Exception {
        RectF shown = page.getDisplayRect();
        int[] at = new int[2];
        page.getLocationInWindow(at);
        float x = at[0] + shown.left + shown.width() * (track.get("track_left").getAsFloat() + track.get("track_right").getAsFloat()) / 2;
        float y = at[1] + shown.top + shown.height() * (track.get("track_top").getAsFloat() + track.get("track_bottom").getAsFloat()) / 2;
        long down = SystemClock.uptimeMillis();
        wx.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        wx.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
