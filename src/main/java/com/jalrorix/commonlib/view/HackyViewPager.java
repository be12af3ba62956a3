/*
 * A ViewPager that can be locked against swipe paging and that treats an IllegalArgumentException
 * from the base touch handling as an unhandled event. Both touch methods check the lock first, so
 * while locked the pager neither intercepts nor consumes touches and its children still receive
 * them.
 */
package com.jalrorix.commonlib.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager：吞掉多点触控时（如里面的图片缩放）support ViewPager 抛出的 IllegalArgumentException；
 * setLocked(true) 后不能用手势翻页，只能 setCurrentItem
 */
public class HackyViewPager extends ViewPager {

    /**
     * Set only by setLocked; setCurrentItem is not overridden, so it still changes pages while
     * this is true.
     */
    private boolean locked;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (locked) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (locked) {
            return false;
        }
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
