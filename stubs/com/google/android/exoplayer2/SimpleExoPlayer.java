// Stand-in for ExoPlayer 2 (not served), no decoding.
package com.google.android.exoplayer2;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Plays nothing: after prepare it reports BUFFERING, then READY on the main looper, moves the
 * position with the main looper's clock while playWhenReady is set and reports ENDED at the
 * duration. Remote media is read from its URL on a thread of its own, as a player loads it, until
 * the player is prepared again, stopped or released. A missing local file, or remote media that
 * can't be read, is reported as a source error. The duration is read from a
 * local file's metadata; where that gives nothing (remote media, assets) it is
 * DEFAULT_DURATION_MS.
 */
public class SimpleExoPlayer {
    /**
     * ExoPlayer has no such fallback: a duration it can't learn stays TIME_UNSET, while here it
     * becomes this value.
     */
    static final long DEFAULT_DURATION_MS = 60000;
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<Player.EventListener> listeners = new CopyOnWriteArraySet<>();
    private final Runnable endReached = new Runnable() {
        @Override
        public void run() {
            positionMs = durationMs;
            setState(Player.STATE_ENDED);
        }
    };
    private MediaSource mediaSource;
    private Surface videoSurface;
    private int playbackState = Player.STATE_IDLE;
    private boolean playWhenReady;
    private long positionMs;
    private long anchorMs;
    private long durationMs = TIME_UNSET;
    /** The read of the remote media being loaded, if any. */
    private HttpURLConnection loading;

    SimpleExoPlayer() {
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /** No renderer runs, so these listeners are never called. */
    public void setAudioDebugListener(AudioRendererEventListener listener) {
    }

    public void setVideoDebugListener(VideoRendererEventListener listener) {
    }

    public void addMetadataOutput(MetadataOutput output) {
    }

    /** Kept only: nothing is drawn on it. */
    public void setVideoSurface(Surface surface) {
        videoSurface = surface;
    }

    public void clearVideoSurface() {
        videoSurface = null;
    }

    /**
     * resetState is ignored here, while ExoPlayer resets the timeline, manifest, tracks and track
     * selections when it is true.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        handler.removeCallbacksAndMessages(null);
        stopLoading();
        this.mediaSource = mediaSource;
        if (resetPosition) {
            positionMs = 0;
        }
        durationMs = TIME_UNSET;
        // BUFFERING and the start of loading reach listeners inside this call, while ExoPlayer
        // reports state and loading changes later through its event handler.
        setState(Player.STATE_BUFFERING);
        for (Player.EventListener listener : listeners) {
            listener.onLoadingChanged(true);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                sourceLoaded();
            }
        });
        Uri uri = mediaSource.getUri();
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            load(uri);
        }
    }

    /** Reads the remote media to its end; a read that fails is reported on the main looper. */
    private void load(Uri uri) {
        final HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        } catch (IOException e) {
            return;
        }
        loading = connection;
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    while (in.read(buffer) != -1) {
                        // the media is only loaded, not decoded
                    }
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (loading == connection) {
                                sourceError(e);
                            }
                        }
                    });
                }
            }
        }, "player-loader");
        reader.setDaemon(true);
        reader.start();
    }

    private void stopLoading() {
        if (loading != null) {
            loading.disconnect();
            loading = null;
        }
    }

    private void sourceError(IOException cause) {
        handler.removeCallbacksAndMessages(null);
        loading = null;
        positionMs = getCurrentPosition();
        ExoPlaybackException error = ExoPlaybackException.createForSource(cause);
        playbackState = Player.STATE_IDLE;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
        setState(Player.STATE_IDLE);
    }

    private void sourceLoaded() {
        Uri uri = mediaSource.getUri();
        for (Player.EventListener listener : listeners) {
            listener.onLoadingChanged(false);
        }
        if (isLocalFile(uri) && (uri.getPath() == null || !new File(uri.getPath()).isFile())) {
            sourceError(new FileDataSource.FileDataSourceException(new FileNotFoundException(uri.getPath())));
            return;
        }
        durationMs = readDuration(uri);
        positionMs = Math.min(positionMs, durationMs);
        for (Player.EventListener listener : listeners) {
            listener.onTimelineChanged(new Timeline(durationMs), null);
            listener.onTracksChanged(TrackGroupArray.EMPTY, new TrackSelectionArray());
        }
        anchorMs = SystemClock.uptimeMillis();
        setState(Player.STATE_READY);
        scheduleEnd();
    }

    private static boolean isLocalFile(Uri uri) {
        return Util.isLocalFileUri(uri) && (uri.getPath() == null || !uri.getPath().startsWith("/android_asset/"));
    }

    private static long readDuration(Uri uri) {
        if (isLocalFile(uri) && uri.getPath() != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(uri.getPath());
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (duration != null && Long.parseLong(duration) > 0) {
                    return Long.parseLong(duration);
                }
            } catch (RuntimeException ignored) {
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        return DEFAULT_DURATION_MS;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        positionMs = getCurrentPosition();
        anchorMs = SystemClock.uptimeMillis();
        this.playWhenReady = playWhenReady;
        scheduleEnd();
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    /**
     * A seek never passes through BUFFERING here: READY stays READY and ENDED goes straight back
     * to READY, while ExoPlayer buffers at the new position first.
     */
    public void seekTo(long positionMs) {
        positionMs = Math.max(0, positionMs);
        this.positionMs = durationMs > 0 ? Math.min(positionMs, durationMs) : positionMs;
        anchorMs = SystemClock.uptimeMillis();
        for (Player.EventListener listener : listeners) {
            listener.onPositionDiscontinuity();
        }
        if (playbackState == Player.STATE_ENDED && this.positionMs < durationMs) {
            setState(Player.STATE_READY);
        }
        scheduleEnd();
    }

    public long getCurrentPosition() {
        if (playbackState == Player.STATE_READY && playWhenReady) {
            return Math.min(durationMs, positionMs + SystemClock.uptimeMillis() - anchorMs);
        }
        return positionMs;
    }

    public long getDuration() {
        return durationMs;
    }

    /** A prepared local file counts as fully buffered; remote media only up to the position. */
    public long getBufferedPosition() {
        if (durationMs <= 0) {
            return 0;
        }
        return Util.isLocalFileUri(mediaSource.getUri()) ? durationMs : getCurrentPosition();
    }

    public int getBufferedPercentage() {
        return durationMs <= 0 ? 0 : (int) (getBufferedPosition() * 100 / durationMs);
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
        stopLoading();
        positionMs = getCurrentPosition();
        if (playbackState != Player.STATE_IDLE) {
            setState(Player.STATE_IDLE);
        }
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        stopLoading();
        listeners.clear();
        positionMs = getCurrentPosition();
        playbackState = Player.STATE_IDLE;
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endReached);
        if (playbackState == Player.STATE_READY && playWhenReady) {
            handler.postDelayed(endReached, Math.max(0, durationMs - positionMs));
        }
    }

    private void setState(int playbackState) {
        this.playbackState = playbackState;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
