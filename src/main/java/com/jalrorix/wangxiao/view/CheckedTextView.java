/*
 * Text view that shows either a hint or entered text, with an optional underline and a rounded
 * background. A hint with a bracketed segment is split around it, and the segment is replaced by a
 * run of spaces. The line and background shapes are placed over that gap, starting at the measured
 * width of the text before it. setDisplayText switches between hint mode, drawn in hintColor, and
 * text mode, where the entered text fills the gap in textColor. The checked state only gates
 * whether the background is drawn.
 */
package com.jalrorix.wangxiao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.github.florent37.mylittlecanvas.shape.RectShape;
import com.jalrorix.util.Spanny;
import com.jalrorix.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckedTextView extends AppCompatTextView implements Checkable {
    /**
     * Ten spaces; their measured width sets the gap width in hint mode.
     */
    private static final String SPACE = "          ";
    private static final int LINE_COLOR = 0xFFE94900;
    private static final int BG_COLOR = 0x80FFC84B;
    private static final int TEXT_COLOR = 0xFFE94900;
    private static final int HINT_COLOR = 0xFF0A46EC;
    /**
     * Matches '[', then any run of characters other than '[', ']' or backslash, then ']'. Only the
     * first match in a hint is used.
     */
    private static Pattern pattern = Pattern.compile("\\[([^\\[\\\\\\]]*)\\]");
    final RectShape lineShape = new RectShape();
    final RectShape bgShape = new RectShape();
    private float lineHeight;
    private int hintColor = HINT_COLOR;
    private boolean drawLine;
    private boolean drawBg;
    private int textColor = TEXT_COLOR;
    private String hintText;
    private String hintText1;
    private String hintText2;
    private float hintText1Width;
    private boolean hasSpace;

    public CheckedTextView(Context context) {
        super(context);
        init(context);
    }

    public CheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CheckedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        lineHeight = Utils.dp2px(context, 0.8f);
        lineShape.setCornerRadius(lineHeight)
                .setHeight(lineHeight)
                .setColor(LINE_COLOR);
        bgShape.setCornerRadius(Utils.dp2px(context, 8f))
                .setColor(BG_COLOR);
    }

    public void drawLine(boolean drawLine) {
        this.drawLine = drawLine;
        invalidate();
    }

    public void drawBg(boolean drawBg) {
        this.drawBg = drawBg;
        invalidate();
    }

    public void setTextColors(int hintColor, int textColor) {
        this.hintColor = hintColor;
        this.textColor = textColor;
        invalidate();
    }

    /**
     * Example: "Name [x] here" gives hintText1 "Name ", hintText2 " here" and hasSpace true. "No
     * gap" gives hasSpace false, and the hint is shown as is. hintText must not be null, and the
     * prefix is measured with the current paint.
     */
    public void setHintText(String hintText) {
        this.hintText = hintText;
        hintText1 = "";
        hintText2 = "";
        hintText1Width = 0;
        Matcher matcher = pattern.matcher(hintText);
        if (matcher.find()) {
            hasSpace = true;
            int start = matcher.start();
            int end = matcher.end();
            hintText1 = hintText.substring(0, start);
            // When the bracket closes the hint, hintText2 stays "".
            if (end < hintText.length()) {
                hintText2 = hintText.substring(end);
            }
        } else {
            hasSpace = false;
        }
        if (!TextUtils.isEmpty(hintText1)) {
            hintText1Width = getPaint().measureText(hintText1);
        }
        // The display is refreshed only while no text is set; otherwise the new split takes effect
        // on the next setDisplayText.
        if (TextUtils.isEmpty(text)) {
            showHint();
        }
    }

    /**
     * Null or empty means hint mode.
     */
    private String text;

    public void setDisplayText(String text) {
        this.text = text;
        if (TextUtils.isEmpty(text)) {
            showHint();
        } else {
            showText();
        }
    }

    private void showHint() {
        if (hasSpace) {
            // The shapes start at the left padding plus the prefix width, and span the width of
            // the ten spaces.
            float width = getPaint().measureText(SPACE);
            lineShape.setLeft(getPaddingLeft() + hintText1Width)
                    .setWidth(width);
            bgShape.setLeft(getPaddingLeft() + hintText1Width)
                    .setWidth(width);
        }
        setTextColor(hintColor);
        setText(hasSpace ? hintText1 + SPACE + hintText2 : hintText);
    }

    private void showText() {
        if (hasSpace) {
            // In text mode the shape width follows the entered text instead of the ten spaces.
            float width = getPaint().measureText(text);
            lineShape.setLeft(getPaddingLeft() + hintText1Width)
                    .setWidth(width);
            bgShape.setLeft(getPaddingLeft() + hintText1Width)
                    .setWidth(width);
        }
        if (hasSpace) {
            // With a gap, one spanned string is built. The entered text gets textColor and an
            // UnderlineSpan, while the hint parts keep hintColor. onDraw skips the shapes in this
            // case.
            Spanny spanny = new Spanny();
            spanny.append(hintText1, new ForegroundColorSpan(hintColor));
            spanny.append(text, new ForegroundColorSpan(textColor), new UnderlineSpan());
            spanny.append(hintText2, new ForegroundColorSpan(hintColor));
            setText(spanny);
        } else {
            setTextColor(textColor);
            setText(text);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        lineShape.alignBottom(h);
        bgShape.setHeight(h).alignBottom(h - lineHeight);
        if (!hasSpace) {
            lineShape.setLeft(0).setWidth(w);
            bgShape.setLeft(0).setWidth(w);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasSpace || TextUtils.isEmpty(text)) {
            if (drawBg && isChecked()) {
                bgShape.onDraw(canvas);
            }
            if (drawLine) {
                lineShape.onDraw(canvas);
            }
        }
        super.onDraw(canvas);
    }

    private boolean isChecked;

    /**
     * Stores the flag only; the background reflects it on the next draw.
     */
    @Override
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked);
    }
}
