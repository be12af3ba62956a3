/*
 * Builds the control views in code and leaves playback to subclasses, which supply position,
 * duration, playing state, seeking, play/pause and a notice when the bars change visibility.
 * showFor makes the bars visible, refreshes progress and posts hideAction; updateProgress reposts
 * itself every second while the bottom bar is showing, and hide removes both runnables. Seek-bar
 * progress runs from 0 to 1000 and is scaled against duration(). While the user drags the thumb,
 * the periodic refresh leaves the position text and thumb alone.
 */
package com.google.android.exoplayer.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The controls shared by PlayControlView and MediaController: a bottom bar with play/pause,
 * position, a seek bar over a strip of the watched slots, duration and a full-screen button, and
 * a lock button at the left edge. Shown bars hide again after the timeout (none for 0), and the
 * position is refreshed every second while they are shown. While locked only the lock button
 * shows.
 */
abstract class ControlBar extends FrameLayout {
    /**
     * Used by show; showFor takes any timeout, and 0 or less leaves the bars up.
     */
    private static final int DEFAULT_TIMEOUT_MS = 5000;

    final SeekBar seekBar;
    private final LinearLayout bottomBar;
    private final ImageView playPauseView;
    private final TextView positionView;
    private final TextView durationView;
    private final TextView fullScreenView;
    private final TextView lockView;
    private final WatchedView watchedView;
    /**
     * Called by the full-screen button; while null the button does nothing.
     */
    OnClickListener fullScreenListener;
    /**
     * Whether the bottom bar is shown; only setBarsShown changes it, reporting each change through
     * onBarsShown.
     */
    private boolean showing;
    private boolean locked;
    private boolean showLock;
    /**
     * True while the user holds the seek-bar thumb.
     */
    private boolean dragging;

