/*
 * Image view that answers a press with a quick 100 ms scale pulse and treats a press that lasts
 * past the pulse as a long press. ACTION_DOWN starts the animation. If the animation ends without
 * being canceled, longPressed is set and onLongPressStart fires. ACTION_UP or ACTION_CANCEL
 * cancels the animation and, if a long press had begun, fires onLongPressStop. The canceled and
 * longPressed flags are shared between the touch handler and the animator listener, and they keep
 * each start paired with one stop.
 */
package com.jalrorix.wangxiao.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.jalrorix.util.Logger;

import skin.support.widget.SkinCompatImageView;

public class AudioScoreView extends SkinCompatImageView {
    private ObjectAnimator animator;
    private OnLongPressCallback longPressCallback;
    private boolean longPressed;
    private boolean canceled;

    public void setLongPressCallback(OnLongPressCallback longPressCallback) {
        this.longPressCallback = longPressCallback;
    }

    private void scale() {
        // Reset on every press, so a cancel from the previous press cannot suppress this one.
        canceled = false;
        setScaleX(1);
        setScaleY(1);
        // Scales both axes 1 → 1.4 → 1 linearly over 100 ms. This pulse length is the long-press
        // threshold.
        animator = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.4f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.4f, 1f));
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(100);
        animator.removeAllListeners();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                Logger.e("onAnimationCancel");
                canceled = true;
                setScaleX(1);
                setScaleY(1);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.e("onAnimationEnd");
                // Makes onLongPressStart fire at most once until a release clears the flag.
                if (longPressed) {
                    return;
                }
                // Release after 40 ms: cancel() runs onAnimationCancel (canceled = true) and then
                // this method. That sets longPressed without calling start. onTouchEvent then
                // clears the flag and skips stop, because canceled is true.
                longPressed = true;
                if (!canceled && longPressCallback != null) {
                    longPressCallback.onLongPressStart();
                }
            }
        });
        animator.start();
    }

    public interface OnLongPressCallback {
        void onLongPressStart();

        void onLongPressStop();
    }

    public AudioScoreView(Context context) {
        super(context);
    }

    public AudioScoreView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioScoreView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isEnabled()) {
                    scale();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!isEnabled()) {
                    break;
                }
                // Clearing the animator keeps a later ACTION_UP or ACTION_CANCEL from cancelling
                // it a second time.
                if (animator != null) {
                    animator.cancel();
                    animator = null;
                }
                if (longPressed) {
                    longPressed = false;
                    if (!canceled && longPressCallback != null) {
                        longPressCallback.onLongPressStop();
                    }
                }
                break;
        }
        // The base class still handles every event, so normal click handling and the return value
        // come from it.
        return super.onTouchEvent(ev);
    }
}
