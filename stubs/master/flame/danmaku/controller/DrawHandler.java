// Stand-in for DanmakuFlameMaster (danmaku renderer, not served): runs the clock of a danmaku view
// and places, draws and retires its danmakus.
package master.flame.danmaku.controller;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextPaint;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Everything runs on the main thread. The clock starts at start() and stops while paused. On
 * every frame a danmaku whose time has come gets a row (rows are the danmaku's height, counted
 * from the top, or from the bottom for TYPE_FIX_BOTTOM, limited by the context's maximum lines);
 * scrolling ones cross the view in their duration, fixed ones stay centred. A danmaku that found
 * no free row waits when its type prevents overlapping, otherwise it shares the row whose last
 * danmaku came in first. A danmaku still waiting at the end of its duration is dropped.
 */
public class DrawHandler {

    public interface Callback {
        /** The parser's danmakus are loaded; start() may be called. */
        void prepared();

        /** Once per frame while the clock runs. */
        void updateTimer(DanmakuTimer timer);

        /** A danmaku entered the screen. */
        void danmakuShown(BaseDanmaku danmaku);

        /** The last danmaku left the screen and none is waiting. */
        void drawingFinished();
    }

    private static final float DEFAULT_TEXT_SIZE_SP = 16;
    private static final float DEFAULT_STYLE_VALUE = 3;

    private static final class Item {
        final BaseDanmaku danmaku;
        TextPaint textPaint;
        Paint strokePaint;
        boolean measured;
        /** Clock time it entered the screen. */
        long start;
        float top;
        Bitmap cache;

        Item(BaseDanmaku danmaku) {
            this.danmaku = danmaku;
        }
    }

    private final View view;
    /**
     * This stub does all its work directly on the main looper and is not a Handler itself, unlike
     * the library's DrawHandler. The library's DrawHandler extends android.os.Handler and handles
     * its steps as messages on the looper it is built with, which can be a drawing thread's.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final DanmakuTimer timer = new DanmakuTimer();
    private final List<Item> waiting = new ArrayList<>();
    private final List<Item> showing = new ArrayList<>();
    private Callback callback;
    private DanmakuContext config = DanmakuContext.create();
    private BaseDanmakuParser parser;
    private boolean prepared;
    private boolean started;
    private boolean paused;
    private boolean visible = true;
    private boolean drawingCache;
    private boolean busy;
    private boolean frameScheduled;
    private int generation;
    private long clockBase;
    private long clockAnchor;

    private final IDisplayer displayer = new IDisplayer() {
        @Override
        public float getDensity() {
            return view.getResources().getDisplayMetrics().density;
        }

        @Override
        public int getWidth() {
            return view.getWidth();
        }

        @Override
        public int getHeight() {
            return view.getHeight();
        }
    };

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            frameScheduled = false;
            if (!isRunning()) {
                return;
            }
            timer.update(getCurrentTime());
            if (callback != null) {
                callback.updateTimer(timer);
            }
            // Done danmakus go here too, not only in draw: a view that is not drawn (hidden, or
            // never rendered) would otherwise keep the frames coming for ever.
            dropDone(getCurrentTime());
            view.invalidate();
            if (hasWork()) {
                scheduleFrame();
            }
        }
    };

    /** Drops the danmakus whose duration is over, and all of them while hidden. */
    private void dropDone(long now) {
        for (Iterator<Item> it = showing.iterator(); it.hasNext(); ) {
            Item item = it.next();
            if (!visible || now > item.start + item.danmaku.duration) {
                it.remove();
                releaseItem(item);
            }
        }
        for (Iterator<Item> it = waiting.iterator(); it.hasNext(); ) {
            Item item = it.next();
            if (!visible || now > item.danmaku.getTime() + item.danmaku.duration) {
                it.remove();
                releaseItem(item);
            }
        }
    }

    /**
     * This stub's constructor takes only the view, while the library's constructor takes a Looper,
     * the view controller and whether danmakus start visible.
     */
    public DrawHandler(View view) {
        this.view = view;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Loads the parser's danmakus now; Callback.prepared follows on the main looper. */
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        // This stub takes the parser and context as arguments, while the library's DrawHandler
        // receives them through setParser and setConfig and has a prepare() with no arguments.
        clearAll();
        this.parser = parser;
        this.config = config;
        prepared = false;
        parser.setConfig(config).setTimer(timer).setDisplayer(displayer);
        for (BaseDanmaku danmaku : parser.getDanmakus().getCollection()) {
            addDanmaku(danmaku);
        }
        final int gen = ++generation;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (gen != generation) {
                    return;
                }
                prepared = true;
                if (callback != null) {
                    callback.prepared();
                }
            }
        });
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void start(long position) {
        clockBase = position;
        clockAnchor = SystemClock.uptimeMillis();
        timer.update(position);
        started = true;
        paused = false;
        scheduleFrame();
        view.invalidate();
    }

    public void pause() {
        if (isRunning()) {
            clockBase = getCurrentTime();
            paused = true;
        }
    }

    public void resume() {
        if (started && paused) {
            clockAnchor = SystemClock.uptimeMillis();
            paused = false;
            scheduleFrame();
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        view.invalidate();
    }

    public void enableDrawingCache(boolean enable) {
        drawingCache = enable;
    }

    /** Clock time in milliseconds: 0 before start, frozen while paused. */
    public long getCurrentTime() {
        return isRunning() ? clockBase + SystemClock.uptimeMillis() - clockAnchor : clockBase;
    }

    /** A live danmaku is timed now. With duplicate merging, a duplicate of a nearby one is skipped. */
    public void addDanmaku(BaseDanmaku danmaku) {
        if (danmaku == null) {
            return;
        }
        if (danmaku.isLive) {
            danmaku.setTime(getCurrentTime());
        }
        if (config.isDuplicateMergingEnabled() && isDuplicate(danmaku)) {
            return;
        }
        int i = waiting.size();
        while (i > 0 && waiting.get(i - 1).danmaku.getTime() > danmaku.getTime()) {
            i--;
        }
        waiting.add(i, new Item(danmaku));
        busy = true;
        scheduleFrame();
    }

    public void release() {
        generation++;
        clearAll();
        if (parser != null) {
            parser.release();
            parser = null;
        }
        prepared = false;
        started = false;
        paused = false;
        clockBase = 0;
        timer.update(0);
        view.removeCallbacks(frame);
        frameScheduled = false;
    }

    /** Called from the view's onDraw. */
    public void draw(Canvas canvas) {
        if (!started) {
            return;
        }
        long now = getCurrentTime();
        timer.update(now);
        int width = view.getWidth();
        int height = view.getHeight();
        for (Iterator<Item> it = showing.iterator(); it.hasNext(); ) {
            Item item = it.next();
            if (!visible || now > item.start + item.danmaku.duration) {
                it.remove();
                releaseItem(item);
            }
        }
        List<BaseDanmaku> shown = new ArrayList<>();
        for (Iterator<Item> it = waiting.iterator(); it.hasNext(); ) {
            Item item = it.next();
            BaseDanmaku danmaku = item.danmaku;
            if (danmaku.getTime() > now) {
                break;
            }
            if (!visible || now > danmaku.getTime() + danmaku.duration) {
                it.remove();
                releaseItem(item);
                continue;
            }
            if (width == 0 || height == 0) {
                break;
            }
            if (!item.measured) {
                measure(item);
            }
            if (place(item, now, width, height)) {
                it.remove();
                item.start = now;
                showing.add(item);
                shown.add(danmaku);
            }
        }
        BaseCacheStuffer stuffer = config.getCacheStuffer();
        for (Item item : showing) {
            BaseDanmaku danmaku = item.danmaku;
            float x = left(item, now, width);
            if (drawingCache) {
                if (item.cache == null) {
                    item.cache = Bitmap.createBitmap(Math.max(1, (int) Math.ceil(danmaku.paintWidth)),
                            Math.max(1, (int) Math.ceil(danmaku.paintHeight)), Bitmap.Config.ARGB_8888);
                    stuffer.drawDanmaku(danmaku, new Canvas(item.cache), 0, 0, false,
                            item.textPaint, item.strokePaint);
                }
                canvas.drawBitmap(item.cache, x, item.top, null);
            } else {
                stuffer.drawDanmaku(danmaku, canvas, x, item.top, false, item.textPaint, item.strokePaint);
            }
        }
        if (callback != null) {
            for (BaseDanmaku danmaku : shown) {
                callback.danmakuShown(danmaku);
            }
        }
        if (hasWork()) {
            scheduleFrame();
        } else if (busy) {
            busy = false;
            if (callback != null) {
                callback.drawingFinished();
            }
        }
    }

    private boolean isRunning() {
        return started && !paused;
    }

    private boolean hasWork() {
        return !waiting.isEmpty() || !showing.isEmpty();
    }

    private void scheduleFrame() {
        if (frameScheduled || !isRunning()) {
            return;
        }
        frameScheduled = true;
        view.postOnAnimation(frame);
    }

    private void clearAll() {
        for (Item item : showing) {
            releaseItem(item);
        }
        for (Item item : waiting) {
            releaseItem(item);
        }
        showing.clear();
        waiting.clear();
        busy = false;
        view.invalidate();
    }

    private boolean isDuplicate(BaseDanmaku danmaku) {
        String text = String.valueOf(danmaku.text);
        List<Item> all = new ArrayList<>(showing);
        all.addAll(waiting);
        for (Item item : all) {
            BaseDanmaku other = item.danmaku;
            if (text.equals(String.valueOf(other.text))
                    && Math.abs(other.getTime() - danmaku.getTime()) < Math.max(other.duration, danmaku.duration)) {
                return true;
            }
        }
        return false;
    }

    private void measure(Item item) {
        BaseDanmaku danmaku = item.danmaku;
        BaseCacheStuffer stuffer = config.getCacheStuffer();
        if (stuffer.getProxy() != null) {
            stuffer.getProxy().prepareDrawing(danmaku, false);
        }
        float size = danmaku.textSize > 0 ? danmaku.textSize
                : DEFAULT_TEXT_SIZE_SP * view.getResources().getDisplayMetrics().scaledDensity;
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(size * config.getScaleTextSize());
        paint.setColor(danmaku.textColor);
        float value = config.getDanmakuStyleValue() > 0 ? config.getDanmakuStyleValue() : DEFAULT_STYLE_VALUE;
        if (danmaku.textShadowColor != 0) {
            if (config.getDanmakuStyle() == IDisplayer.DANMAKU_STYLE_SHADOW) {
                paint.setShadowLayer(value, 0, 0, danmaku.textShadowColor);
            } else if (config.getDanmakuStyle() == IDisplayer.DANMAKU_STYLE_STROKEN) {
                Paint stroke = new Paint(paint);
                stroke.setStyle(Paint.Style.STROKE);
                stroke.setStrokeWidth(value);
                stroke.setColor(danmaku.textShadowColor);
                item.strokePaint = stroke;
            }
        }
        item.textPaint = paint;
        stuffer.measure(danmaku, paint, false);
        item.measured = true;
    }

    private boolean place(Item item, long now, int width, int height) {
        BaseDanmaku danmaku = item.danmaku;
        int type = danmaku.getType();
        float h = Math.max(1, danmaku.paintHeight);
        int rows = Math.max(1, (int) (height / h));
        int maxLines = config.getMaximumLines(type);
        if (maxLines > 0) {
            rows = Math.min(rows, maxLines);
        }
        int bestRow = 0;
        long bestStart = Long.MAX_VALUE;
        for (int row = 0; row < rows; row++) {
            float top = rowTop(type, row, h, height);
            Item blocker = lastBlocker(item, top, h, now, width);
            if (blocker == null) {
                item.top = top;
                return true;
            }
            if (blocker.start < bestStart) {
                bestStart = blocker.start;
                bestRow = row;
            }
        }
        if (config.isPreventOverlapping(type)) {
            return false;
        }
        item.top = rowTop(type, bestRow, h, height);
        return true;
    }

    private static float rowTop(int type, int row, float h, int height) {
        return type == BaseDanmaku.TYPE_FIX_BOTTOM ? height - (row + 1) * h : row * h;
    }

    /** The latest shown danmaku of the same type that the new one would run into in this row. */
    private Item lastBlocker(Item item, float top, float h, long now, int width) {
        BaseDanmaku danmaku = item.danmaku;
        Item last = null;
        for (Item other : showing) {
            BaseDanmaku o = other.danmaku;
            if (o.getType() != danmaku.getType() || other.top >= top + h
                    || top >= other.top + Math.max(1, o.paintHeight)) {
                continue;
            }
            boolean blocks;
            if (!isScroll(danmaku.getType())) {
                blocks = true;
            } else if ((now - other.start) * speed(o, width) < o.paintWidth) {
                // Its tail has not fully come in yet.
                blocks = true;
            } else {
                // The new one must not reach the far edge before the other's tail leaves it.
                long otherEnd = other.start + o.duration;
                blocks = (otherEnd - now) * speed(danmaku, width) > width;
            }
            if (blocks && (last == null || other.start > last.start)) {
                last = other;
            }
        }
        return last;
    }

    private static boolean isScroll(int type) {
        return type == BaseDanmaku.TYPE_SCROLL_RL || type == BaseDanmaku.TYPE_SCROLL_LR;
    }

    /** Pixels per millisecond to cross the view and leave it in the danmaku's duration. */
    private static float speed(BaseDanmaku danmaku, int width) {
        return (width + danmaku.paintWidth) / Math.max(1, danmaku.duration);
    }

    private static float left(Item item, long now, int width) {
        BaseDanmaku danmaku = item.danmaku;
        float travelled = (now - item.start) * speed(danmaku, width);
        switch (danmaku.getType()) {
            case BaseDanmaku.TYPE_SCROLL_RL:
                return width - travelled;
            case BaseDanmaku.TYPE_SCROLL_LR:
                return travelled - danmaku.paintWidth;
            default:
                return (width - danmaku.paintWidth) / 2;
        }
    }

    private void releaseItem(Item item) {
        if (item.cache != null) {
            item.cache.recycle();
            item.cache = null;
        }
        if (item.measured) {
            BaseCacheStuffer stuffer = config.getCacheStuffer();
            stuffer.clearCache(item.danmaku);
            if (stuffer.getProxy() != null) {
                stuffer.getProxy().releaseResource(item.danmaku);
            }
        }
    }
}
