/*
 * Runs the app from its launcher activity under Robolectric at a 960 by 540 landscape size with
 * native graphics, so views really draw into bitmaps. The single test moves the main looper past
 * the splash, follows whatever activity the splash started, prints the web view's last URL and
 * headers, and screenshots the front window. When the start property is class and a web view was
 * found, intoClass carries on through the bridge call, the loading activity and the class
 * activity, saving a second screenshot.
 */
package com.jalrorix.tv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import com.jalrorix.stubserver.ClassServer;
import com.jalrorix.tv.ui.LaunchActivity;
import com.jalrorix.wangxiao.WangXiaoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (not a test; it asserts nothing): Robolectric creates MyApplication from the manifest,
 * LaunchActivity runs its 3 s splash, and the activity it opens comes to the front. Prints what that screen holds
 * and saves target/start-screen.png. With -Dstart=class it goes on from the web home into the class on the
 * class server, calling the page bridge as the page would, and saves the class screen to target/class-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class StartApp {

    @BeforeClass
    public static void server() {
        System.out.println("stand-in server: " + AppHost.server());
    }

    @Test
    public void start() throws Exception {
        Activity front = AppHost.launch(LaunchActivity.class, new Intent());
        // Advances the main looper's clock by 3 s so the splash's delayed work runs without
        // waiting in real time.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = AppHost.nextStarted();
        // If the splash started nothing, the launch activity itself stays in front.
        if (next != null) {
            front = AppHost.follow(next);
        }
        // Real time, not looper time, passes here before AppHost.idle().
        Thread.sleep(1000);
        AppHost.idle();
        System.out.println("front activity: " + front.getClass().getName());
        View content = front.getWindow().getDecorView();
        WebView web = findWebView(content);
        if (web != null) {
            System.out.println("loaded url: " + shadowOf(web).getLastLoadedUrl());
            Object headers = shadowOf(web).getLastAdditionalHttpHeaders();
            System.out.println("headers: " + (headers == null ? "none" : headers));
        }
        screenshot(content, "target/start-screen.png");
        // The web view is needed because the class is entered through its javascript interface.
        if ("class".equals(System.getProperty("start")) && web != null) {
            intoClass(front, web);
        }
    }

    /** The page enters the class with the class json it got from the server; the class screen is saved. */
    private static void intoClass(Activity home, WebView web) throws Exception {
        AppHost.playsAnyMedia();
        String classJson = ClassServer.enterInfo();
        System.out.println("class json: " + classJson);
        ((WebAppInterface) shadowOf(web).getJavascriptInterface("Namiboxnet")).enterClass(classJson, "session-1001", 3);
        // The home starts the loading screen for result, so the intent is read from the for-result
        // queue.
        Activity load = AppHost.follow(shadowOf(home).getNextStartedActivityForResult().intent);
        AppHost.waitFor(load::isFinishing);
        // Once the loader finishes, the activity it started next is the class screen.
        final WangXiaoActivity wx = (WangXiaoActivity) AppHost.follow(shadowOf(load).getNextStartedActivity());
        // waitLive polls until the class has a current stage; the second wait keeps it live for
        // another 1.5 s of wall time before the screenshot.
        AppHost.waitLive(() -> wx.getCurrentStage() != null);
        long shown = System.currentTimeMillis();
        AppHost.waitLive(() -> System.currentTimeMillis() - shown > 1500);
        System.out.println("front activity: " + wx.getClass().getName());
        System.out.println("class: " + wx.getRoomData().cls.class_name + " / " + wx.getRoomData().lesson.lesson_name
                + ", me: " + wx.welcome.name + ", stage: " + wx.getCurrentStage().name);
        System.out.println("the server received: " + ClassServer.received(classJson));
        screenshot(wx.getWindow().getDecorView(), "target/class-screen.png");
    }

    private static void screenshot(View content, String path) throws Exception {
        // The bitmap takes the view's laid-out size, so the view must already be measured and laid
        // out; a zero size makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(bitmap));
        File png = new File(path);
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * Depth-first with children in order: returns the first WebView met, or null when the tree has
     * none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
