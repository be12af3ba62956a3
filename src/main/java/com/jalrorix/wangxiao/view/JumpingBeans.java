package com.jalrorix.wangxiao.view;

import android.animation.ValueAnimator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * 让 TextView 里一段字符上下跳动（如“请等待...”的三个点）。用法：
 * JumpingBeans.with(textView).makeTextJump(start, end).setIsWave(true).setLoopDuration(1000).build()，
 * 不用时 stopJumping()。每个字符在一轮里跳一次，wave 时依次错开，形成波浪。
 */
public class JumpingBeans {

    /**
     * Part of a loop one character spends in the air; the rest of the loop it rests.
     */
    private static final float JUMP_FRACTION = 0.5f;
    /**
     * Jump height as a part of the text size.
     */
    private static final float JUMP_HEIGHT = 0.3f;

    private final JumpingSpan[] spans;
    private final WeakReference<TextView> textView;

    private JumpingBeans(JumpingSpan[] spans, TextView textView) {
        this.spans = spans;
        this.textView = new WeakReference<>(textView);
    }

    public static Builder with(TextView textView) {
        return new Builder(textView);
    }

    /**
     * Stops every jump and removes the spans, leaving the text as it was.
     */
    public void stopJumping() {
        for (JumpingSpan span : spans) {
            span.stop();
        }
        TextView view = textView.get();
        if (view != null && view.getText() instanceof Spanned) {
            CharSequence text = view.getText();
            SpannableStringBuilder sb = new SpannableStringBuilder(text);
            for (JumpingSpan span : spans) {
                sb.removeSpan(span);
            }
            view.setText(sb);
        }
    }

    public static class Builder {
        private final TextView textView;
        private int start;
        private int end;
        private boolean isWave;
        private int loopDuration = 1300;

        Builder(TextView textView) {
            this.textView = textView;
        }

        /**
         * Characters from start (inclusive) to end (exclusive) jump.
         */
        public Builder makeTextJump(int start, int end) {
            this.start = start;
            this.end = end;
            return this;
        }

        public Builder setIsWave(boolean isWave) {
            this.isWave = isWave;
            return this;
        }

        /**
         * Length of one loop in ms.
         */
        public Builder setLoopDuration(int loopDuration) {
            this.loopDuration = loopDuration;
            return this;
        }

        public JumpingBeans build() {
            CharSequence text = textView.getText();
            SpannableStringBuilder sb = new SpannableStringBuilder(text);
            int count = end - start;
            JumpingSpan[] spans = new JumpingSpan[count];
            for (int i = 0; i < count; i++) {
                // In a wave the characters take off one after another within the jump part of the
                // loop; otherwise all at once.
                float offset = isWave ? (1f - JUMP_FRACTION) * i / count : 0f;
                spans[i] = new JumpingSpan(textView, loopDuration, offset);
                sb.setSpan(spans[i], start + i, start + i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(sb);
            for (JumpingSpan span : spans) {
                span.start();
            }
            return new JumpingBeans(spans, textView);
        }
    }

    /**
     * Lifts one character by a changing baseline shift, redrawing the view on every frame.
     */
    private static class JumpingSpan extends MetricAffectingSpan implements ValueAnimator.AnimatorUpdateListener {
        private final WeakReference<TextView> textView;
        private final ValueAnimator animator;
        private final float offset;
        /**
         * Current lift as a part of the jump height, 0 on the ground and 1 at the top.
         */
        private float lift;

        JumpingSpan(TextView textView, int loopDuration, float offset) {
            this.textView = new WeakReference<>(textView);
            this.offset = offset;
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(loopDuration);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(this);
        }

        void start() {
            animator.start();
        }

        void stop() {
            animator.cancel();
            lift = 0;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            TextView view = textView.get();
            if (view == null) {
                animation.cancel();
                return;
            }
            float loop = (float) animation.getAnimatedValue();
            float t = (loop - offset) / JUMP_FRACTION;
            // Half a sine wave while in the air: up and back down.
            lift = t >= 0 && t <= 1 ? (float) Math.sin(Math.PI * t) : 0f;
            view.invalidate();
        }

        @Override
        public void updateMeasureState(TextPaint tp) {
            // Jumping does not change the size of the text, only where it is drawn.
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            shift(tp);
        }

        private void shift(TextPaint tp) {
            tp.baselineShift -= Math.round(tp.getTextSize() * JUMP_HEIGHT * lift);
        }
    }
}
