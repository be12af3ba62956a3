/*
 * These are Robolectric tests of the photo viewer, run against the local server that AppHost
 * starts. Each test opens the viewer from a bare host activity and follows the intent it started.
 * It waits until the page's picture is in the file cache and on the PhotoView, then drives the
 * page with taps and long presses and checks dialogs, toasts, files and results. touch keeps the
 * main looper running between press and release, which is what tells a tap from a long press.
 */
package com.jalrorix.commonlib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrorix.commonlib.activity.AbsFunctionActivity;
import com.jalrorix.commonlib.activity.BasePhotoViewActivity;
import com.jalrorix.commonlib.activity.PhotoViewActivity;
import com.jalrorix.tv.AppHost;
import com.jalrorix.util.FileUtil;
import com.jalrorix.wangxiao.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import uk.co.senab.photoview.PhotoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewTest {

    @BeforeClass
    public static void server() {
        // Starts the server once for the class; photos and the tests build their URLs from what it
        // returns.
        AppHost.server();
    }

    static PhotoViewActivity open(String[] large, String[] original) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Passes an all-null array of the same length as the second list.
        BasePhotoViewActivity.open(host, large, new String[large.length], original, 2);
        // The host only records the start, and follow turns that recorded intent into the running
        // viewer.
        return (PhotoViewActivity) AppHost.follow(shadowOf(host).getNextStartedActivity());
    }

    /** The page on screen. */
    static View current(Activity activity) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        for (int i = 0; ; i++) {
            // The page on screen is the child whose left edge equals the pager's scroll offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
    }

    static PhotoView page(Activity activity) {
        return current(activity).findViewById(R.id.photo_view);
    }

    /** A finger on the view for holdMs, as the touch screen delivers it. */
    static void touch(View view, long holdMs) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, 20, 0));
        // Idling between press and release lets delayed long-press callbacks fire once holdMs is
        // long enough; 0 makes a plain tap.
        ShadowLooper.idleMainLooper(holdMs, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 20, 20, 0));
        // A further second lets callbacks posted on release run before the caller asserts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    static String[] photos(String... names) {
        String[] urls = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            // For example, photos("a") gives the server address plus /static/photo/a.png.
            urls[i] = AppHost.server() + "/static/photo/" + names[i] + ".png";
        }
        return urls;
    }

    @Test
    public void showsThePagesFromTheStartPageAndClosesOnTap() throws Exception {
        String[] large = photos("a", "b", "c");
        PhotoViewActivity activity = open(large, new String[3]);
        assertEquals("2/3", ((TextView) activity.findViewById(R.id.page_number)).getText().toString());
        // The page shown is the second URL's, so the test waits for its cached file and drawable.
        AppHost.waitFor(() -> FileUtil.getCachedFile(activity, large[1]).exists() && page(activity).getDrawable() != null);
        touch(page(activity), 0);
        // A short tap on the picture closes the viewer.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longPressOffersSaveOriginalAndShare() throws Exception {
        String[] large = photos("d", "e");
        String[] original = photos("d-big", "e-big");
        PhotoViewActivity activity = open(large, original);
        AppHost.waitFor(() -> FileUtil.getCachedFile(activity, large[1]).exists() && page(activity).getDrawable() != null);
        touch(page(activity), 1000);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // With an original URL present, the menu has three entries, and the original-picture entry
        // is second.
        assertEquals(3, list.getCount());
        assertEquals(PhotoViewActivity.ORIGIN_IMG, list.getItemAtPosition(1));
        list.performItemClick(null, 1, 1);
        // Choosing it downloads the original into the cache and loads it into the page.
        AppHost.waitFor(() -> FileUtil.getCachedFile(activity, original[1]).exists());
        AppHost.waitFor(() -> page(activity).getDrawable() != null);
        touch(page(activity), 1000);
        list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Once the original is shown, the menu drops to two entries.
        assertEquals(2, list.getCount());
        list.performItemClick(null, 0, 0);
        AppHost.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The saved copy sits in the public Pictures folder, named after the cached original's
        // file name with .jpg appended.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                FileUtil.getCachedFile(activity, original[1]).getName() + ".jpg");
        assertTrue(saved.isFile());
        touch(page(activity), 1000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // the host's share screen shows the photo; a pick closes it with the picked type
        ShadowActivity.IntentForResult shared = shadowOf(activity).getNextStartedActivityForResult();
        // Share starts the host's chooser for a result under REQUEST_SHARE_CHOOSER.
        assertEquals(AbsFunctionActivity.REQUEST_SHARE_CHOOSER, shared.requestCode);
        Activity share = AppHost.follow(shared.intent);
        Bitmap shown = ((BitmapDrawable) ((ImageView) share.findViewById(android.R.id.icon)).getDrawable()).getBitmap();
        // The chooser shows the original's bitmap, compared pixel for pixel with the cached file.
        assertTrue(shown.sameAs(BitmapFactory.decodeFile(FileUtil.getCachedFile(activity, original[1]).getAbsolutePath())));
        ((ViewGroup) share.findViewById(android.R.id.list)).getChildAt(1).performClick();
        assertTrue(share.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        // Picking the second row finishes the chooser with RESULT_OK and type timeline.
        assertEquals("timeline", shadowOf(share).getResultIntent().getStringExtra("type"));
        // the photo screen takes the result back; its share has no callback to tell
        shadowOf(activity).receiveResult(shared.intent, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
    }

    @Test
    public void aPictureThatFailsToLoadOffersRetryAndClose() throws Exception {
        // Neither URL exists on the server, so every load fails.
        String[] missing = {AppHost.server() + "/static/none.png", AppHost.server() + "/static/none2.png"};
        PhotoViewActivity activity = open(missing, new String[2]);
        View page = current(activity);
        View error = page.findViewById(R.id.error_layout);
        AppHost.waitFor(() -> error.getVisibility() == View.VISIBLE);
        page.findViewById(R.id.retry_btn).performClick();
        // Retry hides the error at once, and it comes back when the load fails again.
        assertEquals(View.GONE, error.getVisibility());
        AppHost.waitFor(() -> error.getVisibility() == View.VISIBLE);
        // Clicking the error layout itself closes the viewer.
        error.performClick();
        assertTrue(activity.isFinishing());
    }
}
