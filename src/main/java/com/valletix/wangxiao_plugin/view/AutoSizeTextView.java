/*
 * Steps its text size by one density unit per draw until the laid-out lines fill the padded
 * height. After each draw refitText compares that height with the line count times the font
 * height; because setTextSize leads to another layout and draw, the steps repeat until a stop rule
 * applies. setText clears the last gap so new text can shrink or grow again.
 */
package com.valletix.wangxiao_plugin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

public class AutoSizeTextView extends AppCompatTextView {

    private int lastGap;
    private float originalTextSize;
    private float density;

    public AutoSizeTextView(Context context) {
        this(context, null);
    }

    public AutoSizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoSizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        originalTextSize = getTextSize();
    }

    private void refitText() {
        float currentTextSize = getTextSize();
        int lines = getLineCount();
        Paint.FontMetrics metrics = getPaint().getFontMetrics();
        // top is negative in font metrics, hence the absolute value.
        int height = (int) (metrics.bottom + Math.abs(metrics.top));
        int gap = getHeight() - getPaddingBottom() - getPaddingTop() - lines * height;
        // Caps growth: with an original size of 42px and density 3, the size goes 45, 48, 51 and
        // stops, since 9 exceeds 6 while the text still fits.
        if (currentTextSize - originalTextSize > density * 2 && gap >= 0) {
            return;
        }
        // After a shrink to fit, a positive gap does not make the text grow back, which keeps the
        // size from bouncing between two steps.
        if (gap > 0 && lastGap < 0) {
            return;
        }
        lastGap = gap;
        // A gap from -2 to 2 px counts as a fit and leaves the size alone.
        if (gap < -2) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize - density);
        } else if (gap > 2) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize + density);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        lastGap = 0;
        super.setText(text, type);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        refitText();
    }
}
