/*
 * Tracks one platform MediaPlayer's state in a field, so each control method checks that state
 * with in() or prepared() before calling the player and then moves the field on. The listeners set
 * up in the constructor also move the state, on prepared, completion and error, and forward every
 * player event to the single Callback. seeking is set by seekTo and cleared by the seek-complete
 * event or by reset. Once release has set STATE_END, no method here calls the player again.
 */
package com.google.android.exoplayer.lib;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Wraps a MediaPlayer and tracks its state, so calls that are not allowed in the current state
 * are skipped instead of putting the player into its error state.
 */
public class AndroidMediaPlayer {
    private static final String TAG = "AndroidMediaPlayer";

    /**
     * STATE_END is set only by release, and every method that would touch the player checks for
     * it.
     */
    public enum State {
        STATE_IDLE, STATE_INITIALIZED, STATE_PREPARING, STATE_PREPARED, STATE_STARTED, STATE_PAUSED,
        STATE_STOPPED, STATE_COMPLETED, STATE_ERROR, STATE_END
    }

    /**
     * Each method is called from the matching listener in the constructor, after the state has
     * been updated where that listener changes it; onError is also called when setDataSource
     * throws.
     */
    public interface Callback {
        void onBufferingUpdate(int percent);

        void onCompletion();

        void onError(int what, int extra);

        void onInfo(int what, int extra);

        void onPrepared();

        void onSeekComplete();

        void onVideoSizeChanged(int width, int height);
    }

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final Callback callback;
    /**
     * A newly built MediaPlayer is idle, so the tracked state starts there.
     */
    private State state = State.STATE_IDLE;
    /**
     * True from seekTo until the seek-complete event, or until reset.
     */
    private boolean seeking;

    @SuppressWarnings("deprecation")
    public AndroidMediaPlayer(int streamType, final Callback callback) {
        this.callback = callback;
        mediaPlayer.setAudioStreamType(streamType);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                state = State.STATE_PREPARED;
                callback.onPrepared();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // When looping, the state is left as it was, so start, pause and seekTo keep being
                // accepted.
                if (!mp.isLooping()) {
                    state = State.STATE_COMPLETED;
                }
                callback.onCompletion();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                state = State.STATE_ERROR;
                callback.onError(what, extra);
                // Returning true marks the error as handled, so the platform does not also call
                // the completion listener.
                return true;
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                callback.onInfo(what, extra);
                return true;
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                callback.onBufferingUpdate(percent);
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                seeking = false;
                callback.onSeekComplete();
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                callback.onVideoSizeChanged(width, height);
            }
        });
    }

    public State getState() {
        return state;
    }

    /**
     * True when the current state equals any of the given states; with no arguments it is false.
     */
    private boolean in(State... states) {
        for (State s : states) {
            if (state == s) {
                return true;
            }
        }
        return false;
    }

    /**
     * STATE_STOPPED is not included, so a stopped player needs prepareAsync before start or seekTo
     * are accepted again.
     */
    public boolean prepared() {
        return in(State.STATE_PREPARED, State.STATE_STARTED, State.STATE_PAUSED, State.STATE_COMPLETED);
    }

    /** A source that cannot be opened is reported through Callback.onError. */
    public void setDataSource(String path) {
        // Only an idle player takes a source: after STATE_PREPARED, for example, this returns at
        // once, and reset is needed first.
        if (state != State.STATE_IDLE) {
            return;
        }
        try {
            mediaPlayer.setDataSource(path);
            state = State.STATE_INITIALIZED;
        } catch (Exception e) {
            // The exception only goes to the log; the callback gets MEDIA_ERROR_UNKNOWN with extra
            // 0, and from STATE_ERROR only reset or release lead on.
            Log.e(TAG, "setDataSource: " + path, e);
            state = State.STATE_ERROR;
            callback.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void setSurface(Surface surface) {
        // Allowed in every state except after release.
        if (state != State.STATE_END) {
            mediaPlayer.setSurface(surface);
        }
    }

    public void setDisplay(SurfaceHolder holder) {
        if (state != State.STATE_END) {
            mediaPlayer.setDisplay(holder);
        }
    }

    public void setVolume(float left, float right) {
        if (state != State.STATE_END) {
            mediaPlayer.setVolume(left, right);
        }
    }

    public void prepareAsync() {
        // Preparation finishes in the prepared listener, which sets STATE_PREPARED and calls
        // onPrepared.
        if (in(State.STATE_INITIALIZED, State.STATE_STOPPED)) {
            state = State.STATE_PREPARING;
            mediaPlayer.prepareAsync();
        }
    }

    public void start() {
        if (prepared()) {
            mediaPlayer.start();
            state = State.STATE_STARTED;
        }
    }

    public void pause() {
        if (in(State.STATE_STARTED, State.STATE_PAUSED)) {
            mediaPlayer.pause();
            state = State.STATE_PAUSED;
        }
    }

    public void stop() {
        // Also accepted while preparing or already stopped; after it, start needs a new
        // prepareAsync.
        if (prepared() || in(State.STATE_STOPPED, State.STATE_PREPARING)) {
            mediaPlayer.stop();
            state = State.STATE_STOPPED;
        }
    }

    public void reset() {
        // Accepted from any state before release, STATE_ERROR included; it also clears seeking.
        if (state != State.STATE_END) {
            mediaPlayer.reset();
            state = State.STATE_IDLE;
            seeking = false;
        }
    }

    public void release() {
        if (state != State.STATE_END) {
            mediaPlayer.release();
            state = State.STATE_END;
        }
    }

    public void seekTo(int msec) {
        // Ignored before preparation or while stopped; isSeeking then stays false.
        if (prepared()) {
            seeking = true;
            mediaPlayer.seekTo(msec);
        }
    }

    public boolean isSeeking() {
        return seeking;
    }

    public boolean isPlaying() {
        // The tracked state is checked first, so the player is only asked while started.
        return state == State.STATE_STARTED && mediaPlayer.isPlaying();
    }

    public boolean isLooping() {
        return state != State.STATE_END && mediaPlayer.isLooping();
    }

    public long getCurrentPosition() {
        // Readable while stopped as well; 0 when idle, preparing, in error or released.
        return prepared() || state == State.STATE_STOPPED ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        // 0 until prepared, and 0 again once stopped.
        return prepared() ? mediaPlayer.getDuration() : 0;
    }
}