    private final Runnable hideAction = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    private final Runnable updateAction = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    ControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = getResources().getDisplayMetrics().density;
        bottomBar = new LinearLayout(context);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        bottomBar.setBackgroundColor(0x99000000);
        bottomBar.setPadding((int) (8 * dp), 0, (int) (8 * dp), 0);
        // The bottom bar stays hidden until the first show.
        bottomBar.setVisibility(GONE);
        playPauseView = new ImageView(context);
        playPauseView.setImageResource(android.R.drawable.ic_media_play);
        playPauseView.setFocusable(false);
        playPauseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playPauseClicked();
                // Each click restarts the hide timeout.
                show();
            }
        });
        positionView = text(context, "00:00");
        durationView = text(context, "00:00");
        fullScreenView = text(context, "全屏");
        fullScreenView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullScreenListener != null) {
                    fullScreenListener.onClick(v);
                }
            }
        });
        seekBar = new SeekBar(context);
        // Progress is in thousandths of the duration: at a duration of 200000 ms, progress 250
        // means 50000 ms.
        seekBar.setMax(1000);
        seekBar.setFocusable(false);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    // During a drag only the text follows the thumb; the seek itself happens on
                    // release.
                    positionView.setText(Utils.stringForTime(duration() * progress / 1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
                // The pending hide is dropped so the bar cannot vanish mid-drag.
                removeCallbacks(hideAction);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                dragging = false;
                // With a duration of 0 or less no seek is made, but the bar is still shown again.
                if (duration() > 0) {
                    seekTo(duration() * bar.getProgress() / 1000);
                }
                show();
            }
        });
        watchedView = new WatchedView(context);
        FrameLayout seekFrame = new FrameLayout(context);
        // The watched strip is 3 dp tall at the bottom of the frame; the seek bar is added after
        // it and so is drawn on top.
        seekFrame.addView(watchedView, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (3 * dp), Gravity.BOTTOM));
        seekFrame.addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        bottomBar.addView(playPauseView, (int) (40 * dp), (int) (40 * dp));
        bottomBar.addView(positionView);
        // Zero width with weight 1 gives the seek frame all the width the other controls leave.
        bottomBar.addView(seekFrame, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bottomBar.addView(durationView);
        bottomBar.addView(fullScreenView);
        addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        lockView = text(context, "锁定");
        lockView.setVisibility(GONE);
        lockView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The show call below applies the change: showFor shows the bottom bar only when
                // not locked.
                locked = !locked;
                lockView.setText(locked ? "解锁" : "锁定");
                show();
            }
        });
        addView(lockView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.START));
    }

    private static TextView text(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setPadding(16, 16, 16, 16);
        view.setFocusable(false);
        return view;
    }

    /**
     * Subclasses give these in milliseconds; a duration of 0 or less is treated as unknown.
     */
    abstract long position();

    abstract long duration();

    abstract boolean playing();

    abstract void seekTo(long positionMs);

    abstract void playPauseClicked();

    /**
     * Called only when the bottom bar's shown state actually changes.
     */
    abstract void onBarsShown(boolean shown);

    public void show() {
        showFor(DEFAULT_TIMEOUT_MS);
    }

    /**
     * Each call removes the pending hide and posts a new one, so repeated calls extend the time
     * shown. showing is set before updateProgress, so the one-second refresh starts only when the
     * bottom bar is shown, not while locked.
     */
    void showFor(int timeoutMs) {
        lockView.setVisibility(showLock ? VISIBLE : GONE);
        setBarsShown(!locked);
        updateProgress();
        removeCallbacks(hideAction);
        if (timeoutMs > 0) {
            postDelayed(hideAction, timeoutMs);
        }
    }

    public void hide() {
        // Stops both the pending hide and the refresh loop.
        removeCallbacks(hideAction);
        removeCallbacks(updateAction);
        lockView.setVisibility(GONE);
        setBarsShown(false);
    }

    private void setBarsShown(boolean shown) {
        // Visibility is set on every call, but onBarsShown fires only on a change.
        bottomBar.setVisibility(shown ? VISIBLE : GONE);
        if (showing != shown) {
            showing = shown;
            onBarsShown(shown);
        }
    }

    boolean isShowing() {
        return showing;
    }

    boolean isLocked() {
        return locked;
    }

    void setShowLock(boolean showLock) {
        this.showLock = showLock;
    }

    void setFullScreen(boolean fullScreen) {
        fullScreenView.setText(fullScreen ? "退出全屏" : "全屏");
    }

    void seekBy(long offsetMs) {
        if (duration() > 0) {
            // The target is clamped to 0..duration: position 3000 with offset -10000 seeks to 0.
            seekTo(Math.max(0, Math.min(duration(), position() + offsetMs)));
        }
        show();
    }

    void setPlayingIcon(boolean playing) {
        playPauseView.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    public void setFullScreenViewVisibility(int visibility) {
        fullScreenView.setVisibility(visibility);
    }

    /** Marks the watched slots, one flag per equal part of the video. */
    public void setProgressData(boolean[] progressData) {
        // The array is stored as given, so later changes to it appear on the next redraw, which
        // updateProgress triggers.
        watchedView.data = progressData;
        watchedView.invalidate();
    }

    void updateProgress() {
        // Removing first keeps at most one refresh pending however often this is called.
        removeCallbacks(updateAction);
        long duration = duration();
        // A negative duration counts as 0 here: duration -1 with position 5000 shows 0.
        long position = Math.min(position(), Math.max(duration, 0));
        setPlayingIcon(playing());
        durationView.setText(Utils.stringForTime(duration));
        if (!dragging) {
            positionView.setText(Utils.stringForTime(position));
            // For example, position 45000 of 180000 gives progress 250.
            seekBar.setProgress(duration > 0 ? (int) (position * 1000 / duration) : 0);
        }
        watchedView.invalidate();
        // Reposting stops once showing is false, ending the loop.
        if (showing) {
            postDelayed(updateAction, 1000);
        }
    }

    /**
     * Splits its width into equal slots, one per flag, and fills each true slot: 10 flags on a 500
     * px view give 50 px slots, so slot 3 covers 150 to 200.
     */
    private static final class WatchedView extends View {
        private final Paint paint = new Paint();
        boolean[] data;

        WatchedView(Context context) {
            super(context);
            paint.setColor(0xFFFFC107);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Null or empty data draws nothing.
            if (data == null || data.length == 0) {
                return;
            }
            float width = (float) getWidth() / data.length;
            for (int i = 0; i < data.length; i++) {
                if (data[i]) {
                    canvas.drawRect(i * width, 0, (i + 1) * width, getHeight(), paint);
                }
            }
        }
    }
}
