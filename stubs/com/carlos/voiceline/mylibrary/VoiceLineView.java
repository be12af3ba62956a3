// Stand-in for the voice line view library (not served): a line that waves with the volume.
package com.carlos.voiceline.mylibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a horizontal wave across the middle of the view. setVolume (0 to 100) sets how high it
 * swings; each run() moves the wave on one step and eases the drawn height toward the volume.
 * run() may be called from any thread.
 */
public class VoiceLineView extends View implements Runnable {
    private static final int MAX_VOLUME = 100;
    private static final float WAVES = 2f;
    private static final float PHASE_STEP = 0.6f;
    private static final float EASE = 0.5f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private volatile int volume;
    private float amplitude;
    private float phase;

    public VoiceLineView(Context context) {
        super(context);
        init();
    }

    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VoiceLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFF00B9FF);
    }

    public void setVolume(int volume) {
        this.volume = Math.max(0, Math.min(MAX_VOLUME, volume));
    }

    @Override
    public void run() {
        synchronized (this) {
            phase += PHASE_STEP;
            amplitude += (volume / (float) MAX_VOLUME - amplitude) * EASE;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float amp;
        float ph;
        synchronized (this) {
            amp = amplitude;
            ph = phase;
        }
        float centerY = getPaddingTop() + height / 2f;
        float maxSwing = height / 2f - paint.getStrokeWidth();
        path.reset();
        for (int x = 0; x <= width; x += 2) {
            float t = x / (float) width;
            // The swing is largest in the middle and falls to 0 at both ends.
            float envelope = (float) Math.sin(Math.PI * t);
            float y = centerY + (float) Math.sin(2 * Math.PI * WAVES * t + ph) * maxSwing * amp * envelope;
            if (x == 0) {
                path.moveTo(getPaddingLeft() + x, y);
            } else {
                path.lineTo(getPaddingLeft() + x, y);
            }
        }
        canvas.drawPath(path, paint);
    }
}
