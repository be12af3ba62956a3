/*
 * Binds ControlBar to an ExoPlayer SimpleExoPlayer: its overrides read position, duration and play
 * state from the player, seek it, and toggle playWhenReady. PlayerView builds it through the
 * package-private constructor and writes visibilityListener directly.
 */
package com.google.android.exoplayer.lib;

import android.content.Context;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * The controls of a PlayerView, driving its SimpleExoPlayer. Until the player knows the duration,
 * the default duration is shown.
 */
public class PlayControlView extends ControlBar {
    /**
     * Null until setPlayer; the overrides then report 0, defaultDuration or false.
     */
    private SimpleExoPlayer player;
    private long defaultDuration;
    private PlayPauseClickListener playPauseClickListener;
    PlayerView.VisibilityListener visibilityListener;

    PlayControlView(Context context) {
        // No attributes: the view is built in code, not inflated.
        super(context, null);
    }

    void setPlayer(SimpleExoPlayer player) {
        this.player = player;
        updateProgress();
    }

    public boolean isVisible() {
        return isShowing();
    }

    public void setDefaultDuration(long durationMs) {
        defaultDuration = durationMs;
        updateProgress();
    }

    public void setFullScreenClickListener(OnClickListener listener) {
        fullScreenListener = listener;
    }

    /** Replaces the plain play/pause toggle of the button. */
    public void setPlayPauseClickListener(PlayPauseClickListener listener) {
        playPauseClickListener = listener;
    }

    @Override
    long position() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    @Override
    long duration() {
        // ExoPlayer reports an unknown duration as the negative TIME_UNSET, so any value of 0 or
        // less falls back; with defaultDuration 600000 and the duration still unknown, 600000 is
        // reported.
        return player != null && player.getDuration() > 0 ? player.getDuration() : defaultDuration;
    }

    @Override
    boolean playing() {
        // BUFFERING counts as playing while playWhenReady is set; ENDED and IDLE never do.
        return player != null && player.getPlayWhenReady() && player.getPlaybackState() != Player.STATE_ENDED
                && player.getPlaybackState() != Player.STATE_IDLE;
    }

    @Override
    void seekTo(long positionMs) {
        if (player != null) {
            player.seekTo(positionMs);
        }
    }

    @Override
    void playPauseClicked() {
        // With a listener set, the player is left untouched even when present.
        if (playPauseClickListener != null) {
            playPauseClickListener.playPauseClicked();
        } else if (player != null) {
            player.setPlayWhenReady(!player.getPlayWhenReady());
        }
    }

    @Override
    void onBarsShown(boolean shown) {
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChange(shown);
        }
    }

    public interface PlayPauseClickListener {
        void playPauseClicked();
    }
}
