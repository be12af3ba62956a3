package com.jalrorix.tv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import com.jalrorix.tv.ui.LaunchActivity;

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
 * and saves target/start-screen.png.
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
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = AppHost.nextStarted();
        if (next != null) {
            front = AppHost.follow(next);
        }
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
        Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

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
