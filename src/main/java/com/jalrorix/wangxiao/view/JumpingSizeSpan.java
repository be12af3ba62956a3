/*
 * The animator runs from the start scale down to 1 and on each frame stores the value in
 * currentScale and invalidates the TextView. draw then reads currentScale, while getSize never
 * looks at it, so layout measures the plain text and only the painting changes. The TextView is
 * held weakly, and once it has been collected the next frame cancels the animator instead of
 * redrawing.
 */
package com.jalrorix.wangxiao.view;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * 跳动的文字：span 里的字先放大到 scale 倍，在 duration 毫秒内缩回原大小（倒计时数字用）。
 * 字占的宽度始终是原大小，放大时以字的中心为轴画在原位上。动画在创建时开始，
 * 每一帧让 textView 重画。
 */
public class JumpingSizeSpan extends ReplacementSpan implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Weak, so the running animator, which holds this span as its listener, does not keep the
     * TextView alive.
     */
    private final WeakReference<TextView> textView;
    private final ValueAnimator animator;
    /**
     * Starts at the full scale, so a draw before the first animation frame already shows the
     * enlarged text.
     */
    private float currentScale;

    public JumpingSizeSpan(TextView textView, float scale, int duration) {
        this.textView = new WeakReference<>(textView);
        this.currentScale = scale;
        animator = ValueAnimator.ofFloat(scale, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(this);
        animator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        TextView view = textView.get();
        if (view == null) {
            animation.cancel();
            return;
        }
        currentScale = (float) animation.getAnimatedValue();
        view.invalidate();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            paint.getFontMetricsInt(fm);
        }
        return Math.round(paint.measureText(text, start, end));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     Paint paint) {
        float width = paint.measureText(text, start, end);
        canvas.save();
        // Pivot: horizontal centre of the text and the middle of the line.
        canvas.scale(currentScale, currentScale, x + width / 2f, (top + bottom) / 2f);
        canvas.drawText(text, start, end, x, y, paint);
        // Restoring undoes the scale, so text drawn after this span on the same canvas is not
        // scaled.
        canvas.restore();
    }
}
