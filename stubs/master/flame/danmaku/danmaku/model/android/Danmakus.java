// Stand-in for DanmakuFlameMaster (danmaku renderer, not served): a time-ordered danmaku list.
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/** Kept sorted by time, then by index; the same danmaku is held once. */
public class Danmakus {
    private final List<BaseDanmaku> items = new ArrayList<>();

    public boolean addItem(BaseDanmaku item) {
        if (item == null || items.contains(item)) {
            return false;
        }
        int i = items.size();
        while (i > 0 && compare(items.get(i - 1), item) > 0) {
            i--;
        }
        items.add(i, item);
        return true;
    }

    /** A copy, in order. */
    public List<BaseDanmaku> getCollection() {
        return new ArrayList<>(items);
    }

    private static int compare(BaseDanmaku a, BaseDanmaku b) {
        if (a.getTime() != b.getTime()) {
            return a.getTime() < b.getTime() ? -1 : 1;
        }
        return a.index < b.index ? -1 : (a.index == b.index ? 0 : 1);
    }
}
