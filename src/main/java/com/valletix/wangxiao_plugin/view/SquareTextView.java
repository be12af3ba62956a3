/*
 * A checkable text view that becomes square, with its side equal to its height, when the height is
 * given exactly. On top of the normal TextView drawing, it draws its own separately stored string
 * in white, centered, at a third of the view height.
 */
package com.valletix.wangxiao_plugin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import skin.support.widget.SkinCompatCheckedTextView;

public class SquareTextView extends SkinCompatCheckedTextView {
    Paint paint;
    String text;

    public SquareTextView(Context context) {
        super(context);
        init();
    }

    public SquareTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SquareTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            setMeasuredDimension(heightSize, heightSize);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Stores text drawn by onDraw, separate from the TextView's own text. Until it is set, onDraw
     * draws no text of its own.
     */
    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The parent draws first, so the custom text is painted over the regular content.
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        paint.setTextSize(height / 3);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // FontMetrics top is negative and bottom is positive, so this baseline centers the span
        // between them vertically within the view.
        float y = (height - metrics.bottom - metrics.top) / 2;
        if (text != null) {
            canvas.drawText(text, width / 2, y, paint);
        }
    }
}
