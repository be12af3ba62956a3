// Stand-in for DanmakuFlameMaster (danmaku renderer, not served): danmakus with styled text.
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/**
 * Spanned text (colors, image spans...) is laid out once in a StaticLayout kept in danmaku.obj
 * and drawn from it; any other text is drawn as plain lines.
 */
public class SpannedCacheStuffer extends SimpleTextCacheStuffer {

    @Override
    public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
        if (danmaku.text instanceof Spanned) {
            int width = (int) Math.ceil(Layout.getDesiredWidth(danmaku.text, paint));
            StaticLayout layout = new StaticLayout(danmaku.text, paint, width,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            danmaku.obj = layout;
            danmaku.paintWidth = layout.getWidth();
            danmaku.paintHeight = layout.getHeight();
            return;
        }
        danmaku.obj = null;
        super.measure(danmaku, paint, fromWorkerThread);
    }

    @Override
    public void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top,
            boolean fromWorkerThread, TextPaint textPaint, Paint strokePaint) {
        if (!(danmaku.obj instanceof StaticLayout)) {
            super.drawDanmaku(danmaku, canvas, left, top, fromWorkerThread, textPaint, strokePaint);
            return;
        }
        // The layout holds every line, so it is drawn in one pass.
        String text = danmaku.text.toString();
        drawBackground(danmaku, canvas, left, top);
        if (strokePaint != null) {
            drawStroke(danmaku, text, canvas, left, top, strokePaint);
        }
        drawText(danmaku, text, canvas, left, top, textPaint, fromWorkerThread);
        drawUnderline(danmaku, canvas, left, top);
    }

    @Override
    public void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
        if (!(danmaku.obj instanceof StaticLayout)) {
            super.drawStroke(danmaku, lineText, canvas, left, top, paint);
            return;
        }
        // The layout keeps its own paint: it is switched to the stroke for this pass.
        StaticLayout layout = (StaticLayout) danmaku.obj;
        TextPaint layoutPaint = layout.getPaint();
        Paint.Style style = layoutPaint.getStyle();
        float strokeWidth = layoutPaint.getStrokeWidth();
        int color = layoutPaint.getColor();
        layoutPaint.setStyle(paint.getStyle());
        layoutPaint.setStrokeWidth(paint.getStrokeWidth());
        layoutPaint.setColor(paint.getColor());
        drawLayout(layout, canvas, left, top);
        layoutPaint.setStyle(style);
        layoutPaint.setStrokeWidth(strokeWidth);
        layoutPaint.setColor(color);
    }

    @Override
    public void drawText(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top,
            TextPaint paint, boolean fromWorkerThread) {
        if (danmaku.obj instanceof StaticLayout) {
            drawLayout((StaticLayout) danmaku.obj, canvas, left, top);
        } else {
            super.drawText(danmaku, lineText, canvas, left, top, paint, fromWorkerThread);
        }
    }

    private static void drawLayout(StaticLayout layout, Canvas canvas, float left, float top) {
        canvas.save();
        canvas.translate(left, top);
        layout.draw(canvas);
        canvas.restore();
    }
}
