/*
 * Builds an interactive fill-in math question from a text template. The template is split into
 * lines, and each line becomes one TagFlowLayout row in this vertical layout. Bracketed parts
 * become editable answer boxes, bare fractions such as "3/4" become read-only stacked fractions,
 * and the remaining text becomes plain text views. Every view created for the template is recorded
 * in inputViews in creation order. That shared list is what focus tracking, keypad input, answer
 * reveal, checking and getInputText walk over, so setText must run before any of those have
 * anything to act on.
 */
package com.valletix.wangxiao_plugin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalrorix.wangxiao.util.WxUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 描述：数学题填空
 */

public class MathView extends LinearLayout {
    /**
     * Fill drawn behind an InputTextView that holds Android view focus, as opposed to the
     * in-question selection.
     */
    private static final int FOCUS_COLOR = 0xffffff00;
    /**
     * Static and not final, so setTextColor on any instance changes it for every MathView. Views
     * read it when their text is initialized, and underlines read it on each draw.
     */
    private static int TEXT_COLOR = 0xffe94900;
    private static final int BG_COLOR = Color.WHITE;
    /**
     * Matches "[...]" whose content has no '[', ']' or backslash, and group 1 is the content. For
     * example, "[12]" gives "12".
     */
    private static Pattern pattern = Pattern.compile("\\[([^\\[\\\\\\]]*)\\]"); //正则匹配中括号[]
    /**
     * Finds integer fractions inside plain text, e.g. "3/4" in "1+3/4".
     */
    private static Pattern pattern2 = Pattern.compile("\\d+/\\d+"); //正则匹配数字分式
    /**
     * An optional sign followed only by digits and dots, e.g. "-0.5" or "12".
     */
    private static Pattern double_pattern = Pattern.compile("^[\\-\\+]?[\\.0-9]+$"); //正则匹配小数
    /**
     * Top-level pieces of the current template: MathInputViews and plain InputTextViews, across
     * all lines and in the order they appear. Numerator and denominator views inside a
     * MathInputView are not in this list.
     */
    private List<View> inputViews = new ArrayList<>();
    private String text;
    /**
     * Picks the text-size set for views created afterwards, so it must be set before setText to
     * take effect.
     */
    private boolean newVersion;

    public MathView(Context context) {
        super(context);
        init(context);
    }

