/*
 * Image view that can make its height follow its width by a fixed ratio and can round each corner
 * with its own radius. Ratios and radii come from layout attributes or setters. onMeasure applies
 * the ratio, onSizeChanged stores the view bounds, and onDraw uses those bounds with the radii to
 * cut the image to a rounded shape. On API 28 and later the corners are cut by clipping. Before
 * that they are cut by masking an offscreen layer.
 */
package com.valletix.wangxiao_plugin;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.jalrorix.wangxiao.R;

public class AspectRatioImageView extends AppCompatImageView {
    private static final String TAG = "AspectRatioImageView";
    private Paint paint = new Paint();
    private Path path = new Path();
    private RectF rectF = new RectF();
    /**
     * Four x/y radius pairs in Path.addRoundRect order: top-left, top-right, bottom-right,
     * bottom-left.
     */
    private float[] radii = new float[8];
    /**
     * DST_IN keeps the image already drawn only where the mask path is drawn.
     */
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private int widthRatio;
    private int heightRatio;
    private boolean hasRadius;

    public AspectRatioImageView(Context context) {
        this(context, null);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView);
        try {
            widthRatio = ta.getInteger(R.styleable.AspectRatioImageView_width_ratio, 0);
            heightRatio = ta.getInteger(R.styleable.AspectRatioImageView_height_ratio, 0);

            float round_radius = ta.getDimension(R.styleable.AspectRatioImageView_round_radius, 0);
            float leftTop_radius = ta.getDimension(R.styleable.AspectRatioImageView_leftTop_radius, 0);
            float topRight_radius = ta.getDimension(R.styleable.AspectRatioImageView_topRight_radius, 0);
            float rightBottom_radius = ta.getDimension(R.styleable.AspectRatioImageView_rightBottom_radius, 0);
            float bottomLeft_radius = ta.getDimension(R.styleable.AspectRatioImageView_bottomLeft_radius, 0);

            // round_radius fills every corner first, then any corner attribute above zero
            // overrides its pair; e.g. round 8 with topRight 16 gives 8,8,16,16,8,8,8,8. The early
            // return still runs the finally block, so the array is recycled.
            hasRadius = round_radius > 0 || leftTop_radius > 0 || topRight_radius > 0 || rightBottom_radius > 0 || bottomLeft_radius > 0;
            if (!hasRadius) return;
            if (round_radius > 0) {
                for (int i = 0; i < radii.length; i++) {
                    radii[i] = round_radius;
                }
            }
            if (leftTop_radius > 0) {
                radii[1] = radii[0] = leftTop_radius;
            }
            if (topRight_radius > 0) {
                radii[3] = radii[2] = topRight_radius;
            }
            if (rightBottom_radius > 0) {
                radii[5] = radii[4] = rightBottom_radius;
            }
            if (bottomLeft_radius > 0) {
                radii[7] = radii[6] = bottomLeft_radius;
            }
        } finally {
            ta.recycle();
        }
    }

    /**
     * Takes effect on the next measure pass; this setter does not request layout.
     */
    public void setHeightRatio(int heightRatio) {
        this.heightRatio = heightRatio;
    }

    public void setWidthRatio(int widthRatio) {
        this.widthRatio = widthRatio;
    }

    /**
     * Turns rounding on even when every radius is zero, and redraws at once.
     */
    public void setRoundRadius(float leftTop_radius, float topRight_radius, float rightBottom_radius, float bottomLeft_radius) {
        radii[1] = radii[0] = leftTop_radius;
        radii[3] = radii[2] = topRight_radius;
        radii[5] = radii[4] = rightBottom_radius;
        radii[7] = radii[6] = bottomLeft_radius;
        hasRadius = true;
        invalidate();
    }
    
    public void setRoundRadius(float radius) {
        setRoundRadius(radius, radius, radius, radius);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both ratios must be nonzero, which also keeps the division safe from zero. Height is
        // heightRatio * width / widthRatio in integer math and is forced EXACTLY; e.g. width 1080
        // at 16:9 gives 607.
        if (heightRatio != 0 && widthRatio != 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int measuredHeightAndState = heightRatio * width / widthRatio;
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(measuredHeightAndState, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // onDraw builds the path and layer from these bounds, so the rounding follows the latest
        // size.
        rectF.set(0, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(hasRadius){
            // API 28 and later clip the canvas to the rounded path before the image is drawn.
            if (Build.VERSION.SDK_INT>=28){
                canvas.save();
                path.reset();
                path.addRoundRect(rectF, radii, Path.Direction.CW);
                canvas.clipPath(path);
                super.onDraw(canvas);
                canvas.restore();
            }else {
                // Earlier versions draw the image into an offscreen layer, then draw the path with
                // DST_IN so everything outside the rounded shape turns transparent; restore then
                // composites the layer back.
                canvas.saveLayer(rectF, null, Canvas.ALL_SAVE_FLAG);
                super.onDraw(canvas);
                path.reset();
                path.addRoundRect(rectF, radii, Path.Direction.CW);
                paint.setXfermode(xfermode);
                canvas.drawPath(path, paint);
                // Clearing the mode keeps the shared paint from masking later draws.
                paint.setXfermode(null);
                canvas.restore();
            }
            
        }else {
            super.onDraw(canvas);
        }
    }

}
