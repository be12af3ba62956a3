package com.github.jinatonic.confetti.confetto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class ClickableConfetto extends Confetto {

    private final Bitmap bitmap;
    private final float bitmapCenterX, bitmapCenterY;

    public int tag ;
    private float currentX, currentY;
    private boolean destroyed;

    public ClickableConfetto(Bitmap b , int tag) {
        this.tag = tag ;
        bitmap = b;
        // The rotation pivot is computed once here in bitmap-local coordinates, and a null bitmap
        // fails at this point.
        bitmapCenterX = b.getWidth() / 2f;
        bitmapCenterY = b.getHeight() / 2f;
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    @Override
    protected void drawInternal(Canvas c, Matrix matrix, Paint paint, float x, float y, float rotation, float opacity) {
        currentX = x;
        currentY = y;
        // preTranslate then preRotate means the bitmap is rotated about its own center first, then
        // moved to (x, y), so it spins in place.
        matrix.preTranslate(x, y);
        matrix.preRotate(rotation, bitmapCenterX, bitmapCenterY);
        c.drawBitmap(bitmap, matrix, paint);
    }

    @Override
    public boolean applyUpdate(long dt) {
        return !destroyed && super.applyUpdate(dt);
    }

    /**
     * Left edge where the piece was last drawn, in the confetti view's coordinates.
     */
    public float getCurrentX() {
        return currentX;
    }

    /**
     * Top edge where the piece was last drawn, in the confetti view's coordinates.
     */
    public float getCurrentY() {
        return currentY;
    }

    /**
     * Takes the piece away: its manager drops it on the next frame.
     */
    public void distory() {
        destroyed = true;
    }

    @Override
    public void reset() {
        super.reset();
        destroyed = false;
    }
}
