/*
 * Builds styled text by chaining appends: each appended piece gets its own spans, and null pieces
 * are skipped, so the chain keeps returning the same builder.
 */
package com.jalrorix.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * SpannableStringBuilder 的简便写法：append(text, spans...) 把每个 span 都加在这段文字上
 */
public class Spanny extends SpannableStringBuilder {

    public Spanny() {
        super("");
    }

    public Spanny(CharSequence text) {
        super(text);
    }

    public Spanny(CharSequence text, Object... spans) {
        super(text);
        for (Object span : spans) {
            setSpan(span, 0, length());
        }
    }

    public Spanny append(CharSequence text, Object... spans) {
        if (text == null) {
            return this;
        }
        int start = length();
        super.append(text);
        for (Object span : spans) {
            // Spans cover only the piece just appended, from its first index to the current end.
            // They are exclusive at both ends, so text inserted later at either edge stays
            // unstyled.
            setSpan(span, start, length());
        }
        return this;
    }

    @Override
    public Spanny append(CharSequence text) {
        if (text != null) {
            super.append(text);
        }
        return this;
    }

    private void setSpan(Object span, int start, int end) {
        setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
