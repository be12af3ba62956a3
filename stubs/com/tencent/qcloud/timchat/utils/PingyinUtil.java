// Stand-in for the TIM chat helpers (chat SDK, not served): pinyin keys for search and sorting.
package com.tencent.qcloud.timchat.utils;

import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.Locale;

/**
 * Each char gets a lower-case key: ASCII chars themselves, Chinese characters their toneless
 * pinyin where the platform can tell it (ICU's Han-Latin, API 29+). No pinyin table is served for
 * older platforms, so there a Chinese character is its own key: it still sorts and matches as
 * itself, only not by pinyin.
 */
public class PingyinUtil {
    private static final int HIGHLIGHT_COLOR = 0xFF00B9FF;

    private PingyinUtil() {
    }

    /** The keys of all chars joined, e.g. "张三a" gives "zhangsana"; usable as a sort key. */
    public static String getPingYin(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            sb.append(keyOf(text.charAt(i)));
        }
        return sb.toString();
    }

    /** The first letter of each char's key, e.g. "张三" gives "zs". */
    public static String getFirstSpell(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            sb.append(keyOf(text.charAt(i)).charAt(0));
        }
        return sb.toString();
    }

    /**
     * The chars [start, end) of text that keyword matches, or null. The keyword matches the text
     * itself (ignoring case), the initials of its keys, or its keys from the start of a char.
     * An empty keyword matches as {0, 0}.
     */
    public static int[] match(String text, String keyword) {
        if (text == null || keyword == null) {
            return null;
        }
        if (keyword.isEmpty()) {
            return new int[]{0, 0};
        }
        for (int i = 0; i + keyword.length() <= text.length(); i++) {
            if (text.regionMatches(true, i, keyword, 0, keyword.length())) {
                return new int[]{i, i + keyword.length()};
            }
        }
        String kw = keyword.toLowerCase(Locale.ROOT);
        String initials = getFirstSpell(text);
        int index = initials.indexOf(kw);
        if (index >= 0) {
            return new int[]{index, index + kw.length()};
        }
        int[] starts = new int[text.length() + 1];
        StringBuilder full = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            starts[i] = full.length();
            full.append(keyOf(text.charAt(i)));
        }
        starts[text.length()] = full.length();
        for (int i = 0; i < text.length(); i++) {
            if (full.indexOf(kw, starts[i]) == starts[i]) {
                int endPos = starts[i] + kw.length();
                int end = i + 1;
                while (starts[end] < endPos) {
                    end++;
                }
                return new int[]{i, end};
            }
        }
        return null;
    }

    /** Shows text with the part that keyword matches (see match) in the highlight color. */
    public static void showTextHighlight(TextView view, String text, String keyword) {
        if (text == null) {
            text = "";
        }
        int[] range = TextUtils.isEmpty(keyword) ? null : match(text, keyword);
        if (range == null || range[0] == range[1]) {
            view.setText(text);
            return;
        }
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), range[0], range[1],
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spannable);
    }

    static String keyOf(char c) {
        if (isHan(c) && Build.VERSION.SDK_INT >= 29) {
            String pinyin = HanLatin.toLatin(c);
            if (pinyin != null) {
                return pinyin;
            }
        }
        return String.valueOf(Character.toLowerCase(c));
    }

    private static boolean isHan(char c) {
        return (c >= 0x4E00 && c <= 0x9FFF) || (c >= 0x3400 && c <= 0x4DBF);
    }

    /** Loaded only on API 29+, where android.icu.text.Transliterator exists. */
    private static final class HanLatin {
        private static android.icu.text.Transliterator transliterator;

        static synchronized String toLatin(char c) {
            try {
                if (transliterator == null) {
                    transliterator = android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
                }
                String latin = transliterator.transliterate(String.valueOf(c)).trim();
                for (int i = 0; i < latin.length(); i++) {
                    if (latin.charAt(i) < 'a' || latin.charAt(i) > 'z') {
                        return null;
                    }
                }
                return latin.isEmpty() ? null : latin;
            } catch (RuntimeException e) {
                return null;
            }
        }
    }
}
