/*
 * Image view that draws one line of text centered over its image. The text is scaled uniformly so
 * that it fills the fraction text_height_percent of the largest box with the text's aspect ratio
 * that fits the view. Text size, color and fraction come from styled attributes, with defaults of
 * 16 px, white and 0.5. setText and setTextColor only store the value and request a redraw, and
 * onDraw does all the sizing.
 */
package com.jalrorix.wangxiao.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.jalrorix.wangxiao.R;

import skin.support.widget.SkinCompatImageView;

public class ImageTextView extends SkinCompatImageView {

    private Paint mPaint;
    private String mText;
    private Paint.FontMetrics mFontMetrics;
    private float mTextHeightPercent;

    public ImageTextView(@NonNull Context context) {
        this(context, null);
    }

    public ImageTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ImageTextView, defStyleAttr, 0);
        // getDimension returns pixels, so the fallback of 16 is 16 px, not 16 sp.
        float textSize = array.getDimension(R.styleable.ImageTextView_android_textSize, 16);
        int textColor = array.getColor(R.styleable.ImageTextView_android_textColor, Color.WHITE);
        mTextHeightPercent = array.getFloat(R.styleable.ImageTextView_text_height_percent, .5f);
        array.recycle();
        mPaint = new Paint();
        mPaint.setColor(textColor);
        mPaint.setTextSize(textSize);
        mPaint.setAntiAlias(true);
        // Font metrics are captured once; nothing here changes the text size afterwards, so they
        // stay valid.
        mFontMetrics = mPaint.getFontMetrics();
    }

    public void setText(String text) {
        mText = text;
        // postInvalidate lets setText be called from a thread other than the UI thread.
        postInvalidate();
    }

    public void setTextColor(@ColorInt int textColor) {
        mPaint.setColor(textColor);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(mText)) {
            canvas.save();
            mPaint.setTextAlign(Paint.Align.CENTER);
            float tw = mPaint.measureText(mText);
            float th = mFontMetrics.descent - mFontMetrics.ascent;
            // Example: view 200×100 (wRatio 2), text 300×50 (textRatio 6). Since 6 > 2, the box is
            // x = 200 and y ≈ 33.3. Both scales come to about 0.333, so the text is drawn
            // 100×16.7, half the box.
            float textRatio = tw * 1f / th;
            float wRatio = getWidth() * 1f / getHeight();
            float x, y;
            if (textRatio > wRatio) {
                y = getWidth() * 1f / textRatio;
                x = getWidth();
            } else {
                y = getHeight();
                x = getHeight() * 1f * textRatio;
            }
            float scaleX = x * mTextHeightPercent / tw;
            float scaleY = y * mTextHeightPercent / th;
            // Scaling about the view center keeps text drawn at the center in place.
            canvas.scale(scaleX, scaleY, getWidth() / 2, getHeight() / 2);
            // Puts the baseline so that the midpoint between the top and bottom metrics falls on
            // the vertical center.
            int baseY = (int) (getHeight() / 2 - mFontMetrics.top / 2f - mFontMetrics.bottom / 2f);
            canvas.drawText(mText, getWidth() / 2, baseY, mPaint);
            canvas.restore();
        }
    }
}
