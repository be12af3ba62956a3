/*
 * Draws danmaku items on top of a background bitmap that is loaded once in the constructor.
 * measure first grows each item's reported size so the cached image has room for the bitmap.
 * drawBackground then stretches the bitmap over a rectangle built from the canvas size, the last
 * measured text height and a padding dimension. drawStroke is left empty, so no outline is drawn.
 */
package com.jalrorix.wangxiao.danmu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import com.jalrorix.wangxiao.R;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;

/**
 * 带背景图的弹幕
 */

public class BackgroundCacheStuffer extends SpannedCacheStuffer {
    /**
     * Allocated on the first draw and then reused, with its edges overwritten on each call.
     */
    private RectF rectF;
    private Bitmap bitmap;
    private final int pixelSize;
    /**
     * Used only to draw the bitmap; the paint parameters of measure and drawStroke shadow this
     * field.
     */
    private final Paint paint = new Paint();

    /**
     * Written by measure and read by drawBackground, so every draw uses the height from the most
     * recent measure call on this instance.
     */
    private float mTextHeight;

    public BackgroundCacheStuffer(Context context) {
        super();
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.wx_hongbao_danmu_bg);
        pixelSize = context.getResources().getDimensionPixelSize(R.dimen.hongbao_danmu_bonus_padding);
    }

    @Override
    public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
        super.measure(danmaku, paint, fromWorkerThread);

        Paint.FontMetrics fm = paint.getFontMetrics();
        mTextHeight = fm.bottom - fm.top;

        // Adds the gap between the measured height and one text line again; for example,
        // paintHeight 60 with text height 40 becomes 80.
        danmaku.paintHeight += (danmaku.paintHeight - mTextHeight);

        // Reserves a fixed 400 pixels of extra width for the background.
        danmaku.paintWidth += 400;

    }

    @Override
    public void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas,
            float left, float top, Paint paint) {
    }

    @Override
    public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
        // The rectangle starts one third of the bitmap's width to the right of left; for example,
        // a bitmap 300 wide gives an offset of 100.
        final int iconDrawableWidth = bitmap.getWidth() / 3;
        float ll = left + iconDrawableWidth;
        // Uses the canvas height, not top, to center the text height and then extend by the
        // padding. With canvas 80, text 40 and padding 6, tt = 14 and bb = 72.
        float tt = (canvas.getHeight() - mTextHeight) / 2.0f - pixelSize;
        float rr = canvas.getWidth();
        float bb = canvas.getHeight() - tt + pixelSize;
        if (rectF == null) {
            rectF = new RectF(ll, tt, rr, bb);
        } else {
            rectF.left = ll;
            rectF.top = tt;
            rectF.right = rr;
            rectF.bottom = bb;
        }

        // A null source rectangle draws the whole bitmap, scaled to fill rectF.
        canvas.drawBitmap(bitmap, null, rectF, paint);
    }
}
