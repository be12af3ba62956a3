package com.github.jinatonic.confetti.confetto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class ClickableConfetto extends Confetto {

    private final Bitmap bitmap;
    private final float bitmapCenterX, bitmapCenterY;

    public int tag ;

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
        // preTranslate then preRotate means the bitmap is rotated about its own center first, then
        // moved to (x, y), so it spins in place.
        matrix.preTranslate(x, y);
        matrix.preRotate(rotation, bitmapCenterX, bitmapCenterY);
        c.drawBitmap(bitmap, matrix, paint);
    }

    @Override
    public boolean applyUpdate(long dt) {
        return super.applyUpdate(dt);
    }

    @Override
    public void reset() {
        super.reset();
    }
}
