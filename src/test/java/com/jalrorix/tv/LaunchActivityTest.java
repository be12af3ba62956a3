/*
 * Tests the splash screen. After its delay it opens WebActivity on the home page or on a URL it
 * was given, and it moves on at once when an ad platform is set. It shows a stored launch image if
 * one exists and a placeholder otherwise. Time is advanced on the paused main looper rather than
 * waited out in real time.
 */
package com.jalrorix.tv;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.jalrorix.tv.network.HttpUrlStore;
import com.jalrorix.tv.ui.LaunchActivity;
import com.jalrorix.tv.util.DownloadeManager;
import com.jalrorix.tv.util.KyPreferUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @BeforeClass
    public static void server() {
        AppHost.server();
    }

    @Test
    public void opensHomePageAfterSplash() {
        LaunchActivity activity = AppHost.launch(LaunchActivity.class, new Intent());
        // Three seconds of looper time lets the splash delay run out without real waiting.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = AppHost.nextStarted();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        // With no URL given, the page is the v2 index under HttpUrlStore.BEGIN, with type 0.
        assertEquals(HttpUrlStore.BEGIN + "/namischool/v2/index.html", next.getStringExtra("LOADURL"));
        assertEquals(0, next.getIntExtra("type", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensTheUrlItWasGiven() {
        // A WEB_URL extra replaces the home page address.
        Intent intent = new Intent().putExtra("WEB_URL", "http://page.example/notice.html");
        AppHost.launch(LaunchActivity.class, intent);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("http://page.example/notice.html", AppHost.nextStarted().getStringExtra("LOADURL"));
    }

    @Test
    public void adPlatformsGoOnWhenTheSplashAdEnds() {
        // With newPlatform set to 5, the splash hides the image and moves on.
        ReflectionHelpers.setField(MyApplication.getInstance(), "newPlatform", 5);
        LaunchActivity activity = AppHost.launch(LaunchActivity.class, new Intent());
        assertEquals(View.GONE, activity.findViewById(R.id.advertisementImg).getVisibility());
        // The looper only runs queued work here, with no time advance, so the next screen starts
        // without the splash delay.
        AppHost.idle();
        assertEquals(WebActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsStoredLaunchImageElsePlaceholder() throws Exception {
        File stored = new File(DownloadeManager.picSavePath, DownloadeManager.startPicPath);
        // Deleting the file first means no stored image exists, so the view must end up with its
        // placeholder.
        stored.delete();
        final ImageView placeholder = AppHost.launch(LaunchActivity.class, new Intent()).findViewById(R.id.advertisementImg);
        // The placeholder may be set after launch, so the test runs the looper until it appears.
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return placeholder.getDrawable() != null;
            }
        });

        stored.getParentFile().mkdirs();
        // A 40 by 20 image lets the width check below tell the stored picture apart from the
        // placeholder.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(stored)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Records the image's path in KyPreferUtils before the second launch.
        KyPreferUtils.getInstance().storeLocalAdPicPath(stored.getAbsolutePath());
        ImageView image = AppHost.launch(LaunchActivity.class, new Intent()).findViewById(R.id.advertisementImg);
        // The stored image is present right after launch, with no waiting.
        assertNotNull(image.getDrawable());
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }
}
