/*
 * Draws one row of equally wide cells, each showing a horizontally centered text in its own color.
 * onSizeChanged derives the cell width and the gap width from the width. onDraw places the cells
 * left to right, or right to left when revert is set. showScoreAtIndex fills the per-cell text and
 * color arrays, and setSize reallocates them.
 */
package com.valletix.wangxiao_base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jalrorix.wangxiao.R;

/**
 * 分数条
 */
public class ScoreView extends View {
    private Paint paint = new Paint();

    private float h_space_percent;//等宽的view之间比例
    private float h_space;
    private float itemSize;
    private int columns;//列数
    private String[] texts;//当前显示的text
    private int[] colors;//当前显示的color
    private boolean revert;//是否右对齐

    private float mTextSize;
    private int mTextColor;


    public ScoreView(Context context) {
        this(context, null);
    }

    public ScoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ScoreView);
        h_space_percent = ta.getFloat(R.styleable.ScoreView_sv_h_space_percent, 0.1f);
        columns = ta.getInteger(R.styleable.ScoreView_sv_colums, 5);
        revert = ta.getBoolean(R.styleable.ScoreView_sv_revert, false);
        mTextSize = ta.getDimension(R.styleable.ScoreView_android_textSize, 12);
        mTextColor = ta.getColor(R.styleable.ScoreView_android_textColor, 0xff333333);
        ta.recycle();

        init();
    }

    /**
     * Reapplies the paint settings and allocates fresh, empty text and color arrays, so any call
     * through setSize clears every shown score.
     */
    private void init() {
        paint.setAntiAlias(true);
        paint.setTextSize(mTextSize);
        paint.setColor(mTextColor);
        paint.setTextAlign(Paint.Align.CENTER);
        texts = new String[columns];
        colors = new int[columns];
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int contentWidth = w - getPaddingLeft() - getPaddingRight();
        // Same split as a grid row: columns cells plus (columns - 1) gaps. For example, 540 pixels
        // with 5 columns and a ratio of 0.1 gives a cell width of 100 and a gap of 10.
        itemSize = contentWidth / ((columns + (columns - 1) * h_space_percent));
        if (h_space_percent > 0) {
            h_space = itemSize * h_space_percent;
        }
    }

    public void setSize(int size) {
        this.columns = size;
        init();
        // The width may stay the same, so the cells are sized for the new count here.
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        requestLayout();
    }

    public void showScoreAtIndex(int index, String text, int color) {
        if (index >= columns) {
            return;
        }
        texts[index] = text;
        colors[index] = color;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Centers the text box vertically, since top is negative. For a height of 40, top -11 and
        // bottom 3, the baseline is (40 - 3 + 11) / 2 = 24.
        float baseline = (getHeight() - fontMetrics.bottom - fontMetrics.top) / 2;

        for (int i = 0; i < columns; i++) {
            float left;
            if (revert) {
                left = getWidth() - getPaddingRight() - (i % columns) * (itemSize + h_space) - itemSize;
            } else {
                left = (i % columns) * (itemSize + h_space) + getPaddingLeft();
            }
            float centerX = left + itemSize / 2;

            // The editor preview shows a placeholder label and fills each gap to the right of a
            // cell, so the cell boundaries are visible.
            if (isInEditMode()) {
                canvas.drawText("x分", centerX, baseline, paint);
                canvas.drawRect(left + itemSize, 0, left + itemSize + h_space, getBottom(), paint);
            } else {
                // A color of 0 means no color was set for that cell, and the default text color is
                // kept.
                if (colors[i] != 0) {
                    paint.setColor(colors[i]);
                }
                canvas.drawText(texts[i] == null ? "" : texts[i], centerX, baseline, paint);
                // Restored after every cell so that a custom color does not spill into the next
                // one.
                paint.setColor(mTextColor);
            }
        }
    }
}
