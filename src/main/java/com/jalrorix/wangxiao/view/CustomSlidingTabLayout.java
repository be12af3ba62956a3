/*
 * Tab strip that passes left and right keys on unhandled, so they move the focus and are not used
 * for scrolling.
 */
package com.jalrorix.wangxiao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.flyco.tablayout.SlidingTabLayout;

/**
 * 遥控器用的 SlidingTabLayout：左右键只用来移动焦点（系统找焦点，界面设的 nextFocusLeft/Right
 * 照样有效），不再被横向滚动吃掉；获得焦点的标题仍会被滚到可见处。
 */
public class CustomSlidingTabLayout extends SlidingTabLayout {

    public CustomSlidingTabLayout(Context context) {
        super(context);
    }

    public CustomSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Returning false leaves the key unhandled, so the normal focus search moves the focus
            // instead of the parent's key handling.
            return false;
        }
        return super.executeKeyEvent(event);
    }
}
