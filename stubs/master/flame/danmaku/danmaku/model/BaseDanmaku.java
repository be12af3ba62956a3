// Stand-in for DanmakuFlameMaster (danmaku renderer, not served): one danmaku and its look.
package master.flame.danmaku.danmaku.model;

/**
 * One danmaku. The type says how it moves (scrolling or fixed), time is when it enters, duration
 * how long it stays. paintWidth/paintHeight are filled by the cache stuffer's measure.
 */
public class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;
    public static final int TYPE_FIX_BOTTOM = 4;
    public static final int TYPE_FIX_TOP = 5;
    public static final int TYPE_SCROLL_LR = 6;

    private final int type;
    private long time;
    private DanmakuTimer timer;

    /** Text shown; fillText splits multi-line text into lines. */
    public CharSequence text;
    public String[] lines;
    public int textColor;
    /** Shadow or stroke color, 0 for none. */
    public int textShadowColor;
    /** Color of a line under the text, 0 for none. */
    public int underlineColor;
    public float textSize = -1;
    public byte priority;
    /** A live danmaku enters at the moment it is added, whatever its time. */
    public boolean isLive;
    public int index;
    /** Shown time in milliseconds. */
    public long duration;
    public float paintWidth = -1;
    public float paintHeight = -1;
    /** Free slot for a cache stuffer (e.g. a measured text layout). */
    public Object obj;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public DanmakuTimer getTimer() {
        return timer;
    }

    public void setTimer(DanmakuTimer timer) {
        this.timer = timer;
    }
}
