package com.jalrorix.wangxiao.danmu;

import android.graphics.drawable.Drawable;

import com.jalrorix.wangxiao.view.CenterImageSpan;

/**
 * Image span for danmaku text: the drawable keeps the bounds the caller set and is centred
 * vertically on the text line. A drawable taller than the text widens the line around its centre.
 */
public class CenterAlignImageSpan extends CenterImageSpan {

    public CenterAlignImageSpan(Drawable drawable) {
        super(drawable);
    }
}