    public MathView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MathView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
    }


    /**
     * Null or empty text is ignored and leaves the previous question on screen. Otherwise, all old
     * views are dropped and the layout is rebuilt.
     */
    public void setText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        reset();
        this.text = text;
        parseText();
    }


    public void setTextColor(int color) {
        TEXT_COLOR = color;
        invalidate();
    }

    public void setWxNewVersion(boolean boo) {
        this.newVersion = boo;
    }

    /**
     * Sends the character to the box whose element is currently selected. Nothing happens if no
     * box is selected.
     */
    public void input(char charCode) {
        MathInputView view = getFocusElement();
        if (view != null) {
            view.input(charCode);
        }
    }

    public void delete() {
        MathInputView view = getFocusElement();
        if (view != null) {
            view.delete();
        }
    }

    public void showResult() {
        for (View v : inputViews) {
            if (v instanceof MathInputView) {
                ((MathInputView) v).showResult();
            }
        }
    }

    /**
     * Only editable boxes count, and the loop stops at the first wrong one. A question with no
     * editable box is reported as correct.
     */
    public boolean checkCorrect() {
        for (View v : inputViews) {
            if (v instanceof MathInputView && ((MathInputView) v).editable && !((MathInputView) v).checkCorrect()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rebuilds the template with the current answers. Every MathInputView is wrapped in brackets,
     * including read-only fractions, which report their fixed text. For example, "[2]+1/4" with
     * input 5 gives "[5]+[1/4]".
     */
    public String getInputText() {
        StringBuilder builder = new StringBuilder();
        for (View v : inputViews) {
            if (v instanceof MathInputView) {
                builder.append("[");
                builder.append(((MathInputView) v).getInputText());
                builder.append("]");
            } else if (v instanceof InputTextView) {
                builder.append(((InputTextView) v).text);
            }
        }
        return builder.toString();
    }

    private void reset() {
        this.text = null;
        inputViews.clear();
        removeAllViews();
    }

    private void parseText() {
        if (TextUtils.isEmpty(this.text)) {
            return;
        }
        // Lines break at "<br>", "\r" or "\n". A "\r\n" pair leaves an empty piece, which
        // parseLine skips.
        String[] split = this.text.trim().split("<br>|\r|\n");
        for (String line : split) {
            parseLine(line);
        }
        // Selects the first element of the first editable box only. setFocusElement also clears
        // selection in every other box.
        for (View v : inputViews) {
            if (!(v instanceof MathInputView)) {
                continue;
            }
            MathInputView inputView = (MathInputView) v;
            if (inputView.editable) {
                inputView.setFocusElement(0);
                break;
            }
        }
    }

    /**
     * Alternates between the text before each bracket match and the match itself, with i as a
     * cursor just past the previous match. For example, "1+[2]=3" gives the text "1+", an editable
     * box expecting "2", and the tail "=3".
     */
    private void parseLine(String line) {
        if (TextUtils.isEmpty(line)) {
            return;
        }
        List<View> viewList = new ArrayList<>();
        Matcher m = pattern.matcher(line);
        int i = 0;
        while (m.find()) {
            String left = m.group(0);
            String right = m.group(1);
            // Searching from the cursor lands on the same occurrence the matcher found, because
            // matches are reported left to right.
            int index = line.indexOf(left, i);
            if (i < index) {
                parseNormalText(viewList, line.substring(i, index));
            }
            viewList.add(addMathInputView(right, true));
            i = index + left.length();
        }
        if (i < line.length()) {
            parseNormalText(viewList, line.substring(i));
        }
        // Each line gets its own flow row, which wraps its pieces horizontally, and the rows are
        // stacked vertically.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TagFlowLayout tagFlowLayout = new TagFlowLayout(getContext());
        addView(tagFlowLayout, layoutParams);
        tagFlowLayout.setAdapter(new TagAdapter<View>(viewList) {
            @Override
            public View getView(FlowLayout parent, int position, View child) {
                MarginLayoutParams layoutParams = new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                child.setLayoutParams(layoutParams);
                return child;
            }
        });
    }

    /**
     * Recursively peels off the first fraction. The text before it goes to splitText, the fraction
     * becomes a read-only fraction view, and the rest is processed again. For example, "1/2+3/4"
     * gives fraction 1/2, text "+", then fraction 3/4, and the final "" adds nothing.
     */
    private void parseNormalText(List<View> views, String line) {
        Matcher m = pattern2.matcher(line);
        if (m.find()) {
            String group = m.group(0);
            int index = line.indexOf(group);
            if (index > 0) splitText(views, line.substring(0, index));
            views.add(addMathInputView(group, false));
            parseNormalText(views, line.substring(index + group.length()));
        } else {
            splitText(views, line);
        }
    }

    /**
     * ASCII characters (and '×') are kept together in one view per run, while every other
     * character gets its own view, so the flow layout can wrap between such characters.
     * Zero-length views can also be added at run starts. For example, "ab中c" yields "", "ab", "中"
     * and "c".
     */
    private void splitText(List<View> views, String line) {
        int index = 0;
        boolean b = false;
        for (int i = 0; i < line.length(); i++) {
            if (line.charAt(i) >= 128 && line.charAt(i) != '×') {
                views.add(addTextView(line.substring(index, i)));
                index = i;
                b = false;
                continue;
            }
            if (!b) {
                views.add(addTextView(line.substring(index, i)));
                index = i;
            }
            b = true;
        }
        if (index < line.length()) {
            views.add(addTextView(line.substring(index)));
        }
    }

    /**
     * Any content with "/" becomes a two-part fraction, editable or not. Other editable content
     * becomes a single box, and other read-only content becomes plain text. For example, "[1/2]"
     * gives an editable fraction expecting 1 over 2.
     */
    View addMathInputView(String child, boolean editable) {
        if (child.contains("/")) {
            MathInputView fraction = new MathInputView(getContext());
            fraction.parseFraction(child, editable);
            inputViews.add(fraction);
            return fraction;
        }

        if (editable) {
            MathInputView normal = new MathInputView(getContext());
            normal.parseNormal(child, true);
            inputViews.add(normal);
            return normal;
        }

        return addTextView(child);
    }

    /**
     * Plain text is registered in inputViews too, so that getInputText can reproduce it.
     */
    View addTextView(String child) {
        InputTextView textView = new InputTextView(getContext(), newVersion);
        inputViews.add(textView);
        textView.initTextView(child, false);
        return textView;
    }

    /**
     * Keeps the selection exclusive: once one box selects an element, every other box is cleared.
     */
    void inputFocusChanged(MathInputView mathInputView) {
        for (View view : inputViews) {
            if (view instanceof MathInputView && view != mathInputView) {
                ((MathInputView) view).removeEditFocus();
            }
        }
    }

    /**
     * Returns the first box with a selected element, or null when none is selected.
     */
    private MathInputView getFocusElement() {
        for (View view : inputViews) {
            if (view instanceof MathInputView && ((MathInputView) view).hasEditFocus()) {
                return (MathInputView) view;
            }
        }
        return null;
    }

    /**
     * A vertical, centered box holding either a single element or a numerator, a fraction bar and
     * a denominator, stacked in that order.
     */
    private class MathInputView extends LinearLayout {
        private float density;
        private boolean editable;
        private InputTextView[] elements;

        public MathInputView(Context context) {
            super(context);
            init(context);
        }

        public MathInputView(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public MathInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context);
        }

        private void init(Context context) {
            density = context.getResources().getDisplayMetrics().density;
            setGravity(Gravity.CENTER);
            setOrientation(VERTICAL);
        }

        /**
         * Types into the selected element, or into element 0 when none is selected, as long as
         * that element's length limit allows it.
         */
        public void input(char charCode) {
            int i = getFocusElement();
            if (elements[i].canInput()) {
                elements[i].appendChar(charCode);
            }
        }

        public void delete() {
            int i = getFocusElement();
            if (elements[i].hasInput()) {
                elements[i].deleteChar();
            }
        }

        public void clean() {
            for (InputTextView view : elements) {
                view.input = null;
                view.updateText();
            }
        }

        /**
         * A fraction reports "numerator/denominator", with an empty part shown as "".
         */
        public String getInputText() {
            if (elements.length == 1) {
                return elements[0].getInput();
            }
            return elements[0].getInput() + "/" + elements[1].getInput();
        }

        /**
         * Copies each expected value into the input, so the answer is displayed and also returned
         * by getInputText.
         */
        public void showResult() {
            for (InputTextView view : elements) {
                view.input = view.text;
                view.updateText();
            }
        }

        /**
         * For a single box, the input must be non-empty and must not start or end with '.'.
         * Numeric answers are compared as floats, so "0.50" matches "0.5", and other answers must
         * match exactly.
         */
        public boolean checkCorrect() {
            if (elements.length == 1) {
                if (!checkInput(elements[0].input)) return false;
                if (isDouble(elements[0].text)) {
                    Float f1 = Float.valueOf(elements[0].text);
                    Float f2 = Float.valueOf(elements[0].input);
                    return f1.equals(f2);
                } else {
                    return elements[0].text.equals(elements[0].input);
                }
            }
            // A fraction is checked by cross-multiplying, so an equivalent fraction passes. For
            // example, with expected 1/2 and input 2/4, 1*4 == 2*2. Input parts are parsed as
            // floats and truncated to int, while the expected parts must be integer text.
            if (!(checkInput(elements[0].input) && checkInput(elements[1].input))) return false;
            int text1 = Integer.valueOf(elements[0].text);
            int text2 = Integer.valueOf(elements[1].text);
            int input1 = Float.valueOf(elements[0].input).intValue();
            int input2 = Float.valueOf(elements[1].input).intValue();
            return text1 * input2 == input1 * text2;
        }

        private boolean checkInput(String input) {
            return !TextUtils.isEmpty(input) && !input.startsWith(".") && !input.endsWith(".");
        }

        /**
         * Splitting "3/" yields only one piece, so the denominator's expected text becomes "". In
         * editable mode, tapping a part selects that part.
         */
        private void parseFraction(String child, boolean editable) {
            this.editable = editable;
            String[] elementStr = child.split("/");
            elements = new InputTextView[2];
            elements[0] = addTextView();
            elements[0].initTextView(elementStr[0], editable);
            addLineView();
            elements[1] = addTextView();
            elements[1].initTextView(elementStr.length <= 1 ? "" : elementStr[1], editable);

            if (editable) {
                elements[0].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setFocusElement(0);
                    }
                });
                elements[1].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setFocusElement(1);
                    }
                });
            }
        }

        private void parseNormal(String templete, boolean editable) {
            this.editable = editable;
            elements = new InputTextView[1];
            elements[0] = addTextView();
            elements[0].initTextView(templete, editable);

            if (editable) {
                elements[0].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setFocusElement(0);
                    }
                });
            }
        }

        /**
         * Adds the element inside this box's own layout. It is not added to the outer inputViews
         * list.
         */
        private InputTextView addTextView() {
            InputTextView textView = new InputTextView(getContext(), newVersion);
            textView.setFocusable(true);
            addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            return textView;
        }

        /**
         * A full-width bar 1.5dp thick, colored with TEXT_COLOR as it stands when the bar is
         * created.
         */
        private void addLineView() {
            LayoutParams params;
            Context context = getContext();
            View lineView = new View(context);
            lineView.setBackgroundColor(TEXT_COLOR);
            params = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (1.5 * density));
            addView(lineView, params);
        }

        /**
         * Falls back to 0 when nothing is selected, so input always has a target element.
         */
        public int getFocusElement() {
            for (int i = 0; i < elements.length; i++) {
                if (elements[i].isViewSelect()) {
                    return i;
                }
            }
            return 0;
        }

        /**
         * Exactly one element ends up selected here. The outer view then clears every other box.
         */
        public void setFocusElement(int index) {
            for (int i = 0; i < elements.length; i++) {
                elements[i].setViewSelect(index == i);
            }
            inputFocusChanged(this);
        }

        public void removeEditFocus() {
            for (InputTextView view : elements) {
                view.setViewSelect(false);
            }
        }

        public boolean hasEditFocus() {
            for (InputTextView view : elements) {
                if (view.isViewSelect()) {
                    return true;
                }
            }
            return false;
        }
    }


    /**
     * Holds the expected text in text and the typed answer in input. type decides which of the two
     * is shown.
     */
    private static class InputTextView extends AppCompatTextView {
        static final int TYPE_NORMAL = 0;
        static final int TYPE_INPUT = 1;
        String text;
        String input;
        int type;
        /**
         * The in-question selection, kept separate from Android's own view focus.
         */
        private boolean selected;
        private boolean drawLine;
        private RectF bgRect;
        private float bgRadius;
        private Paint paint;
        private boolean isTablet;
        private int minWidth;
        private float density;
        private float lineWidth;
        private boolean useNewVersion;

        public InputTextView(Context context, boolean boo) {
            super(context);
            useNewVersion = boo;
            init(context);
        }

        private void init(Context context) {
            density = context.getResources().getDisplayMetrics().density;
            bgRect = new RectF();
            paint = new Paint();
            bgRadius = 3 * density;
            isTablet = WxUtils.isTablet(context);
            // Minimum width of an input element: 40dp on phones and 50dp on tablets, e.g. 80px on
            // a phone with density 2.
            minWidth = (int) (density * (isTablet ? 50 : 40));
            lineWidth = 1.5f * density;
        }

        /**
         * Input elements start out showing their empty input, with an underline and the minimum
         * width. Read-only elements show their text.
         */
        void initTextView(String text, boolean editAble) {
            type = editAble ? TYPE_INPUT : TYPE_NORMAL;
            this.text = text;
            setTextColor(TEXT_COLOR);
            if (useNewVersion) {
                setTextSize(isTablet ? 35 : 18);
            } else {
                setTextSize(isTablet ? 24 : 20);
            }
            setGravity(Gravity.CENTER);
            updateText();
            if (type == TYPE_INPUT) {
                setMinWidth(minWidth);
                setDrawLine(true);
            } else {
                setDrawLine(false);
            }
        }

        void appendChar(char charCode) {
            if (TextUtils.isEmpty(input)) {
                input = String.valueOf(charCode);
            } else {
                // Only one '.' is accepted once something has been typed. The first character is
                // accepted as-is, and a leading '.' is rejected later by checkInput.
                if (charCode == '.' && input.contains(".")) return;
                input = input + charCode;
            }
            updateText();
        }

        void deleteChar() {
            if (hasInput()) {
                input = input.substring(0, input.length() - 1);
                updateText();
            }
        }

        /**
         * Allows three characters more than the expected answer, e.g. 5 characters for "12".
         */
        int getLimit() {
            return text.length() + 3;
        }

        boolean hasInput() {
            return !TextUtils.isEmpty(input);
        }

        String getInput() {
            if (type == TYPE_NORMAL) return text;
            return hasInput() ? input : "";
        }

        boolean canInput() {
            return type == TYPE_INPUT && (TextUtils.isEmpty(input) || input.length() < getLimit());
        }

        void updateText() {
            // Read-only text is shown with every backslash removed.
            setText(type == TYPE_INPUT ? input : text.replaceAll("\\\\", ""));
        }

        boolean isViewSelect() {
            return selected;
        }

        public void setViewSelect(boolean select) {
            selected = select;
            invalidate();
        }

        public void setDrawLine(boolean select) {
            drawLine = select;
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
            // Android focus takes precedence over selection when choosing the background fill.
            // Both are drawn before super.onDraw so the text stays on top.
            if (isFocused()) {
                paint.setColor(FOCUS_COLOR);
                canvas.drawRoundRect(bgRect, bgRadius, bgRadius, paint);
            } else if (selected) {
                paint.setColor(BG_COLOR);
                canvas.drawRoundRect(bgRect, bgRadius, bgRadius, paint);
            }
            if (drawLine) {
                paint.setColor(TEXT_COLOR);
                paint.setStrokeWidth(lineWidth);
                // The underline runs along the bottom edge, inset by one line width at each side
                // and from the bottom.
                canvas.drawLine(lineWidth, getHeight() - lineWidth, getWidth() - lineWidth, getHeight() - lineWidth, paint);
            }
            super.onDraw(canvas);
        }
    }


    /**
     * Decides whether checkCorrect compares a single answer numerically.
     */
    public static boolean isDouble(String num) {
        Matcher isDigit = double_pattern.matcher(num);
        return isDigit.matches();
    }

}
