// Stand-in for the MyLittleCanvas shapes library (not served): a filled, optionally rounded rect.
package com.github.florent37.mylittlecanvas.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/** Position and size are set edge by edge; setters return the shape for chaining. */
public class RectShape {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float cornerRadius;

    public RectShape() {
        paint.setStyle(Paint.Style.FILL);
    }

    public RectShape setColor(int color) {
        paint.setColor(color);
        return this;
    }

    public RectShape setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    /** Moves the left edge, keeping the width. */
    public RectShape setLeft(float left) {
        rect.offsetTo(left, rect.top);
        return this;
    }

    public RectShape setWidth(float width) {
        rect.right = rect.left + width;
        return this;
    }

    public RectShape setHeight(float height) {
        rect.bottom = rect.top + height;
        return this;
    }

    /** Moves the shape so its bottom edge is at bottom, keeping the height. */
    public RectShape alignBottom(float bottom) {
        rect.offsetTo(rect.left, bottom - rect.height());
        return this;
    }

    public void onDraw(Canvas canvas) {
        if (cornerRadius > 0) {
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        } else {
            canvas.drawRect(rect, paint);
        }
    }
}
