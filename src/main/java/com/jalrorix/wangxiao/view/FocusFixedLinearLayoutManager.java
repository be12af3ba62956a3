package com.jalrorix.wangxiao.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

/**
 * 遥控器焦点修正的 LinearLayoutManager：沿列表方向按键时焦点移到相邻的 item，
 * 相邻 item 还没布局出来时先滚过去，布局好后再给它焦点；到了第一项/最后一项焦点留在原处，
 * 不会跳出列表。横穿列表方向的按键照常由系统找焦点。
 */
public class FocusFixedLinearLayoutManager extends LinearLayoutManager {

    public FocusFixedLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public View onInterceptFocusSearch(View focused, int direction) {
        int step = getStep(direction);
        View itemView = step == 0 ? null : findContainingItemView(focused);
        if (itemView == null) {
            return super.onInterceptFocusSearch(focused, direction);
        }
        final int target = getPosition(itemView) + step;
        if (target < 0 || target >= getItemCount()) {
            // First or last item: focus stays.
            return focused;
        }
        View next = findViewByPosition(target);
        if (next == null) {
            scrollToPosition(target);
            // The target is laid out on the next frame; it takes the focus then.
            focused.post(new Runnable() {
                @Override
                public void run() {
                    View view = findViewByPosition(target);
                    View focusable = view == null ? null : findFocusable(view);
                    if (focusable != null) {
                        focusable.requestFocus();
                    }
                }
            });
            return focused;
        }
        View focusable = findFocusable(next);
        return focusable != null ? focusable : focused;
    }

    /**
     * The item itself when it can take focus, otherwise its first focusable child.
     */
    private View findFocusable(View item) {
        if (item.isFocusable()) {
            return item;
        }
        ArrayList<View> views = new ArrayList<>();
        item.addFocusables(views, View.FOCUS_FORWARD);
        return views.isEmpty() ? null : views.get(0);
    }

    /**
     * +1 for the next item, -1 for the previous one, 0 for directions across the list.
     */
    private int getStep(int direction) {
        boolean vertical = getOrientation() == RecyclerView.VERTICAL;
        switch (direction) {
            case View.FOCUS_DOWN:
                return vertical ? 1 : 0;
            case View.FOCUS_UP:
                return vertical ? -1 : 0;
            case View.FOCUS_RIGHT:
                return vertical ? 0 : 1;
            case View.FOCUS_LEFT:
                return vertical ? 0 : -1;
            default:
                return 0;
        }
    }
}
