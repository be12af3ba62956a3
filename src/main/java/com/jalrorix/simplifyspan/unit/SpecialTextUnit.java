/*
 * Holds one piece of text with optional colour, size and bold settings, set through chained
 * setters and read by SimplifySpanBuild.
 */
package com.jalrorix.simplifyspan.unit;

/**
 * 一段带样式的文字：颜色、字号（sp）、粗体，未设的保持 TextView 的样式
 */
public class SpecialTextUnit {

    private final String text;
    private int textColor;
    /**
     * This flag is needed because any int, including 0, is a valid colour, so textColor alone
     * cannot show that no colour was set.
     */
    private boolean hasTextColor;
    /**
     * It stays 0 until set, and SimplifySpanBuild reads 0 as no size span.
     */
    private float textSize;
    private boolean bold;

    public SpecialTextUnit(String text) {
        this.text = text;
    }

    public SpecialTextUnit setSpecialTextColor(int color) {
        this.textColor = color;
        this.hasTextColor = true;
        return this;
    }

    /**
     * @param textSize 字号，sp
     */
    public SpecialTextUnit setTextSize(float textSize) {
        this.textSize = textSize;
        return this;
    }

    public SpecialTextUnit useTextBold() {
        this.bold = true;
        return this;
    }

    public String getText() {
        return text;
    }

    public boolean hasTextColor() {
        return hasTextColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public boolean isBold() {
        return bold;
    }
}
