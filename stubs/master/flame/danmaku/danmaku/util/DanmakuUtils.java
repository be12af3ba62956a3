// Stand-in for DanmakuFlameMaster (danmaku renderer, not served): danmaku helpers.
package master.flame.danmaku.danmaku.util;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuUtils {
    private DanmakuUtils() {
    }

    /** Sets the text; text with line breaks is also split into lines drawn one under another. */
    public static void fillText(BaseDanmaku danmaku, CharSequence text) {
        danmaku.text = text;
        danmaku.lines = null;
        if (text == null) {
            return;
        }
        String s = text.toString();
        if (s.indexOf('\n') >= 0) {
            danmaku.lines = s.split("\n", -1);
        }
    }
}
