package com.jalrorix.wangxiao;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import com.jalrorix.wangxiao.danmu.AcFunDanmakuParser;

import java.util.HashMap;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * The class's danmu layer over the video: chat lines, entering and leaving users and flowers
 * scroll across it. The layer shows only while it is switched on (showDanmu, or the user's switch
 * setDanmuShow) and the screen layout has room for it (setDanmuVisible); danmus sent while it is
 * hidden are dropped.
 */
public class DanMuHelper {
    private static final DanMuHelper INSTANCE = new DanMuHelper();
    /**
     * Text size of a danmu, in sp.
     */
    private static final int TEXT_SIZE_SP = 18;
    /**
     * A new danmu enters this long after it is sent, in ms.
     */
    private static final long DELAY = 200;

    private DanmakuView danmakuView;
    private DanmakuContext danmakuContext;
    private boolean switchedOn;
    private boolean visible = true;

    public static DanMuHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Takes the view of a new class screen; the previous view, if any, is released.
     */
    public void bind(DanmakuView view) {
        if (danmakuView != null && danmakuView != view) {
            danmakuView.release();
        }
        danmakuView = view;
        danmakuContext = null;
        switchedOn = false;
        visible = true;
        updateVisibility();
        // The screen is gone once its view leaves the window; the view is let go then.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                if (danmakuView == v) {
                    danmakuView.release();
                    danmakuView = null;
                    danmakuContext = null;
                }
            }
        });
    }

    /**
     * Prepares the bound view and starts its clock.
     */
    public void initDanmu() {
        if (danmakuView == null) {
            return;
        }
        HashMap<Integer, Integer> maxLines = new HashMap<>();
        maxLines.put(BaseDanmaku.TYPE_SCROLL_RL, 5);
        HashMap<Integer, Boolean> preventOverlapping = new HashMap<>();
        preventOverlapping.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        danmakuContext = DanmakuContext.create()
                .setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3)
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.2f)
                .setCacheStuffer(new SpannedCacheStuffer(), null)
                .setMaximumLines(maxLines)
                .preventOverlapping(preventOverlapping);
        final DanmakuView view = danmakuView;
        view.setCallback(new DrawHandler.Callback() {
            @Override
            public void prepared() {
                view.start();
            }

            @Override
            public void updateTimer(DanmakuTimer timer) {
            }

            @Override
            public void danmakuShown(BaseDanmaku danmaku) {
            }

            @Override
            public void drawingFinished() {
            }
        });
        view.prepare(new AcFunDanmakuParser(), danmakuContext);
        view.enableDanmakuDrawingCache(true);
    }

    /**
     * Switches the layer on.
     */
    public void showDanmu() {
        setDanmuShow(true);
    }

    /**
     * The user's danmu switch.
     */
    public void setDanmuShow(boolean show) {
        switchedOn = show;
        updateVisibility();
    }

    /**
     * Whether the current screen layout shows the layer.
     */
    public void setDanmuVisible(boolean visible) {
        this.visible = visible;
        updateVisibility();
    }

    /**
     * Sends one danmu; hasSpan keeps the text's spans (smileys, coloured names), otherwise it is
     * shown as plain text.
     */
    public void showDanmu(CharSequence text, int color, boolean hasSpan) {
        if (danmakuView == null || danmakuContext == null || !danmakuView.isPrepared()
                || !switchedOn || !visible || text == null) {
            return;
        }
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        danmaku.text = hasSpan ? text : text.toString();
        danmaku.textColor = color;
        danmaku.textShadowColor = Color.BLACK;
        danmaku.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                danmakuView.getResources().getDisplayMetrics());
        danmaku.priority = 1;
        danmaku.isLive = true;
        danmaku.setTime(danmakuView.getCurrentTime() + DELAY);
        danmakuView.addDanmaku(danmaku);
    }

    private void updateVisibility() {
        if (danmakuView == null) {
            return;
        }
        if (switchedOn && visible) {
            danmakuView.setVisibility(View.VISIBLE);
            danmakuView.show();
        } else {
            danmakuView.hide();
            danmakuView.setVisibility(View.GONE);
        }
    }
}
