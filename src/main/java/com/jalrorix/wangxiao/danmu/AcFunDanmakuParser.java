/*
 * Turns a JSON array from a JSONSource into a Danmakus collection, with one item per usable array
 * element. Each element's "c" string is split on commas into time in seconds, color, type and text
 * size, and "m" supplies the text. Any other data source, an empty array, type 7 entries and
 * entries that fail to parse add nothing, and the result is never null.
 */
package com.jalrorix.wangxiao.danmu;

import android.graphics.Color;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.android.JSONSource;
import master.flame.danmaku.danmaku.util.DanmakuUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AcFun弹幕数据解析
 */
public class AcFunDanmakuParser extends BaseDanmakuParser {

    @Override
    public Danmakus parse() {
        // instanceof is already false for null, so any source that is not a JSONSource gives an
        // empty collection.
        if (mDataSource != null && mDataSource instanceof JSONSource) {
            JSONSource jsonSource = (JSONSource) mDataSource;
            return doParse(jsonSource.data());
        }
        return new Danmakus();
    }

    private Danmakus doParse(JSONArray jsonArray) {
        Danmakus danmakus = new Danmakus();
        // An empty or null array still returns a non-null, empty collection.
        if (jsonArray == null || jsonArray.length() == 0) {
            return danmakus;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = null;
            // A JSONException on one element is printed, and the loop goes on to the next element.
            try {
                obj = jsonArray.getJSONObject(i);
                if (obj != null) {
                    // Passes the array position i, and _parse stores it as the item's index.
                    danmakus = _parse(obj, danmakus, i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return danmakus;
    }

    private Danmakus _parse(JSONObject obj, Danmakus danmakus, int index) {
        if (danmakus == null) {
            danmakus = new Danmakus();
        }
        if (obj == null || obj.length() == 0) return danmakus;
        // The loop runs exactly once with i equal to index, so the continue below simply ends it
        // and the entry is skipped.
        for (int i = index; i <= index; i++) {
            try {
                String c = obj.getString("c");
                String[] values = c.split(",");
                if (values.length > 0) {
                    int type = Integer.parseInt(values[2]);
                    // Type 7 entries are dropped before any other field is parsed.
                    if (type == 7) continue;

                    // For example, "12.5" becomes 12500 ms, and the cast truncates any fraction of
                    // a millisecond.
                    long time = (long) (Float.parseFloat(values[0]) * 1000);  // seconds -> milliseconds
                    int color = Integer.parseInt(values[1]);
                    // Forces full alpha, so 16777215 (0xFFFFFF) becomes opaque white 0xFFFFFFFF.
                    color |= 0xFF000000;
                    float textSize = Float.parseFloat(values[3]);
                    BaseDanmaku item = mContext.mDanmakuFactory.createDanmaku(type, mContext);
                    if (item != null) {
                        item.setTime(time);
                        // Scales the size by display density minus 0.6; for example, size 25 at
                        // density 2.0 becomes 35.
                        item.textSize = textSize * (mDispDensity - 0.6f);
                        item.textColor = color;
                        // After the alpha OR every color lies between Color.BLACK (-16777216) and
                        // -1. This test is therefore true only for pure black, which gets a white
                        // shadow, and every other color gets a black one.
                        item.textShadowColor = color <= Color.BLACK ? Color.WHITE : Color.BLACK;
                        // A missing "m" key gives the text "....".
                        DanmakuUtils.fillText(item, obj.optString("m", "...."));
                        item.index = i;
                        item.setTimer(mTimer);
                        danmakus.addItem(item);
                    }
                }
            } catch (JSONException e) {
            } catch (NumberFormatException e) {
            }
        }
        return danmakus;
    }
}
