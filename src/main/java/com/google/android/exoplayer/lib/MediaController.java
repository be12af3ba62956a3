/*
 * Lays a thumbnail, a buffering spinner and a title bar over the views of ControlBar, and answers
 * its position, duration, playing, seek and play/pause overrides from an Android
 * MediaPlayerControl. Until setMediaPlayer is called, the player-backed overrides report 0 or
 * false, or do nothing. The fullScreen flag written by changeScreenState is read again in
 * onBarsShown, so the title bar follows both the screen mode and each show or hide of the
 * controls. The player, activity, listeners and thumbnail are all handed in through setters after
 * construction.
 */
package com.google.android.exoplayer.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalrorix.wangxiao.R;

/**
 * The controls over MediaPlayerFragment's video, driving a MediaPlayerControl, with a thumbnail
 * and a buffering spinner. The title bar shows with the controls only in full screen; its back
 * button calls the navigation listener, or goes back in the activity without one.
 */
public class MediaController extends ControlBar {
    private final LinearLayout topBar;
    private final TextView titleView;
    private final ImageView thumbView;
    private final ProgressBar bufferingView;
    /**
     * Null until setMediaPlayer; each override below checks it before use.
     */
    private android.widget.MediaController.MediaPlayerControl player;
    private OnClickListener navigationListener;
    /**
     * Used by the back button only when no navigation listener is set.
     */
    private Activity activity;
    private VisibilityListener visibilityListener;
    /**
     * Last value passed to changeScreenState; onBarsShown needs it because its own argument
     * carries only the shown flag.
     */
    private boolean fullScreen;

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbView = new ImageView(context);
        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbView.setVisibility(GONE);
        // Index 0 puts the thumbnail first in drawing order, beneath every other child, and
        // MATCH_PARENT makes it cover the whole control area.
        addView(thumbView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        bufferingView = new ProgressBar(context);
        bufferingView.setVisibility(GONE);
        // Added after the thumbnail, so the spinner draws on top of it, centred by the
        // LayoutParams gravity.
        addView(bufferingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        topBar = new LinearLayout(context);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        // ARGB colour with alpha 0x99, so the video shows through the bar.
        topBar.setBackgroundColor(0x99000000);
        topBar.setVisibility(GONE);
        ImageView backView = new ImageView(context);
        backView.setImageResource(R.drawable.ic_action_arrow_back);
        // setPadding takes raw pixels, so the button's physical size differs between screen
        // densities.
        backView.setPadding(24, 24, 24, 24);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation listener takes precedence over the activity; with neither set,
                // the tap does nothing.
                if (navigationListener != null) {
                    navigationListener.onClick(v);
                } else if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        // One line, so a long title does not grow the bar's height.
        titleView.setSingleLine(true);
        topBar.addView(backView);
        topBar.addView(titleView);
        // Added last, so it draws above the thumbnail and spinner; it stays GONE until full screen
        // and shown controls coincide.
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setMediaPlayer(android.widget.MediaController.MediaPlayerControl player) {
        this.player = player;
        // Refreshes the progress display from the new player right away.
        updateProgress();
    }

    /** A tap on the anchor shows or hides the controls. */
    public void setAnchorView(View anchor) {
        // Replaces any click listener already on the anchor; each tap chooses hide() or show()
        // from the current isShowing() state.
        anchor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    hide();
                } else {
                    show();
                }
            }
        });
    }

    public void show(int timeoutMs) {
        showFor(timeoutMs);
    }

    public void updatePausePlay(boolean playing) {
        setPlayingIcon(playing);
    }

    public void showBuffering(boolean buffering) {
        bufferingView.setVisibility(buffering ? VISIBLE : GONE);
    }

    public void setThumbnail(String url) {
        // Made visible before loading, so it covers the area as soon as Glide delivers the image;
        // hideThumb is the only method here that hides it again.
        thumbView.setVisibility(VISIBLE);
        Glide.with(getContext()).load(url).into(thumbView);
    }

    public void hideThumb() {
        thumbView.setVisibility(GONE);
    }

    public void changeScreenState(boolean fullScreen) {
        this.fullScreen = fullScreen;
        setFullScreen(fullScreen);
        // Checks isShowing(), so entering full screen with the controls hidden keeps the title bar
        // hidden until onBarsShown(true).
        topBar.setVisibility(fullScreen && isShowing() ? VISIBLE : GONE);
    }

    @Override
    public boolean isLocked() {
        return super.isLocked();
    }

    @Override
    public void setShowLock(boolean showLock) {
        super.setShowLock(showLock);
    }

    /** Test playback cannot be seeked. */
    public void setTest() {
        seekBar.setEnabled(false);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setNavigationOnClickListener(OnClickListener listener) {
        navigationListener = listener;
    }

    public void setFullScreenViewOnClickListener(OnClickListener listener) {
        fullScreenListener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    @Override
    long position() {
        // 0 without a player, here and in duration().
        return player == null ? 0 : player.getCurrentPosition();
    }

    @Override
    long duration() {
        return player == null ? 0 : player.getDuration();
    }

    @Override
    boolean playing() {
        return player != null && player.isPlaying();
    }

    @Override
    void seekTo(long positionMs) {
        // Seeks only when the player reports canSeekForward, and narrows to int because
        // MediaPlayerControl.seekTo takes int milliseconds.
        if (player != null && player.canSeekForward()) {
            player.seekTo((int) positionMs);
        }
    }

    @Override
    void playPauseClicked() {
        // Without a player the press is ignored; otherwise the current isPlaying() picks pause or
        // start.
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
    }

    @Override
    void onBarsShown(boolean shown) {
        // Same rule as changeScreenState; the visibility listener is told only after the title bar
        // has been updated.
        topBar.setVisibility(fullScreen && shown ? VISIBLE : GONE);
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(shown);
        }
    }

    /**
     * Receives the same shown flag that onBarsShown gets: true when the controls appear, false
     * when they hide.
     */
    public interface VisibilityListener {
        void onVisibilityChanged(boolean visibility);
    }
}
