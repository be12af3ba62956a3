/*
 * Stacks a shutter ImageView and a full-size PlayControlView in a black FrameLayout and routes a
 * SimpleExoPlayer's events into them. State changes hide the shutter once playback is ready and
 * refresh or reveal the controls, and position jumps refresh progress. Touch and D-pad input is
 * handled here and forwarded to the controller, whose lock state decides whether the arrow keys
 * seek. Other methods pass settings straight through to the controller.
 */
package com.google.android.exoplayer.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * The video area with a shutter image (e.g. a thumbnail) over it until playback starts, and a
 * PlayControlView on top. A tap shows or hides the controls; D-pad left/right seeks by 10 s.
 */
public class PlayerView extends FrameLayout {
    /**
     * Negated for D-pad left in dispatchKeyEvent.
     */
    private static final int SEEK_STEP_MS = 10000;

    private final ImageView shutterView;
    private final PlayControlView controller;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        // Lets the view take focus and so receive the arrow keys in dispatchKeyEvent.
        setFocusable(true);
        shutterView = new ImageView(context);
        shutterView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Stays hidden until a caller sets an image and shows it through getShutterView.
        shutterView.setVisibility(GONE);
        addView(shutterView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        controller = new PlayControlView(context);
        // Added after the shutter, so the controls draw above it.
        addView(controller, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * player must not be null: a listener is added to it on each call.
     */
    public void setPlayer(SimpleExoPlayer player) {
        controller.setPlayer(player);
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The shutter goes only when the player is READY and meant to play, so a prepared
                // but paused player keeps the image.
                if (playbackState == Player.STATE_READY && playWhenReady) {
                    shutterView.setVisibility(GONE);
                }
                // At the end the controls are shown with showFor(0); any other state only
                // refreshes the progress display.
                if (playbackState == Player.STATE_ENDED) {
                    controller.showFor(0);
                } else {
                    controller.updateProgress();
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Errors bring up the controls with the same call as ENDED.
                controller.showFor(0);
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
                // A seek or period change moves the position without a state change, so progress
                // is refreshed here as well.
                controller.updateProgress();
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }
        });
    }

    public PlayControlView getController() {
        return controller;
    }

    public ImageView getShutterView() {
        return shutterView;
    }

    public void setVisibilityListener(VisibilityListener listener) {
        controller.visibilityListener = listener;
    }

    public boolean isLocked() {
        return controller.isLocked();
    }

    public void showLockLayout(boolean show) {
        controller.setShowLock(show);
    }

    public void toggleFullScreen(boolean fullScreen) {
        controller.setFullScreen(fullScreen);
    }

    /** What the video area shows: black, or the shutter image while it is visible. */
    public Bitmap captureVideoShot() {
        // Null before layout, while the view has no size.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        // Full view size at 4 bytes a pixel: a 1080×608 view takes 1080×608×4 = 2,626,560 bytes.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        if (shutterView.getVisibility() == VISIBLE) {
            shutterView.draw(canvas);
        }
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Toggles only when the finger lifts; returning true for every event, ACTION_DOWN
        // included, is what lets the view receive the later ACTION_UP.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (controller.isShowing()) {
                controller.hide();
            } else {
                controller.show();
            }
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // While locked, the arrow keys fall through to the default dispatch; unlocked, both their
        // down and up events are consumed here.
        if (!controller.isLocked() && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Seeks only on ACTION_DOWN, which key repeats also send, so holding the key keeps
                // stepping; D-pad right gives seekBy(10000).
                controller.seekBy(keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -SEEK_STEP_MS : SEEK_STEP_MS);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Receives true when the controls appear and false when they hide, from
     * PlayControlView.onBarsShown.
     */
    public interface VisibilityListener {
        void onVisibilityChange(boolean visibility);
    }
}
