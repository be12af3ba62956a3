// Stand-in for DanmakuFlameMaster (danmaku renderer, not served): the surface danmakus are shown on.
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {
    /** No shadow or stroke around the text. */
    int DANMAKU_STYLE_NONE = 0;
    /** Shadow of textShadowColor; value: radius. */
    int DANMAKU_STYLE_SHADOW = 1;
    /** Stroke of textShadowColor; value: stroke width. */
    int DANMAKU_STYLE_STROKEN = 2;

    float getDensity();

    int getWidth();

    int getHeight();
}
