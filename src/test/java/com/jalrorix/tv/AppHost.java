package com.jalrorix.tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.jalrorix.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the program in Robolectric the way Android would: the stand-in server, activities started from intents,
 * and the main looper run until work from other threads has come back.
 */
public final class AppHost {

    private AppHost() {
    }

    public static String server() {
        try {
            return StubServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    /**
     * Runs the main looper in step with the real clock until the condition holds: work the program times on the
     * main looper (delayed messages) comes due while servers and other threads answer in real time. Fails after
     * 15 s.
     */
    public static void waitLive(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        long last = System.currentTimeMillis();
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
            long now = System.currentTimeMillis();
            ShadowLooper.idleMainLooper(now - last, TimeUnit.MILLISECONDS);
            last = now;
        }
    }

    /** The host's media player takes any clip as a 10 s one, as a device would after reading it. */
    public static void playsAnyMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** The next activity the program started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Launches the activity the program started last, as Android would bring it to the front. */
    public static Activity follow(Intent started) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
        return launch(c, started);
    }
}
