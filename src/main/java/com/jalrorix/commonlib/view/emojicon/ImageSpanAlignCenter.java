/*
 * An ImageSpan whose drawable is scaled to the height of the text line and drawn centred on the
 * text's middle instead of sitting on the baseline. getSize scales the shared drawable and sets
 * its bounds, and draw reads those bounds, so the layout must measure the span before it draws it.
 */
package com.jalrorix.commonlib.view.emojicon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.text.style.ImageSpan;

/**
 * 与文字垂直居中对齐的图片 span，图片按文字行高缩放
 */
public class ImageSpanAlignCenter extends ImageSpan {

    /**
     * Kept after the first drawable() call so that getSize and draw work on the same object.
     */
    private Drawable cached;

    public ImageSpanAlignCenter(Context context, @DrawableRes int resourceId) {
        super(context, resourceId);
    }

    public ImageSpanAlignCenter(Drawable drawable) {
        super(drawable);
    }

    /**
     * 资源 id 生成的 ImageSpan 每次 getDrawable 都新建一个，这里留住同一个，getSize 设的大小 draw 时才有效
     */
    protected Drawable drawable() {
        if (cached == null) {
            cached = getDrawable();
        }
        return cached;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = drawable();
        Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
        // Ascent is negative, so descent minus ascent is the full text height; for example, ascent
        // -28 and descent 7 give 35.
        int textHeight = pfm.descent - pfm.ascent;
        scaleTo(drawable, textHeight);
        Rect rect = drawable.getBounds();
        // The image is exactly the text height, so the paint's own metrics are copied to keep the
        // line as tall as the surrounding text.
        if (fm != null) {
            fm.ascent = pfm.ascent;
            fm.descent = pfm.descent;
            fm.top = pfm.top;
            fm.bottom = pfm.bottom;
        }
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     Paint paint) {
        Drawable drawable = drawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // 文字中线：基线 y 加上 (ascent + descent) / 2
        int centerY = y + (fm.ascent + fm.descent) / 2;
        // This shifts the top so that the image's centre lands on the middle line. For example,
        // with baseline 100, ascent -28 and descent 7, the centre is 100 + (-21 / 2) = 90, and a
        // 35 px image starts at 90 - 17 = 73.
        int transY = centerY - drawable.getBounds().height() / 2;
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }

    private static void scaleTo(Drawable drawable, int height) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // Without a usable intrinsic size the bounds fall back to a square of the target height,
        // or to empty bounds when the height is not positive.
        if (w <= 0 || h <= 0 || height <= 0) {
            drawable.setBounds(0, 0, Math.max(height, 0), Math.max(height, 0));
            return;
        }
        // The width keeps the aspect ratio; for example, a 64x48 image at height 36 becomes 64 *
        // 36 / 48 = 48 wide.
        drawable.setBounds(0, 0, w * height / h, height);
    }
}
