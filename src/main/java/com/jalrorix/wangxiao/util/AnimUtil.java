/*
 * Runs view animations: card flips, a scale-in, a swap shuffle and a spring wrapped in an RxJava
 * Observable. Each flip chains two rotationY animators. The first half's end listener hides the
 * old view, shows the new one and starts the second half, so the swap happens while both views are
 * edge-on. SpringBuilder collects spring settings and end listeners. springAnim builds and starts
 * a new SpringAnimation for each subscription and cancels it on disposal, emitting whether the
 * spring was canceled.
 */
package com.jalrorix.wangxiao.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.support.animation.DynamicAnimation;
import android.support.animation.FloatPropertyCompat;
import android.support.animation.SpringAnimation;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Cancellable;

import java.util.ArrayList;
import java.util.List;

public class AnimUtil {

    /**
     * 翻转动画
     * @param oldView 目前显示
     * @param newView 将要显示
     * @param time 单段翻转时间
     * @param delay 翻转开始前的延迟
     * @param reverse 是否翻转第二次
     * @param listener 动画监听
     */
    public static void flip(final View oldView, final View newView, final long time, long delay, final boolean reverse,
                            final Animator.AnimatorListener listener) {
        oldView.setVisibility(View.VISIBLE);
        newView.setVisibility(View.INVISIBLE);
        // A large camera distance weakens the perspective distortion while the views turn around
        // the Y axis.
        oldView.setCameraDistance(16000);
        newView.setCameraDistance(16000);
        // The old view stops edge-on at 90 degrees and the new one starts edge-on at -90, so the
        // second half continues the same turn and lands flat at 0.
        final ObjectAnimator oldAnimator = ObjectAnimator.ofFloat(oldView, "rotationY", 0, 90);
        final ObjectAnimator newAnimator = ObjectAnimator.ofFloat(newView, "rotationY", -90, 0);
        oldAnimator.setInterpolator(new AccelerateInterpolator());
        // Overshoot with tension 1.5 lets the new view turn past 0 and settle back, while the
        // first half accelerates into the edge.
        newAnimator.setInterpolator(new OvershootInterpolator(1.5f));
        // Only the first half is delayed; the second half starts from its end listener with no
        // delay.
        oldAnimator.setStartDelay(delay);
        oldAnimator.setDuration(time);
        newAnimator.setDuration(time);
        newAnimator.removeAllListeners();
        // With reverse, the end of the second half flips the pair back after a fixed 1000 ms pause
        // with reverse false, so the flip-back happens only once and the caller's listener sees
        // the second flip. For time 300 and delay 0 the run lasts about 300+300+1000+300+300 =
        // 2200 ms.
        if (reverse) {
            newAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    flip(newView, oldView, time, 1000, false, listener);
                }
            });
        } else {
            // The caller's listener is attached to the second half only, so its start callback
            // fires after the views have swapped, not when the delay begins.
            newAnimator.addListener(listener);
        }
        oldAnimator.removeAllListeners();
        oldAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Visibility is swapped at the edge-on moment, before the new view turns in.
                oldView.setVisibility(View.INVISIBLE);
                newView.setVisibility(View.VISIBLE);
                newAnimator.start();
            }
        });
        oldAnimator.start();
    }
    /**
     * Runs the same two-half turn as flip, but with linear timing, default camera distance and no
     * flip back; the listener again sees only the second half.
     */
    public static void flipHongBao(final View oldView, final View newView, final long duration, long delay,
                            final Animator.AnimatorListener listener) {
        oldView.setVisibility(View.VISIBLE);
        newView.setVisibility(View.INVISIBLE);
        final ObjectAnimator oldAnimator = ObjectAnimator.ofFloat(oldView, "rotationY", 0, 90);
        final ObjectAnimator newAnimator = ObjectAnimator.ofFloat(newView, "rotationY", -90, 0);
        oldAnimator.setInterpolator(new LinearInterpolator());
        newAnimator.setInterpolator(new LinearInterpolator());
        oldAnimator.setStartDelay(delay);
        oldAnimator.setDuration(duration);
        newAnimator.setDuration(duration);
        newAnimator.removeAllListeners();
        newAnimator.addListener(listener);
        oldAnimator.removeAllListeners();
        oldAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                oldView.setVisibility(View.INVISIBLE);
                newView.setVisibility(View.VISIBLE);
                newAnimator.start();
            }
        });
        oldAnimator.start();
    }

    /**
     * Both scales are reset to 0 first, so the view always grows from nothing to full size,
     * whatever its earlier scale.
     */
    public static void animScale(View view, long duration, Animator.AnimatorListener listener) {
        view.setScaleX(0);
        view.setScaleY(0);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1));
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(duration);
        animator.addListener(listener);
        animator.start();
    }

    /**
     * Each view slides to the other's left position and back, ending where it began. With top at
     * left 0 and bottom at left 200, top moves 0 to 200 to 0 and bottom moves 0 to -200 to 0.
     */
    public static void reorder(View top, View bottom, Animator.AnimatorListener listener) {
        int topLeft = top.getLeft();
        int bottomLeft = bottom.getLeft();
        ObjectAnimator aTop = ObjectAnimator.ofPropertyValuesHolder(top,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, bottomLeft - topLeft, 0));
        ObjectAnimator aBottom = ObjectAnimator.ofPropertyValuesHolder(bottom,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, topLeft - bottomLeft, 0));
        // A repeat count of 5 makes each slide run six times in total, and the set's 300 ms
        // duration applies to each run.
        aTop.setRepeatCount(5);
        aBottom.setRepeatCount(5);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.playTogether(aTop, aBottom);
        animatorSet.removeAllListeners();
        animatorSet.addListener(listener);
        animatorSet.start();
    }

    /**
     * Nothing happens until subscription. Each subscriber gets its own started spring, receives
     * the canceled flag once and then completion, and disposing cancels the spring. The
     * subscription runs on the main thread because SpringAnimation must be started there.
     */
    public static Observable<Boolean> springAnim(SpringBuilder builder) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) throws Exception {
                // The end listener is appended to the shared builder, so every subscription to the
                // same builder adds one more listener to its list.
                final SpringAnimation animation = builder.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                        emitter.onNext(canceled);
                        emitter.onComplete();
                    }
                }).build();
                animation.start();
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() throws Exception {
                        animation.cancel();
                    }
                });
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Holds spring settings until build. Stiffness and damping stay 0 if unset, and SpringForce
     * rejects a non-positive stiffness, so setStiffness needs a positive value before build.
     */
    public static class SpringBuilder {
        private View view;
        private FloatPropertyCompat<View> property;
        private float finalPosition;
        private float stiffness;
        private float dampingRatio;
        private List<DynamicAnimation.OnAnimationEndListener> endListener = new ArrayList<>();

        public SpringBuilder(View view, FloatPropertyCompat<View> property) {
            this.view = view;
            this.property = property;
        }

        public SpringBuilder setFinalPosition(float finalPosition) {
            this.finalPosition = finalPosition;
            return this;
        }

        public SpringBuilder setStiffness(float stiffness) {
            this.stiffness = stiffness;
            return this;
        }

        public SpringBuilder setDampingRatio(float dampingRatio) {
            this.dampingRatio = dampingRatio;
            return this;
        }

        public SpringBuilder addEndListener(DynamicAnimation.OnAnimationEndListener listener) {
            endListener.add(listener);
            return this;
        }

        public SpringAnimation build() {
            // Each call creates a new animation aimed at finalPosition, which is 0 if never set.
            SpringAnimation animation = new SpringAnimation(view, property, finalPosition);
            animation.getSpring().setStiffness(stiffness);
            animation.getSpring().setDampingRatio(dampingRatio);
            for (DynamicAnimation.OnAnimationEndListener listener : endListener) {
                animation.addEndListener(listener);
            }
            return animation;
        }
    }
}
