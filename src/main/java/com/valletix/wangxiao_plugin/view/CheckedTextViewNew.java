/*
 * A checkable text view that shows a hint or an entered answer. A hint with a bracketed slot is
 * split around it and rebuilt as spans, with the parts around it in the hint color and the slot
 * holding the answer, or a run of spaces when there is none, underlined in the text color and with
 * a background span while checked. A hint without a slot is set whole in one color, and onDraw
 * then paints a rounded background when checked and a bottom line, as enabled through setDraw.
 */
package com.valletix.wangxiao_plugin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.jalrorix.util.Spanny;
import com.jalrorix.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckedTextViewNew extends AppCompatTextView implements Checkable {

    /**
     * Finds the first pair of square brackets with no bracket or backslash inside; in "x [y] z" it
     * matches "[y]".
     */
    private static Pattern pattern = Pattern.compile("\\[([^\\[\\\\\\]]*)\\]");
    /**
     * Fills the slot while no answer is set; showSpanny compares against it to tell that case
     * apart.
     */
    private static final String SPACE = "            ";
    /**
     * Used instead of the space run when isOldDevice is set, so an empty slot shows as characters
     * with no underline span.
     */
    private static final String UNDERLINE = "_______";
    private static final int BG_COLOR = 0xffffffff;
    private static final int LINE_COLOR = 0xff842900;
    private static final int HINT_COLOR = 0xff842900;
    private static final int TEXT_COLOR = 0xff842900;

    private boolean isChecked;
    private boolean isOldDevice;
    //提示文本含有[...]空格时为true，此时用Span显示空格，不在onDraw中绘制背景和划线
    private boolean hasSpace;

    private String hintText;
    private String hintText1;
    private String hintText2;
    private String text;
    private int hintColor = HINT_COLOR;
    private int textColor = TEXT_COLOR;

    private boolean drawLine;
    private boolean drawBg;
    private int bgRadius;
    private RectF bgRect;
    private float lineHeight;
    private Paint paint;

    public CheckedTextViewNew(Context context) {
        super(context);
        init(context);
    }

    public CheckedTextViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CheckedTextViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        lineHeight = Utils.dp2px(context, 0.8f);
        bgRadius = Utils.dp2px(context, 8f);
        bgRect = new RectF();
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
    }

    public void setDraw(boolean drawLine, boolean drawBg) {
        this.drawLine = drawLine;
        this.drawBg = drawBg;
        invalidate();
    }

    public void setTextColors(int hintColor, int textColor) {
        this.hintColor = hintColor;
        this.textColor = textColor;
        // Before any hint or answer exists, the new colors are only stored and used at the next
        // refresh.
        if (hintText != null || text != null) {
            refreshText();
        }
        invalidate();
    }

    public void setOldDevice(boolean isOldDevice) {
        // Does not redraw the current text; it applies from the next refresh on.
        this.isOldDevice = isOldDevice;
    }

    public void setHintText(String text) {
        this.hintText = text;
        hintText1 = "";
        // Cleared so that a hint without a slot keeps no parts from the previous hint.
        hintText2 = "";
        Matcher m = pattern.matcher(text);
        if (m.find()) {
            hasSpace = true;
            int start = m.start();
            int end = m.end();
            // For "Pick [a] now", hintText1 becomes "Pick " and hintText2 " now"; the bracketed
            // part itself never appears.
            hintText1 = text.substring(0, start);
            // A slot at the very end gives end equal to the length, leaving hintText2 empty.
            if (end < text.length()) {
                hintText2 = text.substring(end);
            }
        } else {
            hasSpace = false;
        }
        refreshText();
    }

    public void setDisplayText(String text) {
        this.text = text;
        refreshText();
    }

    private void refreshText() {
        // Null and empty answers are treated alike and bring back the hint.
        if (TextUtils.isEmpty(text)) {
            showHint();
        } else {
            showText();
        }
    }

    private void showHint() {
        if (hasSpace) {
            showSpanny(SPACE);
        } else {
            setTextColor(hintColor);
            setText(hintText);
        }
    }

    private void showText() {
        if (hasSpace) {
            showSpanny(text);
        } else {
            setTextColor(textColor);
            setText(text);
        }
    }

    private void showSpanny(String text) {
        Spanny spanny = new Spanny();
        spanny.append(hintText1, new ForegroundColorSpan(hintColor));
        if (isChecked()) {
            // Only the space run is replaced on old devices; an actual answer always keeps the
            // underline span.
            if (isOldDevice && SPACE.equals(text)) {
                spanny.append(UNDERLINE, new ForegroundColorSpan(textColor), new BackgroundColorSpan(BG_COLOR));
            } else {
                spanny.append(text, new ForegroundColorSpan(textColor), new UnderlineSpan(), new BackgroundColorSpan(BG_COLOR));
            }
        } else {
            if (isOldDevice && SPACE.equals(text)) {
                spanny.append(UNDERLINE, new ForegroundColorSpan(textColor));
            } else {
                spanny.append(text, new ForegroundColorSpan(textColor), new UnderlineSpan());
            }
        }
        spanny.append(hintText2, new ForegroundColorSpan(hintColor));
        setText(spanny);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Inset by 2px and stopped lineHeight above the bottom so the rounded background does not
        // cover the bottom line.
        bgRect.set(2f, 2f, w - 2, h - lineHeight - 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasSpace) {
            if (drawBg && isChecked()) {
                paint.setColor(BG_COLOR);
                canvas.drawRoundRect(bgRect, bgRadius, bgRadius, paint);
            }
            if (drawLine) {
                paint.setColor(LINE_COLOR);
                paint.setStrokeWidth(lineHeight);
                canvas.drawLine(0, getHeight() - lineHeight, getWidth(), getHeight() - lineHeight, paint);
            }
        }

        // Drawn after the background and line so the text lies on top.
        super.onDraw(canvas);
    }

    @Override
    public void setChecked(boolean checked) {
        this.isChecked = checked;
        // Spans are the only part tied to the checked state; with no slot, invalidate is enough
        // for onDraw to repaint the background.
        if (hasSpace) {
            refreshText();
        }
        invalidate();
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
