/*
 * A GridLayoutManager whose vertical scrolling can be switched off at run time through a flag,
 * with predictive item animations turned off.
 */
package com.valletix.wangxiao_plugin.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

public class DisScrollGridLayoutManager extends GridLayoutManager {

    /**
     * Starts true, so the grid scrolls like a plain GridLayoutManager until setCanScroll(false) is
     * called.
     */
    private boolean canScroll = true;

    public DisScrollGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public DisScrollGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public DisScrollGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean canScrollVertically() {
        // Both must hold: the flag can only take scrolling away, and a horizontal grid stays
        // unscrollable vertically even while the flag is true.
        return canScroll && super.canScrollVertically();
    }


    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
