/*
 * Image span that keeps the drawable's own bounds; when the line is measured it stretches the
 * line's font metrics so that a taller icon fits, centred on the text.
 */
package com.jalrorix.wangxiao.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import com.jalrorix.commonlib.view.emojicon.ImageSpanAlignCenter;

/**
 * 图标 span：图片保持原始大小，与同一行文字垂直居中（如倒计时前的时钟图标）。
 */
public class CenterImageSpan extends ImageSpanAlignCenter {

    public CenterImageSpan(Context context, @DrawableRes int resourceId) {
        super(context, resourceId);
    }

    public CenterImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect rect = drawable().getBounds();
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int textHeight = pfm.descent - pfm.ascent;
            // An icon taller than the text grows the line equally above and below.
            int extra = Math.max(0, rect.height() - textHeight) / 2;
            // Example: ascent -30 and descent 8 give a text height of 38; a 50 px icon gives extra
            // 6, so the line runs from -36 to 14.
            fm.ascent = pfm.ascent - extra;
            fm.descent = pfm.descent + extra;
            fm.top = Math.min(pfm.top, fm.ascent);
            fm.bottom = Math.max(pfm.bottom, fm.descent);
        }
        // The advance is the bounds' right edge, which is the width when the bounds start at 0.
        return rect.right;
    }
}
