/*
 * BitmapDrawable draws the badge bitmap, and the rank text is painted over it afterwards, centred
 * horizontally in the current bounds. setRank only stores the string and calls invalidateSelf, so
 * the next draw shows it.
 */
package com.jalrorix.wangxiao.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

/**
 * 名次角标：角标图片上再写名次数字。数字画在图片底部的标签处，字高随图片大小缩放。
 */
public class RankDrawable extends BitmapDrawable {

    /**
     * Text size as a part of the drawn height.
     */
    private static final float TEXT_SIZE_RATIO = 0.2f;
    /**
     * Vertical centre of the number as a part of the drawn height, measured from the top.
     */
    private static final float TEXT_CENTER_RATIO = 0.88f;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String rank;

    public RankDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public void setRank(String rank) {
        this.rank = rank;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // A null or empty rank leaves the plain bitmap.
        if (TextUtils.isEmpty(rank)) {
            return;
        }
        Rect bounds = getBounds();
        // The size follows the bounds on every draw; for example, bounds 100 px tall give 20 px
        // text.
        textPaint.setTextSize(bounds.height() * TEXT_SIZE_RATIO);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float centerY = bounds.top + bounds.height() * TEXT_CENTER_RATIO;
        // Ascent is negative and descent positive, so subtracting their mean centres the glyphs on
        // centerY. With top 0, height 100, ascent -18.5 and descent 4.9, centerY is 88 and the
        // baseline is 94.8.
        float baseline = centerY - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(rank, bounds.exactCenterX(), baseline, textPaint);
    }
}
