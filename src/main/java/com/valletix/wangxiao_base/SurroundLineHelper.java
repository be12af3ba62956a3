/*
 * Animates a gradient line that travels around the edge of a rectangle drawn on the caller's
 * canvas. Each onDraw call moves the line forward by the configured speed and counts completed
 * laps. After the configured number of laps it fades the line out by five alpha steps per frame.
 * The line is rendered once into a strip bitmap half a perimeter long, then stamped along all four
 * sides. The caller keeps redrawing while isNeedInvalidate returns true. A setter that changes
 * geometry calls reset, which restarts the animation and rebuilds the strip on the next draw.
 */
package com.valletix.wangxiao_base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public class SurroundLineHelper {

    private RectF mRect;
    private Paint mPaint;//画笔
    private boolean needInvalidate;
    private Bitmap mBitmap;
    private Paint mBitmapPaint;
    private SurroundLineConfig mConfig;

    private float mLineWidth = 10;
    private float mLineLength = 100;
    private int mRadius = 0;

    public SurroundLineHelper(SurroundLineConfig config) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);
        mRect = new RectF();
        mConfig = config;
    }

    /**
     * True until initShape has built the strip bitmap and gradient for the current length, width
     * and radius.
     */
    private boolean resetShader = true;
    /**
     * Puts the animation back to lap zero at full opacity and forces the strip to be rebuilt.
     */
    public void reset() {
        resetShader = true;
        mCircleCount = 0;
        dx = 0;
        alpha = 255;
        needInvalidate = true;
    }

    public void setLineLength(float length) {
        if (length <= 0) {
            return;
        }
        if (mLineLength != length) {
            mLineLength = length;
            reset();
        }
    }

    public void setLineWidth(float width) {
        if (width <= 0) {
            return;
        }
        if (mLineWidth != width) {
            mLineWidth = width;
            reset();
        }
    }

    public void setRadius(int radius) {
        if (mRadius != radius) {
            mRadius = radius;
            reset();
        }
    }

    private int alpha = 255;
    private static final int MAX_ALPHA = 255;
    /**
     * Completed laps; compared with mTotalCircleCount to choose between moving and fading.
     */
    private int mCircleCount;
    /**
     * Pixels travelled in the current lap, kept below sum by the wrap in onDraw.
     */
    private int dx;
    public boolean isNeedInvalidate() {
        return needInvalidate;
    }

    public void onDraw(Canvas canvas, float x, float y, float width, float height) {
        // sum is half the perimeter, the length of one lap of the strip.
        float sum = width + height;
        // Once every lap is done the line stops moving and alpha drops by 5 per frame; from 255 it
        // reaches exactly 0 after 51 frames, then drawing stops and needInvalidate turns false.
        if (mCircleCount >= mConfig.mTotalCircleCount) {
            if (alpha == 0) {
                needInvalidate = false;
                return;
            }
            alpha -= 5;
        } else {
            dx += mConfig.mSpeed;
        }
        // A lap ends when dx reaches sum; e.g. width 200, height 100 and speed 3 give sum 300, so
        // a lap takes 100 frames.
        if (dx >= sum) {
            mCircleCount++;
            dx = 0;
        }

        initShape(width, height);

        // Direction flips the sign of the offset and mStart shifts the start point; one wrap
        // brings curr back into [-sum, sum], e.g. sum 300, dx 250, start 100 gives 350, wrapped to
        // 50.
        float curr = mConfig.clockWise ? dx : -dx;
        curr += mConfig.mStart % sum;
        if (curr < -sum) {
            curr += sum;
        } else if (curr > sum) {
            curr -= sum;
        }
        canvas.save();

        // Clipping to the target box hides the part of each strip that runs past a corner.
        canvas.clipRect(x, y, x + width, y + height);
        canvas.translate(x, y);
        mPaint.setAlpha(alpha);
        // Between passes the canvas turns a quarter turn, so the same strip lies along the next
        // side.
        drawBitmap(canvas, curr, sum);
        canvas.rotate(90, width, 0);
        drawBitmap(canvas, curr, sum);
        canvas.translate(sum, 0);
        canvas.rotate(90, 0, 0);
        drawBitmap(canvas, curr, sum);
        canvas.rotate(90, width, 0);
        drawBitmap(canvas, curr, sum);

        canvas.restore();

        needInvalidate = true;
    }

    private void initShape(float w, float h) {
        if (!resetShader) return;
        resetShader = false;
        float sum = w + h;
        // The strip is sum pixels long, so a line longer than half the perimeter cannot fit.
        if (mLineLength > sum) {
            throw new IllegalStateException("line length " + mLineLength +
                    " should < " + w + " + " + h);
        }
        // Gradient runs start colour at 0, end colour at the line's share of the strip, then
        // transparent; e.g. length 100 over sum 300 puts the end colour at about 0.333.
        float offset = mLineLength * 1.0f / sum;
        LinearGradient gradient = new LinearGradient(0, 0, sum, 0,
                new int[] {mConfig.mLineStartColor, mConfig.mLineEndColor, 0x00ffffff},
                new float[] {0, offset, 1}, Shader.TileMode.REPEAT);
        mBitmapPaint.setShader(gradient);

        mBitmap = Bitmap.createBitmap((int) sum, (int) mLineWidth, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(mBitmap);
        if (mConfig.clockWise) {
            // A half turn reverses the gradient, so the start colour sits at the leading end when
            // the line moves forward.
            canvas.rotate(180, sum / 2, mLineWidth / 2);
        }

        mRect.set(0, 0, sum, mLineWidth);
        if (mRadius == 0) {
            canvas.drawRect(mRect, mBitmapPaint);
        } else {
            canvas.drawRoundRect(mRect, mRadius, mRadius, mBitmapPaint);
        }
    }

    /**
     * Draws the strip twice, one strip length apart, so any shift curr in [-sum, sum] still covers
     * 0 to sum with no gap: the second copy fills the tail when curr is negative, and the copy at
     * -sum fills the head otherwise.
     */
    private void drawBitmap(Canvas canvas, float curr, float sum) {
        canvas.save();
        canvas.translate(curr, 0);
        if (curr < 0) {
            canvas.drawBitmap(mBitmap, 0, 0, mPaint);
            canvas.drawBitmap(mBitmap, sum, 0, mPaint);
        } else {
            canvas.drawBitmap(mBitmap, -sum, 0, mPaint);
            canvas.drawBitmap(mBitmap, 0 , 0, mPaint);
        }
        canvas.restore();
    }

    /**
     * Settings read by the helper: mSpeed is pixels per frame, mStart shifts where the line begins
     * along the lap, and the colours are only used when the strip is rebuilt.
     */
    public static class SurroundLineConfig {
        private boolean clockWise = true;
        private int mStart = 0;
        private int mSpeed = 3;
        private int mLineStartColor = 0xff8bfaf8;
        private int mLineEndColor = 0x008bfaf8;
        private int mTotalCircleCount = 3;

        public void setLineColor(int start, int end) {
            mLineStartColor = start;
            mLineEndColor = end;
        }

        public void setStart(int start) {
            mStart = start;
        }

        public void setClockWise(boolean clockWise) {
            this.clockWise = clockWise;
        }

        public void setAnimSpeed(int speed) {
            if (speed <= 0) {
                return;
            }
            mSpeed = speed;
        }

        /**
         * A count of zero or less makes the first draw start fading at once.
         */
        public void setCircleCount(int count) {
            mTotalCircleCount = count;
        }
    }
}
