/*
 * Lets the user drag the text view within its parent by changing its translation. A touch that
 * never passes the touch slop counts as a click instead. moveTo clamps each position to the
 * parent's bounds.
 */
package com.jalrorix.commonlib.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 可以用手指拖动位置的 TextView（不超出父 view），没有拖动时按普通点击处理
 */
public class DragTextView extends AppCompatTextView {

    /**
     * The system touch slop in pixels: movement up to this distance from the down point still
     * counts as a tap.
     */
    private final int touchSlop;
    private float downRawX;
    private float downRawY;
    private float downTranslationX;
    private float downTranslationY;
    private boolean dragging;

    public DragTextView(Context context) {
        this(context, null);
    }

    public DragTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Screen coordinates are used because the view itself moves, which would shift
                // view-relative coordinates under the finger.
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downTranslationX = getTranslationX();
                downTranslationY = getTranslationY();
                dragging = false;
                // Keeps the parent, such as a scrolling container, from taking over the gesture
                // while the finger is down.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // Once past the slop, the drag lasts until the gesture ends; the offset is
                // measured from the down point, so a 20 px move with a slop of 16 moves the view
                // the full 20 px.
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    moveTo(downTranslationX + dx, downTranslationY + dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                // Only a gesture that never became a drag counts as a click; a cancel never does.
                if (!dragging) {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * 移到 translation (x, y)，限制在父 view 范围内
     */
    private void moveTo(float x, float y) {
        View parent = (View) getParent();
        if (parent != null) {
            // With left 100, right 300 and a parent 1080 wide, x stays between -100 and 780.
            x = clamp(x, -getLeft(), parent.getWidth() - getRight());
            y = clamp(y, -getTop(), parent.getHeight() - getBottom());
        }
        setTranslationX(x);
        setTranslationY(y);
    }

    private static float clamp(float value, float min, float max) {
        // A view larger than its parent gives an empty range, so it sits at the left or top edge.
        if (max < min) {
            return min;
        }
        return Math.max(min, Math.min(max, value));
    }
}
