// Stand-in for DanmakuFlameMaster (danmaku renderer, not served): makes danmakus of a type.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {
    private final DanmakuContext context;

    DanmakuFactory(DanmakuContext context) {
        this.context = context;
    }

    public BaseDanmaku createDanmaku(int type) {
        return createDanmaku(type, context);
    }

    /**
     * Returns null for a type that is not drawn here (only scrolling right-to-left or
     * left-to-right, fixed top and fixed bottom are). The duration follows the context.
     */
    public BaseDanmaku createDanmaku(int type, DanmakuContext context) {
        long duration;
        switch (type) {
            case BaseDanmaku.TYPE_SCROLL_RL:
            case BaseDanmaku.TYPE_SCROLL_LR:
                duration = (long) (DanmakuContext.BASE_SCROLL_DURATION * context.getScrollSpeedFactor());
                break;
            case BaseDanmaku.TYPE_FIX_TOP:
            case BaseDanmaku.TYPE_FIX_BOTTOM:
                duration = DanmakuContext.FIXED_DURATION;
                break;
            default:
                return null;
        }
        BaseDanmaku danmaku = new BaseDanmaku(type);
        danmaku.duration = duration;
        return danmaku;
    }
}
