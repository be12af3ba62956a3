/*
 * Maps chat smiley codes to unicode emoji and marks the codes in a Spannable with spans that draw
 * the emoji in their place. The characters of the text stay the codes; only the rendering changes,
 * because each EmojiSpan draws its emoji over the range of its code.
 */
package com.jalrorix.commonlib.view.emojicon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ReplacementSpan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天表情：消息里以文字代码（如 "[微笑]"）出现，显示时把代码画成对应的 unicode 表情
 */
public class TimSmileUtils {

    /**
     * A LinkedHashMap keeps insertion order, and getCodes and addSmiles iterate in that order, so
     * the menu lists codes in the order they are put here.
     */
    private static final Map<String, String> SMILES = new LinkedHashMap<>();

    static {
        SMILES.put("[微笑]", "😊");
        SMILES.put("[大笑]", "😄");
        SMILES.put("[偷笑]", "🤭");
        SMILES.put("[可爱]", "😋");
        SMILES.put("[害羞]", "😳");
        SMILES.put("[得意]", "😎");
        SMILES.put("[思考]", "🤔");
        SMILES.put("[疑问]", "❓");
        SMILES.put("[惊讶]", "😮");
        SMILES.put("[流泪]", "😭");
        SMILES.put("[难过]", "😞");
        SMILES.put("[生气]", "😠");
        SMILES.put("[困]", "😪");
        SMILES.put("[加油]", "💪");
        SMILES.put("[点赞]", "👍");
        SMILES.put("[鼓掌]", "👏");
        SMILES.put("[OK]", "👌");
        SMILES.put("[握手]", "🤝");
        SMILES.put("[爱心]", "❤");
        SMILES.put("[玫瑰]", "🌹");
        SMILES.put("[星星]", "⭐");
        SMILES.put("[礼物]", "🎁");
        SMILES.put("[庆祝]", "🎉");
    }

    /**
     * 全部表情代码，按菜单中的顺序
     */
    public static List<String> getCodes() {
        // Each call copies the keys into a new read-only list.
        return Collections.unmodifiableList(new ArrayList<>(SMILES.keySet()));
    }

    /**
     * 代码对应的 unicode 表情，不是表情代码时为 null
     */
    public static String getEmoji(String code) {
        return SMILES.get(code);
    }

    /**
     * 把 spannable 中的表情代码标上表情 span（已标过的跳过）
     *
     * @return 是否含有表情
     */
    public static boolean addSmiles(Context context, Spannable spannable) {
        boolean hasSmiles = false;
        String text = spannable.toString();
        for (Map.Entry<String, String> entry : SMILES.entrySet()) {
            String code = entry.getKey();
            // Each code is searched separately over the whole text, so the outer loop runs once
            // per entry in the map.
            int start = text.indexOf(code);
            while (start >= 0) {
                int end = start + code.length();
                hasSmiles = true;
                // A range that already has an EmojiSpan is left alone, so calling this again on
                // the same text adds no duplicates. Such a range still counts toward the return
                // value.
                if (spannable.getSpans(start, end, EmojiSpan.class).length == 0) {
                    spannable.setSpan(new EmojiSpan(entry.getValue()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Searching from end finds occurrences that do not overlap; for example, in
                // "[OK][OK]" the second match starts at 4.
                start = text.indexOf(code, end);
            }
        }
        return hasSmiles;
    }

    /**
     * 在代码文字的位置画出表情
     */
    static class EmojiSpan extends ReplacementSpan {

        private final String emoji;

        EmojiSpan(String emoji) {
            this.emoji = emoji;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            if (fm != null) {
                // Filling fm with the paint's own metrics keeps the line as tall as the text whose
                // code this span replaces.
                paint.getFontMetricsInt(fm);
            }
            // The width is the emoji's measured width rounded up, not the width of the code text
            // it covers.
            return (int) Math.ceil(paint.measureText(emoji));
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                         Paint paint) {
            // Drawn at baseline y with the span's paint, so the emoji takes the text size of the
            // surrounding text.
            canvas.drawText(emoji, x, y, paint);
        }
    }
}
