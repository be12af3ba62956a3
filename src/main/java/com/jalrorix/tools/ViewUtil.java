package com.jalrorix.tools;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Enlarges a view's touch area by installing a TouchDelegate on its parent, so that taps landing
 * near the view are passed to it.
 */
public class ViewUtil {

    /**
     * 把 view 的点击区域向四周各扩大 size 像素（通过父 view 的 TouchDelegate，父 view 只能代理一个子 view）
     */
    public static void expandTouchArea(final View view, final int size) {
        final View parent = (View) view.getParent();
        if (parent == null) {
            return;
        }
        // Posted so that getHitRect reads the view's bounds after the parent has laid it out; run
        // immediately, the rect could still be empty.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                view.getHitRect(rect);
                rect.left -= size;
                rect.top -= size;
                rect.right += size;
                rect.bottom += size;
                parent.setTouchDelegate(new TouchDelegate(rect, view));
            }
        });
    }
}
