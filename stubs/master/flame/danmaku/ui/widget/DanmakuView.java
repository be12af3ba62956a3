// Stand-in for DanmakuFlameMaster (danmaku renderer, not served): a plain View that shows danmakus.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * prepare(parser, context) loads the parser's danmakus and then calls Callback.prepared; start()
 * runs the clock, and each danmaku is drawn from its time on (see DrawHandler).
 */
public class DanmakuView extends View {
    private final DrawHandler handler = new DrawHandler(this);

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(DrawHandler.Callback callback) {
        handler.setCallback(callback);
    }

    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        handler.prepare(parser, config);
    }

    public boolean isPrepared() {
        return handler.isPrepared();
    }

    /** Danmakus are drawn into a bitmap each once, then that bitmap is moved. */
    public void enableDanmakuDrawingCache(boolean enable) {
        handler.enableDrawingCache(enable);
    }

    /** Starts the clock at 0. */
    public void start() {
        handler.start(0);
    }

    public void pause() {
        handler.pause();
    }

    public void resume() {
        handler.resume();
    }

    /** Danmakus are drawn again; the clock kept running while hidden. */
    public void show() {
        handler.setVisible(true);
    }

    /** Stops drawing danmakus; those due while hidden are dropped. */
    public void hide() {
        handler.setVisible(false);
    }

    public long getCurrentTime() {
        return handler.getCurrentTime();
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        handler.addDanmaku(danmaku);
    }

    /** Drops every danmaku and the parser and stops the clock. */
    public void release() {
        handler.release();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        handler.draw(canvas);
    }
}
