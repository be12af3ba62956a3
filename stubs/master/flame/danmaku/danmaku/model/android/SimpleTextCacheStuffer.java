// Stand-in for DanmakuFlameMaster (danmaku renderer, not served): plain text danmakus.
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/**
 * Draws the text line by line: background first, then for each line the stroke (when the style
 * has one) and the text, then the underline.
 */
public class SimpleTextCacheStuffer extends BaseCacheStuffer {

    @Override
    public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
        String[] lines = linesOf(danmaku);
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        danmaku.paintWidth = width;
        danmaku.paintHeight = lines.length * lineHeight(paint);
    }

    @Override
    public void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top,
            boolean fromWorkerThread, TextPaint textPaint, Paint strokePaint) {
        drawBackground(danmaku, canvas, left, top);
        String[] lines = linesOf(danmaku);
        float lineHeight = lineHeight(textPaint);
        for (int i = 0; i < lines.length; i++) {
            float lineTop = top + i * lineHeight;
            if (strokePaint != null) {
                drawStroke(danmaku, lines[i], canvas, left, lineTop, strokePaint);
            }
            drawText(danmaku, lines[i], canvas, left, lineTop, textPaint, fromWorkerThread);
        }
        drawUnderline(danmaku, canvas, left, top);
    }

    /** Paints under the text; nothing by default. */
    public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
    }

    /** Draws one line with the stroke paint; (left, top) is the line's top-left corner. */
    public void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
        canvas.drawText(lineText, left, top - paint.getFontMetrics().top, paint);
    }

    /** Draws one line of text; (left, top) is the line's top-left corner. */
    public void drawText(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top,
            TextPaint paint, boolean fromWorkerThread) {
        canvas.drawText(lineText, left, top - paint.getFontMetrics().top, paint);
    }

    protected void drawUnderline(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
        if (danmaku.underlineColor == 0) {
            return;
        }
        Paint paint = new Paint();
        paint.setColor(danmaku.underlineColor);
        float y = top + danmaku.paintHeight - 1;
        canvas.drawRect(left, y, left + danmaku.paintWidth, y + 1, paint);
    }

    protected static float lineHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.bottom - fm.top;
    }

    private static String[] linesOf(BaseDanmaku danmaku) {
        if (danmaku.lines != null) {
            return danmaku.lines;
        }
        return new String[]{danmaku.text == null ? "" : danmaku.text.toString()};
    }
}
