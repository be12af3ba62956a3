/*
 * These are Robolectric tests of the video screen and its player fragments, run against AppHost's
 * local server. Each test opens VideoPlayerActivity with extras for the source, auto play, the
 * length in seconds and a notify URL. It advances playback by idling the main looper, and on back
 * reads the result intent: a state flag, the watched time in milliseconds as a string, the played
 * range as an integrity string and a completion figure. Wi-Fi is set first wherever playback
 * should start at once.
 */
package com.jalrorix.commonlib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.support.v7.app.AppCompatActivity;
import android.view.TextureView;
import android.view.View;

import com.google.android.exoplayer.lib.AbsPlayerFragment;
import com.google.android.exoplayer.lib.ExoPlayerFragment;
import com.google.android.exoplayer.lib.ExoUtil;
import com.google.android.exoplayer.lib.MediaPlayerFragment;
import com.google.android.exoplayer2.Player;
import com.jalrorix.commonlib.activity.VideoPlayerActivity;
import com.jalrorix.tv.AppHost;
import com.jalrorix.videocache.VideoProxy;
import com.jalrorix.wangxiao.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    @BeforeClass
    public static void server() {
        AppHost.server();
    }

    /** The cache proxy is one per process: it stops with the test, so no download of it goes on into the next one. */
    @After
    public void stopTheProxy() {
        VideoProxy.shutdown();
    }

    static VideoPlayerActivity open(String id, int duration) {
        // The duration extra is in seconds; the tests that open video 8 with 60 see it end after
        // 60 s of play.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("video_uri", AppHost.server() + "/static/video/" + id + ".mp4?t=1")
                .putExtra("auto_play", true).putExtra("duration", duration)
                .putExtra("notify_url", AppHost.server() + "/notify").putExtra("heart_num", 0);
        return AppHost.launch(VideoPlayerActivity.class, intent);
    }

    static ExoPlayerFragment player(VideoPlayerActivity activity) {
        // The screen's player is the fragment tagged video_fragment, cast here to the ExoPlayer
        // one.
        return (ExoPlayerFragment) activity.getSupportFragmentManager().findFragmentByTag("video_fragment");
    }

    /** Back as Android runs it: Robolectric's Activity.onBackPressed only marks the activity finished, Android then calls finish(). */
    static void back(Activity activity) {
        activity.onBackPressed();
        activity.finish();
    }

    @Test
    public void playsTheUrlAndReturnsProgressOnBack() throws Exception {
        // Wi-Fi keeps the mobile-data hint away; without it playback waits, as the hint test
        // shows.
        WebScreenTest.network(ConnectivityManager.TYPE_WIFI);
        VideoPlayerActivity activity = open("7", 60);
        AppHost.idle();
        assertTrue(player(activity).isPlaying());
        ShadowLooper.idleMainLooper(5500, TimeUnit.MILLISECONDS);
        back(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("result_state", false));
        // The watched time, a string of milliseconds, must be 5500 within 50.
        assertEquals(5500, Long.parseLong(result.getStringExtra("result_duration")), 50);
        // The expected range starts one second after the start point and stops at the last whole
        // second, and the long-video test expects the same shape.
        assertEquals("(1000,5000)", result.getStringExtra("integrity"));
        // Completion is 5 s of 60 as a percentage, 500 / 60 ≈ 8.33, within 0.01.
        assertEquals(500f / 60, result.getFloatExtra("result_complete", 0), 0.01);
    }

    @Test
    public void resumesWhereItStoppedAndClosesAtTheEnd() throws Exception {
        WebScreenTest.network(ConnectivityManager.TYPE_WIFI);
        VideoPlayerActivity first = open("8", 60);
        AppHost.idle();
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        back(first);
        VideoPlayerActivity again = open("8", 60);
        AppHost.idle();
        // The reopened screen resumes at the 20 s where the first one stopped, so the position
        // outlives the activity.
        assertEquals(20000, player(again).getTime(), 50);
        ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
        // The remaining 40 s reach the end of the 60 s video, and the screen finishes by itself.
        assertTrue(player(again).isEnded());
        assertTrue(again.isFinishing());
        VideoPlayerActivity ended = open("8", 60);
        AppHost.idle();
        // A video that ran to its end opens again from 0.
        assertEquals(0, player(ended).getTime(), 50);
    }

    @Test
    public void aReopenedVideoKeepsEveryRangeItPlayed() throws Exception {
        WebScreenTest.network(ConnectivityManager.TYPE_WIFI);
        VideoPlayerActivity first = open("14", 60);
        AppHost.idle();
        ShadowLooper.idleMainLooper(5500, TimeUnit.MILLISECONDS);
        back(first);
        VideoPlayerActivity again = open("14", 60);
        AppHost.idle();
        back(again);
        // The second visit played nothing new, yet its result still carries the first visit's
        // range.
        assertEquals("(1000,5000)", shadowOf(again).getResultIntent().getStringExtra("integrity"));
    }

    @Test
    public void aLongVideoWatchedNearItsEndReportsThatRange() throws Exception {
        WebScreenTest.network(ConnectivityManager.TYPE_WIFI);
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "lecture.mp4");
        video.createNewFile();
        // The shadow retriever reports a length of 1800000 ms, 30 minutes, for this empty file.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "1800000");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("video_uri", Uri.fromFile(video).toString()).putExtra("seek_time", 1790)
                .putExtra("auto_play", true).putExtra("duration", 1800)
                .putExtra("notify_url", AppHost.server() + "/notify").putExtra("heart_num", 0);
        VideoPlayerActivity activity = AppHost.launch(VideoPlayerActivity.class, intent);
        AppHost.idle();
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        back(activity);
        // Starting at 1790 s and playing 3.5 s ends at 1793.5 s, which is reported as
        // (1791000,1793000).
        assertEquals("(1791000,1793000)", shadowOf(activity).getResultIntent().getStringExtra("integrity"));
    }

    @Test
    public void onMobileDataItWaitsBehindTheHintUntilContinue() throws Exception {
        // No Wi-Fi is set here, so the hint shows and playback waits until Continue is pressed.
        VideoPlayerActivity activity = open("9", 60);
        AppHost.idle();
        View hint = activity.findViewById(R.id.fl_noWiFi_hint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertFalse(player(activity).isPlaying());
        activity.findViewById(R.id.tv_continue_play).performClick();
        AppHost.idle();
        assertEquals(View.GONE, hint.getVisibility());
        assertTrue(player(activity).isPlaying());
    }

    @Test
    public void exoUtilPlaysItsUrisInTurnAndStartsOverWhenEnded() throws Exception {
        VideoPlayerActivity activity = open("12", 60);
        ExoUtil exo = activity.getExoUtil();
        // Two videos play in turn. After 61 s the player is ready near the start of the second,
        // and after 60 s more it has ended.
        exo.play(Uri.parse(AppHost.server() + "/static/video/12.mp4"), Uri.parse(AppHost.server() + "/static/video/13.mp4"));
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals(Player.STATE_READY, exo.getPlayer().getPlaybackState());
        assertTrue(exo.getPlayer().getCurrentPosition() < 2000);
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(Player.STATE_ENDED, exo.getPlayer().getPlaybackState());
        // playPause on an ended player starts it over and sets it playing.
        activity.playPause();
        AppHost.idle();
        assertEquals(Player.STATE_READY, exo.getPlayer().getPlaybackState());
        assertTrue(exo.getPlayer().getPlayWhenReady());
    }

    @Test
    public void mediaPlayerFragmentPlaysThroughTheCacheProxy() throws Exception {
        WebScreenTest.network(ConnectivityManager.TYPE_WIFI);
        String url = AppHost.server() + "/static/video/11.mp4";
        // The media info is registered under the proxy URL, so the shadow player knows only the
        // proxied source. It is 3000 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VideoProxy.getProxy(RuntimeEnvironment.getApplication()).getProxyUrl(url)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MediaPlayerFragment fragment = MediaPlayerFragment.newInstance(true, 0, 3, 0, "lesson", url, null, false, -1, null);
        final List<String> events = new ArrayList<>();
        fragment.setPlayerListener(new Listener(events));
        // commitNow attaches the fragment at once, so its view exists for the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        TextureView texture = fragment.getView().findViewById(R.id.texture_view);
        // Android reports the surface once the TextureView is drawn; Robolectric draws none.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        AppHost.idle();
        assertTrue(fragment.isPlaying());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(fragment.isEnded());
        // Exactly one ready event with the 3000 ms length, then completion, and no error.
        assertEquals("[ready 3000, completed]", events.toString());
    }

    /**
     * Records only completion, errors and ready lengths, in call order; the other callbacks do
     * nothing.
     */
    static class Listener implements AbsPlayerFragment.PlayerListener {
        final List<String> events;

        Listener(List<String> events) {
            this.events = events;
        }

        public void playPauseClicked(boolean playWhenReady) {
        }

        public void playCompleted() {
            events.add("completed");
        }

        public void playError(Exception e) {
            events.add("error");
        }

        public void ready(long duration) {
            events.add("ready " + duration);
        }

        public void bufferUpdate(boolean isBuffering) {
        }

        public void onRetry() {
        }

        public void onConnectKefu() {
        }

        public void sendMobClick() {
        }
    }
}
