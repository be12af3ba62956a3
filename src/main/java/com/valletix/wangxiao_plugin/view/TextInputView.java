/*
 * Turns a text with bracketed blanks into a tappable fill-in-the-blank view and lets the host type
 * into, erase, check and reveal those blanks. setText clears the old content, then splits the text
 * into lines and each line into Element tokens through parseText, parseLine and
 * parseNormalContent. Each line becomes one FlowLayout of InputTextView children, built in
 * inflateElements and styled in setTextView. All lines share one flat elements list, and
 * focusIndex points into it. input, delete, clean and the click listeners all move that focus.
 * setOtt and setWxNewVersion are read only while views are built, so they must be called before
 * setText to take effect.
 */
package com.valletix.wangxiao_plugin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.jalrorix.wangxiao.util.WxUtils;
import com.zhy.view.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextInputView extends LinearLayout {
    /**
     * Static and non-final, so setTextColor changes it for every instance. It is copied into each
     * view's text color when the view is built, and read again by every underline drawn in
     * InputTextView.onDraw.
     */
    private static int TEXT_COLOR = 0xFFE94900;
    private static final int BG_COLOR = 0xFFffffff;
    private static final int FOCUS_COLOR = 0xFFffff00;
    /**
     * Holds the elements of all lines in display order, so an index here is also the global
     * position used by focusIndex and the click listeners.
     */
    private List<Element> elements = new ArrayList<>();
    /**
     * -1 means nothing is focused, either before parsing or when the text has no blanks. Every
     * path that sets it picks an element that is not TYPE_NORMAL.
     */
    private int focusIndex = -1;
    private float density;
    private String text;
    private boolean isOtt;
    private boolean isTablet;
    private boolean newVersion;

    public TextInputView(Context context) {
        super(context);
        init(context);
    }

    public TextInputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        isTablet = WxUtils.isTablet(context);
        // Vertical orientation stacks the FlowLayout of each line under the one before it.
        setOrientation(VERTICAL);
    }

    public void setTextColor(int color) {
        TEXT_COLOR = color;
        invalidate();
    }

    public void setOtt(boolean isOtt) {
        this.isOtt = isOtt;
    }

    public void setWxNewVersion(boolean newVersion) {
        this.newVersion = newVersion;
    }

    /**
     * Writes into the focused blank and moves focus forward once that blank reaches its limit. For
     * example, a TYPE_CHAR blank has limit 1, so one key fills it and focus jumps to the next
     * blank with room. A key pressed on a full blank goes to the next blank with room, and it is
     * dropped if there is none.
     */
    public void input(char ch) {
        if (focusIndex == -1) {
            return;
        }
        final Element element = elements.get(focusIndex);
        if (element.canInput()) {
            element.appendChar(ch);
            if (!element.canInput()) {
                // 当前input框已经填满
                focusNextElement();
            }
        } else {
            // 向后找一个可输入的元素
            int index = focusNextElement();
            if (index >= 0) {
                elements.get(index).appendChar(ch);
            }
        }
    }

    /**
     * Removes the last character of the focused blank. If that blank is empty, focus steps back to
     * the nearest earlier blank, even an empty one, and a character is removed there only if it
     * has input.
     */
    public void delete() {
        if (focusIndex == -1) {
            return;
        }
        final Element element = elements.get(focusIndex);
        if (element.hasInput()) {
            element.deleteChar();
        } else {
            // 向前找一个输入框
            int index = focusPrevElement();
            if (index >= 0 && elements.get(index).hasInput()) {
                elements.get(index).deleteChar();
            }
        }
    }

    /**
     * Empties every blank, then puts focus on the first blank. Focus is left as it was when there
     * are no blanks.
     */
    public void clean() {
        for (Element element : elements) {
            if (element.type != Element.TYPE_NORMAL) {
                element.input = null;
                element.updateText();
            }
        }
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i).type != Element.TYPE_NORMAL) {
                setFocusElement(i);
                break;
            }
        }
    }

    /**
     * Fills each blank with its first accepted answer, texts[0]. Focus does not change.
     */
    public void showResult() {
        for (Element element : elements) {
            if (element.type != Element.TYPE_NORMAL) {
                element.input = element.texts[0];
                element.updateText();
            }
        }
    }

    public void showUserResult(String content, boolean digit) {
        setText(content, digit);
        showResult();
    }

    /**
     * A TYPE_CHAR blank must match exactly, so a null input fails. A TYPE_WORD blank passes if its
     * trimmed input equals any of its alternatives. Normal text is ignored, so text with no blanks
     * counts as correct.
     */
    public boolean checkCorrect() {
        for (Element element : elements) {
            if (element.type == Element.TYPE_CHAR) {
                if (!element.texts[0].equals(element.input)) {
                    return false;
                }
            } else if (element.type == Element.TYPE_WORD) {
                boolean correct = false;
                for (String text : element.texts) {
                    if (element.input != null && text.equals(element.input.trim())) {
                        correct = true;
                        break;
                    }
                }
                if (!correct) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 获取输入框的文本内容
     */
    public String getInputText() {
        // Normal tokens are followed by a space, blanks are written as [input], and a newline
        // follows the last element of each line. For example, "go [to] school" typed as "to" gives
        // "go [to]school \n".
        StringBuilder builder = new StringBuilder();
        for (Element element : elements) {
            if (element.type == Element.TYPE_NORMAL) {
                builder.append(element.texts[0]);
                builder.append(' ');
            } else {
                builder.append('[');
                builder.append(element.input == null ? "" : element.input);
                builder.append("]");
            }
            if (element.isLineEnd) {
                builder.append('\n');
            }
        }
        return builder.toString();
    }

    public void setText(String text, boolean digit) {
        // Null or empty text is ignored and the current content stays on screen.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        reset();
        this.text = text;
        parseText(digit);
    }

    private void reset() {
        text = null;
        elements.clear();
        // clear all input text view
        focusIndex = -1;
        // Drops the FlowLayouts of the previous text, which also drops their click listeners.
        removeAllViews();
    }

    private void parseText(boolean digit) {
        // A "\r\n" pair or an empty line gives an empty string. parseLine returns no elements for
        // it, so no row is added.
        String[] lines = text.trim().split("<br>|\r|\n");
        for (String line : lines) {
            List<Element> els = parseLine(line, digit);
            if (els.size() > 0) {
                els.get(els.size() - 1).isLineEnd = true;
                // The offset must be read before addAll, so that each listener's startIndex +
                // position equals the element's global index.
                inflateElements(els, elements.size());
                elements.addAll(els);
            }
        }
        // Highlights the first blank, if any, as the initial focus.
        for (int i = 0; i < elements.size(); i++) {
            Element element = elements.get(i);
            if (element.type != Element.TYPE_NORMAL) {
                element.setFocused(true);
                focusIndex = i;
                break;
            }
        }
    }

    /**
     * Matches a bracket pair whose inner text contains no '[', ']' or backslash, and captures that
     * inner text in group 1. "[]" matches with empty content.
     */
    private static Pattern pattern = Pattern.compile("\\[([^\\[\\\\\\]]*)\\]");
    /**
     * Detects an opening lowercase tag such as <b> inside a whitespace token. Its closing
     * counterpart is matched by the next pattern.
     */
    private static Pattern html_pattern_pre = Pattern.compile("<[a-z]+>");
    private static Pattern html_pattern_suf = Pattern.compile("</[a-z]+>");

    /**
     * Alternates between plain runs, handled by parseNormalContent, and bracketed blanks, in their
     * order along the line.
     */
    private List<Element> parseLine(String line, boolean oneKeyResultMode) {
        List<Element> list = new ArrayList<>();
        Matcher m = pattern.matcher(line);
        int start = 0;
        while (m.find()) {
            int s = m.start();
            if (s > start) {
                String normal = line.substring(start, s);
                parseNormalContent(list, normal);
            }
            String content = m.group(1);
            // The single-character test runs before the '|' test, so in this mode a one-character
            // content always becomes TYPE_CHAR.
            if (oneKeyResultMode && content.length() == 1) {
                list.add(new Element(Element.TYPE_CHAR, content));
            } else if (content.contains("|")) {
                content = content.trim();
                // "[a|an]" becomes a TYPE_WORD blank with texts {"a", "an"}, and either one is
                // accepted by checkCorrect.
                String[] word = content.split("\\|");
                list.add(new Element(Element.TYPE_WORD, word));
            } else {
                list.add(new Element(Element.TYPE_WORD, content));
            }
            start = m.end();
        }
        if (start < line.length()) {
            String normal = line.substring(start);
            parseNormalContent(list, normal);
        }
        return list;
    }

    private void parseNormalContent(List<Element> list, String normal) {
        String text = normal.trim();
        // A run that is one character or less after trimming is kept untrimmed, spaces included,
        // as a single element.
        if (text.length() <= 1) {
            list.add(new Element(Element.TYPE_NORMAL, normal));
            return;
        }
        // Splits on each single whitespace character, so consecutive spaces produce empty tokens,
        // each of which becomes its own element.
        String[] textArr = text.split("\\s");
        int len = textArr.length;
        StringBuilder builder = null;
        boolean isHtml = false;
        for (int i = 0; i < len; i++) {
            String t = textArr[i];
            boolean pre = html_pattern_pre.matcher(t).find();
            boolean suf = html_pattern_suf.matcher(t).find();
            // A token that opens a tag without closing it starts a group. Tokens are then joined
            // until one contains a closing tag, so Html.fromHtml sees the whole markup. For
            // example, "<b>very big</b> dog" gives "<b>very big</b>" and "dog". A token such as
            // "<i>x</i>" stays a single token.
            if (!isHtml && pre && !suf) {
                isHtml = true;
                builder = new StringBuilder();
            }
            if (isHtml) {
                // Tokens after the first one in the group are preceded by a single space.
                if (builder.length() > 0) {
                    builder.append(' ');
                }
                builder.append(t);
                if (suf) {
                    isHtml = false;
                    list.add(new Element(Element.TYPE_NORMAL, builder.toString()));
                }

            } else {
                list.add(new Element(Element.TYPE_NORMAL, t));
            }
        }
        // A group still open at the end of the run is added as it is.
        if (isHtml) {
            list.add(new Element(Element.TYPE_NORMAL, builder.toString()));
        }
    }

    /**
     * One token of a line. For TYPE_NORMAL, texts[0] is the displayed text. For a blank, texts
     * holds the accepted answers and input holds what was typed, which is null until the first
     * key. textView is bound in setTextView, so updateText and setFocused work only after
     * inflation.
     */
    private static class Element {
        static final int TYPE_NORMAL = 0;
        static final int TYPE_CHAR = 1;
        static final int TYPE_WORD = 2;
        int type;
        String[] texts;
        String input;
        boolean isLineEnd;
        InputTextView textView;

        Element(int type, String[] text) {
            this.type = type;
            this.texts = text;
        }

        Element(int type, String text) {
            this.type = type;
            this.texts = new String[1];
            this.texts[0] = text;
        }

        void appendChar(char ch) {
            if (TextUtils.isEmpty(input)) {
                input = String.valueOf(ch);
            } else {
                input = input + ch;
            }
            updateText();
        }

        /**
         * Requires non-empty input. Both callers check hasInput first.
         */
        void deleteChar() {
            input = input.substring(0, input.length() - 1);
            updateText();
        }

        /**
         * A word blank allows its longest alternative plus 3 characters, so {"a", "an"} gives 5. A
         * char blank allows 1.
         */
        int getLimit() {
            if (type == TYPE_WORD) {
                int len = 0;
                for (String st : texts) {
                    int ll = st.length() + 3;
                    len = Math.max(len, ll);
                }
                return len;
            } else if (type == TYPE_CHAR) {
                return 1;
            } else {
                return texts[0].length();
            }
        }

        boolean hasInput() {
            return !TextUtils.isEmpty(input);
        }

        boolean canInput() {
            if (type != TYPE_WORD && type != TYPE_CHAR) {
                return false;
            }
            // Only blanks accept input, and only while below their limit.
            return (TextUtils.isEmpty(input) || input.length() < getLimit());
        }

        void updateText() {
            // A null input shows as empty text.
            textView.setText(type == TYPE_WORD || type == TYPE_CHAR ? input : texts[0]);
        }

        void setFocused(boolean focused) {
            textView.setViewSelect(focused);
        }
    }

    /**
     * Each line gets its own FlowLayout, so a line wraps inside it while the next line starts on a
     * new row of this LinearLayout.
     */
    private void inflateElements(List<Element> es, final int startIndex) {
        FlowLayout flowLayout = new FlowLayout(getContext());
        addView(flowLayout, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < es.size(); i++) {
            final int position = i;
            final Element element = es.get(position);
            InputTextView textView = new InputTextView(getContext());
            setTextView(textView, element);
            flowLayout.addView(textView);
            // Only blanks get a click listener, so tapping a blank moves the logical focus to it.
            if (element.type != Element.TYPE_NORMAL) {
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setFocusElement(startIndex + position);
                    }
                });
            }
        }
    }

    void setTextView(InputTextView textView, Element element) {
        textView.setLayoutParams(new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        element.textView = textView;
        // Padding is 8dp on tablets and 5dp elsewhere, converted to pixels with density.
        int padding = (int) (isTablet ? 8 * density : 5 * density);
        // setTextSize uses sp. In the new version, OTT is 24, tablet 35 and other devices 18. In
        // the old version, OTT is 24, tablet 18 and phone 16.
        float textSize = 18;
        if (newVersion) {
            if (isOtt) {
                textSize = 24f;
            } else {
                if (isTablet) {
                    textSize = 35;
                }
            }
        } else {
            if (isOtt) {
                textSize = 24f;
            } else {
                if (!isTablet) {
                    textSize = 16f;
                }
            }
        }
        if (element.type == Element.TYPE_WORD) {
            // On OTT the minimum width is raw pixels, and elsewhere it is scaled by density. For
            // example, a phone with density 2 gives 120px.
            int minWidth = (int) (isOtt ? 100 : (isTablet ? 80 * density : 60 * density));
            textView.setText(element.input);
            textView.setTextColor(TEXT_COLOR);
            textView.setTextSize(textSize);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(padding, padding, padding, padding);
            textView.setDrawLine(true);
            textView.setMinWidth(minWidth);
            // Only word blanks can take Android focus, which onDraw paints with FOCUS_COLOR.
            textView.setFocusable(true);
        } else if (element.type == Element.TYPE_CHAR) {
            int minWidth = (int) (isOtt ? 50 : (isTablet ? 40 * density : 30 * density));
            textView.setText(element.input);
            textView.setTextColor(TEXT_COLOR);
            textView.setTextSize(textSize);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(padding, padding, padding, padding);
            textView.setDrawLine(true);
            textView.setMinWidth(minWidth);
        } else {
            // Normal text is rendered as HTML and gets half the horizontal padding, so words sit
            // closer together.
            textView.setText(Html.fromHtml(element.texts[0]));
            textView.setTextColor(TEXT_COLOR);
            textView.setTextSize(textSize);
            textView.setPadding(padding / 2, padding, padding / 2, padding);
            textView.setGravity(Gravity.CENTER);
            textView.setDrawLine(false);
        }
    }

    /**
     * Moves focus to the next blank that still has room and returns its index. A full blank is
     * skipped. It returns -1 with focus unchanged if no such blank exists.
     */
    private int focusNextElement() {
        if (focusIndex == elements.size() - 1) {
            return -1;
        }
        for (int i = focusIndex + 1; i < elements.size(); i++) {
            final Element element = elements.get(i);
            if (element.canInput()) {
                setFocusElement(i);
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves focus to the nearest earlier blank, whether or not it has input, and returns its index
     * or -1.
     */
    private int focusPrevElement() {
        if (focusIndex <= 0) {
            return -1;
        }
        for (int i = focusIndex - 1; i >= 0; i--) {
            final Element element = elements.get(i);
            if (element.type != Element.TYPE_NORMAL) {
                setFocusElement(i);
                return i;
            }
        }
        return -1;
    }

    /**
     * Clears the highlight on the old element before highlighting the new one, so only one element
     * shows as selected.
     */
    private void setFocusElement(int index) {
        if (focusIndex != -1) {
            elements.get(focusIndex).setFocused(false);
        }
        focusIndex = index;
        elements.get(focusIndex).setFocused(true);
    }
    
    /**
     * Paints a rounded background behind its text: FOCUS_COLOR while the view has Android focus,
     * BG_COLOR while it is the logically selected blank. Blanks also get an underline.
     */
    private static class InputTextView extends AppCompatTextView {
        private RectF bgRect;
        private Paint paint;
        private float density;
        private float lineWidth;
        private boolean selected;
        private boolean drawLine;

        public InputTextView(Context context) {
            super(context);
            init(context);
        }

        private void init(Context context) {
            this.density = context.getResources().getDisplayMetrics().density;
            this.paint = new Paint();
            bgRect = new RectF();
            // The underline stroke is 1.5dp, converted to pixels.
            lineWidth = 1.5f * density;
        }

        public void setDrawLine(boolean drawLine) {
            this.drawLine = drawLine;
            invalidate();
        }

        public void setViewSelect(boolean select) {
            this.selected = select;
            invalidate();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            bgRect.left = 0;
            bgRect.top = 0;
            bgRect.right = w;
            bgRect.bottom = h;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (isFocused()) {
                float radius = 3 * density;
                paint.setColor(FOCUS_COLOR);
                canvas.drawRoundRect(bgRect, radius, radius, paint);
            } else if (selected) {
                float radius = 3 * density;
                paint.setColor(BG_COLOR);
                canvas.drawRoundRect(bgRect, radius, radius, paint);
            }
            if (drawLine) {
                paint.setColor(TEXT_COLOR);
                paint.setStrokeWidth(lineWidth);
                // The line is inset by its own width so the stroke stays inside the view's bottom
                // edge.
                canvas.drawLine(lineWidth, getHeight() - lineWidth, getWidth() - lineWidth, getHeight() - lineWidth, paint);
            }
            // The text is drawn last so it sits above the background and the underline.
            super.onDraw(canvas);
        }
    }
}
