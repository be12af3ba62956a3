/*
 * Builds up text in one SpannableStringBuilder. Plain text is appended as is, and the text of each
 * SpecialTextUnit is appended and covered with colour, size and bold spans over only its own
 * range. build returns that same builder, so anything appended after build also changes the text
 * already returned.
 */
package com.jalrorix.simplifyspan;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.jalrorix.simplifyspan.unit.SpecialTextUnit;

/**
 * 把普通文字和 SpecialTextUnit 依次拼成一个 SpannableStringBuilder，build() 后交给 textView.setText
 */
public class SimplifySpanBuild {

    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    /**
     * @param textView 显示结果的 view；这里的文字单元都不可点击，不需要给它设置 MovementMethod
     */
    public SimplifySpanBuild(Context context, TextView textView) {
    }

    public SimplifySpanBuild appendNormalText(String text) {
        if (text != null) {
            builder.append(text);
        }
        return this;
    }

    public SimplifySpanBuild appendSpecialUnit(SpecialTextUnit unit) {
        String text = unit.getText();
        // Null or empty unit text adds nothing, so no zero-length spans are ever created.
        if (text == null || text.isEmpty()) {
            return this;
        }
        // The unit's range comes from the builder length before and after appending; for example,
        // a four-character unit after "Hello" spans 5 to 9.
        int start = builder.length();
        builder.append(text);
        int end = builder.length();
        if (unit.hasTextColor()) {
            // Exclusive at both ends, so text appended later does not take on this unit's style.
            builder.setSpan(new ForegroundColorSpan(unit.getTextColor()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // A size of zero or less means unset. Other sizes are rounded to a whole number, so 15.6
        // becomes 16.
        if (unit.getTextSize() > 0) {
            builder.setSpan(new AbsoluteSizeSpan(Math.round(unit.getTextSize()), true), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (unit.isBold()) {
            builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public SpannableStringBuilder build() {
        return builder;
    }
}
