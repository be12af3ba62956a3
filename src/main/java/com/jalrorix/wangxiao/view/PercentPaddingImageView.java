/*
 * Image view whose padding is a fraction of its own size. The fraction is read from pp_padding
 * (default 0) and applied each time the size changes: horizontal padding from the width, vertical
 * padding from the height.
 */
package com.jalrorix.wangxiao.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.jalrorix.wangxiao.R;

import skin.support.widget.SkinCompatImageView;

public class PercentPaddingImageView extends SkinCompatImageView {

    private float ratio;

    public PercentPaddingImageView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public PercentPaddingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public PercentPaddingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PercentPaddingImageView, defStyleAttr, 0);
        ratio = array.getFloat(R.styleable.PercentPaddingImageView_pp_padding, 0f);
        array.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: 200×100 with a ratio of 0.1 gives 20 px left and right and 10 px top and
        // bottom. The casts truncate fractional pixels.
        int xp = (int) (w * ratio);
        int yp = (int) (h * ratio);
        setPadding(xp, yp, xp, yp);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring is left entirely to the base view; only the padding depends on the size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
