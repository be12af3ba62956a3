/*
 * Creates a SimpleExoPlayer on demand and feeds it through OkHttp-backed data sources whose
 * bandwidth meter reports each bitrate estimate as speedChanged. play stores the uris and starts
 * at index 0; prepare builds the player if needed, seeks, prepares the uri at index and asks to
 * play, which first requires audio focus. playerListener prepares the next uri when one ends, and
 * otherwise runs the position loop, gives up focus at the end and forwards the state. update
 * reposts itself only while the player is ready and set to play.
 */
package com.google.android.exoplayer.lib;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import okhttp3.OkHttpClient;

/**
 * Plays audio for an activity: one player, made on the first play and dropped by releasePlayer.
 * Playing takes the audio focus; state changes, errors, focus changes and, while playing, the
 * position every 100 ms are passed to the PlayCallback on the main thread. A list of uris plays
 * one after another, reporting ENDED only after the last.
 */
public class ExoUtil {
    private static final int UPDATE_INTERVAL_MS = 100;

    private final Context context;
    private final AudioManager audioManager;
    /**
     * Main-thread handler used for bandwidth events, media-source events, the update loop and the
     * posted move to the next uri.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DefaultBandwidthMeter bandwidthMeter;
    private final DataSource.Factory dataSourceFactory;
    private SimpleExoPlayer player;
    private EventLogger eventLogger;
    private PlayCallback playCallback;
    private Uri[] uris;
    private int index;
    private boolean hasFocus;

    public ExoUtil(Context context, OkHttpClient okHttpClient, String userAgent) {
        this.context = context.getApplicationContext();
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.bandwidthMeter = new DefaultBandwidthMeter(handler, new BandwidthMeter.EventListener() {
            @Override
            public void onBandwidthSample(int elapsedMs, long bytes, long bitrate) {
                if (playCallback != null) {
                    playCallback.speedChanged(bitrate);
                }
            }
        });
        this.dataSourceFactory = new DefaultDataSourceFactory(this.context, bandwidthMeter,
                new OkHttpDataSourceFactory(okHttpClient, userAgent, bandwidthMeter));
    }

    public void setPlayCallback(PlayCallback playCallback) {
        this.playCallback = playCallback;
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /** The uris last given to play, or null before the first play. */
    public Uri[] getUris() {
        return uris;
    }

    public void play(Uri... uris) {
        play(0, uris);
    }

    public void play(Uri uri, long positionMs) {
        // A single uri started at positionMs.
        play(positionMs, uri);
    }

    private void play(long positionMs, Uri... uris) {
        // Null or empty input leaves the current uris and playback untouched.
        if (uris == null || uris.length == 0) {
            return;
        }
        // The array is kept as given and read by index.
        this.uris = uris;
        this.index = 0;
        prepare(positionMs);
    }

    /** Plays the last uris again from the start. */
    public void repeatPlay() {
        // Does nothing before the first play.
        if (uris != null) {
            index = 0;
            prepare(0);
        }
    }

    private void prepare(long positionMs) {
        // Player, track selector and logger are built together on first use and reused until
        // releasePlayer.
        if (player == null) {
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(bandwidthMeter));
            eventLogger = new EventLogger(trackSelector);
            player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(context, null,
                    DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF), trackSelector);
            player.addListener(playerListener);
            player.addListener(eventLogger);
            player.setAudioDebugListener(eventLogger);
            player.addMetadataOutput(eventLogger);
        }
        // The seek comes before prepare, and prepare is told not to reset the position, so
        // playback starts at positionMs; resetState drops the previous source's state.
        player.seekTo(positionMs);
        player.prepare(new ExtractorMediaSource(uris[index], dataSourceFactory, new DefaultExtractorsFactory(), handler,
                eventLogger), false, true);
        // Playback starts only if audio focus is granted.
        setPlayWhenReady(true);
    }

    public void seekTo(long positionMs) {
        if (player != null) {
            player.seekTo(positionMs);
            // Reports the new position at once and restarts the loop if playing.
            update.run();
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (player == null) {
            return;
        }
        // Pausing never needs focus; when playing is refused, requestFocus has already sent
        // focusChange(false) and the player is left as it was.
        if (playWhenReady && !requestFocus()) {
            return;
        }
        player.setPlayWhenReady(playWhenReady);
    }

    public void playPause() {
        if (player != null) {
            setPlayWhenReady(!player.getPlayWhenReady());
        }
    }

    public void stop() {
        if (player != null) {
            // The player is kept for the next play; only the focus is released.
            player.stop();
        }
        abandonFocus();
    }

    public void releasePlayer() {
        // The loop stops here; the next play builds a new player and logger.
        handler.removeCallbacks(update);
        if (player != null) {
            player.release();
            player = null;
            eventLogger = null;
        }
        abandonFocus();
    }

    /** Asks for the focus if not held; a refusal is reported as focusChange(false). */
    private boolean requestFocus() {
        if (!hasFocus) {
            // hasFocus becomes true only when the request is granted.
            hasFocus = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            if (!hasFocus && playCallback != null) {
                playCallback.focusChange(false);
            }
        }
        return hasFocus;
    }

    private void abandonFocus() {
        if (hasFocus) {
            audioManager.abandonAudioFocus(focusListener);
            hasFocus = false;
        }
    }

    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // A loss that only asks to lower the volume keeps playing.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                return;
            }
            // Focus gains are positive and losses negative, so a transient loss also clears
            // hasFocus; the player itself is not paused here.
            hasFocus = focusChange > 0;
            if (playCallback != null) {
                playCallback.focusChange(hasFocus);
            }
        }
    };

    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            // Removing itself first keeps at most one run pending, however often update is called
            // directly.
            handler.removeCallbacks(this);
            if (player == null) {
                return;
            }
            if (playCallback != null) {
                playCallback.playUpdate(player.getCurrentPosition(), player.getDuration(), player.getBufferedPosition());
            }
            // After pause, buffering or the end, the loop stops until the next state change or
            // seek runs update again.
            if (player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady()) {
                handler.postDelayed(this, UPDATE_INTERVAL_MS);
            }
        }
    };

    private final Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // With 3 uris, the end of index 1 moves to index 2 with nothing reported; the end of
            // index 2 fails 2 + 1 < 3 and is reported as ENDED.
            if (playbackState == Player.STATE_ENDED && uris != null && index + 1 < uris.length) {
                index++;
                // Preparing happens in a later message, not inside this callback; the null check
                // skips it if releasePlayer ran meanwhile.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (player != null) {
                            prepare(0);
                        }
                    }
                });
                return;
            }
            update.run();
            if (playbackState == Player.STATE_ENDED) {
                // Focus is given up only after the last uri ends.
                abandonFocus();
            }
            if (playCallback != null) {
                playCallback.playStateChange(playWhenReady, playbackState);
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            if (playCallback != null) {
                playCallback.playError(error);
            }
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
        }

        @Override
        public void onPositionDiscontinuity() {
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }
    };

    /**
     * speedChanged gets the bandwidth meter's bitrate estimate; playStateChange uses the player's
     * state values, and positions are in milliseconds.
     */
    public interface PlayCallback {
        void playUpdate(long position, long duration, long bufferedPosition);

        void playStateChange(boolean playWhenReady, int playbackState);

        void speedChanged(float bitrateEstimate);

        void playError(ExoPlaybackException e);

        void focusChange(boolean focus);
    }
}
