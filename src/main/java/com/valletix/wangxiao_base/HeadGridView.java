/*
 * Draws a grid of square avatar cells and reports which cell was tapped. The layout comes from XML
 * attributes: column count, cell count, spacing ratios, alignment and default images. The
 * constructor reads these attributes, init sizes the per-cell arrays, and onMeasure derives the
 * cell size from the width. onDraw and the tap handler then use that cell size to place each cell
 * in the same way. The public setters fill the per-cell arrays for image, mask, corner cover and
 * surround animation, and ask for a redraw. setSize reallocates these arrays, so it clears every
 * cell.
 */
package com.valletix.wangxiao_base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.jalrorix.tools.LoadResourceUtil;
import com.jalrorix.wangxiao.R;

public class HeadGridView extends View {
    /**
     * Exact number of cells, so the last row may be only partly filled. Every per-cell array has
     * this length, and index checks compare against it.
     */
    private int size;
    private int rows;
    private int columns;
    private Drawable[] items;//当前显示的头像
    private boolean[] itemMasks;//当前显示的遮罩
    private Drawable[] itemCovers;//当前显示的角标
    private SurroundLineHelper[] surroundLines;//当前显示的背景动画
    private float h_space_percent;//水平间距相对头像的比例
    private float v_space_percent;
    private float h_space;
    private float v_space;
    private float coverBorderPercent;//角标与头像距离比
    private float coverBorderSize;//角标与头像距离大小
    /**
     * Painted over the whole clipped cell area when that cell's mask flag is set.
     */
    private int maskColor = 0x80ffffff;
    private boolean revert;//是否右对齐
    /**
     * Side length of one square cell in pixels. It is computed in onMeasure and stays 0 until the
     * first measure with a positive content width.
     */
    private float itemSize;
    private Drawable itemDefault;
    private Drawable itemCoverDefault;
    /**
     * One config object shared by this view: showSurroundLine hands this same instance to each
     * helper it creates.
     */
    private SurroundLineHelper.SurroundLineConfig surroundLineConfig = new SurroundLineHelper.SurroundLineConfig();
    private GestureDetector gestureDetector;
    private ItemClickCallback clickCallback;

    public interface ItemClickCallback {
        void onClicked(int index);
    }

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true claims the gesture, so the detector goes on to receive the up event
            // that triggers onSingleTapUp.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            if (clickCallback != null) {
                // Hit-tests each cell with the same geometry as onDraw and reports the first cell
                // whose open rectangle contains the tap. A tap that lands in a gap or on an edge
                // reports nothing.
                for (int i = 0; i < size; i++) {
                    float left;
                    if (revert) {
                        // With right alignment, index 0 sits at the right edge. With a width of
                        // 540, no padding, itemSize 100 and h_space 10, cell 1 spans 330 to 430.
                        left = getWidth() - getPaddingRight() - (i % columns) * (itemSize + h_space) - itemSize;
                    } else {
                        left = (i % columns) * (itemSize + h_space) + getPaddingLeft();
                    }
                    float right = left + itemSize;
                    float top = (i / columns) * (itemSize + v_space) + getPaddingTop();
                    float bottom = top + itemSize;
                    if (left < event.getX() && right > event.getX() && top < event.getY() && bottom > event.getY()) {
                        clickCallback.onClicked(i);
                        break;
                    }
                }
                return true;
            }
            return true;
        }
    };

    public HeadGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HeadGridView);
        h_space_percent = ta.getFloat(R.styleable.HeadGridView_hv_h_space_percent, 0.1f);
        // Vertical spacing defaults to whatever horizontal ratio was resolved just above.
        v_space_percent = ta.getFloat(R.styleable.HeadGridView_hv_v_space_percent, h_space_percent);
        coverBorderPercent = ta.getFloat(R.styleable.HeadGridView_hv_cover_border_percent, 0.05f);
        columns = ta.getInteger(R.styleable.HeadGridView_hv_colums, 5);
        // Defaults to one full row of columns cells.
        size = ta.getInteger(R.styleable.HeadGridView_hv_size, columns);
        revert = ta.getBoolean(R.styleable.HeadGridView_hv_revert, false);
        int defaultResId = ta.getResourceId(R.styleable.HeadGridView_hv_default_res, 0);
        int coverDefaultResId = ta.getResourceId(R.styleable.HeadGridView_hv_cover_res, 0);
        ta.recycle();

        if (defaultResId != 0) {
            itemDefault = getDrawable(defaultResId);
        }
        if (coverDefaultResId != 0) {
            itemCoverDefault = getDrawable(coverDefaultResId);
        }
        init();
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    /**
     * Row count is the ceiling of size / columns. For example, size 7 with 5 columns gives 6 / 5 +
     * 1 = 2 rows. A size of 0 with columns above 1 gives 1 row and zero-length arrays.
     */
    private void init() {
        // 默认列数是5
        // size 是确切的格子总数，但小于5则行数是1
        rows = (size - 1) / columns + 1;
        items = new Drawable[size];
        itemMasks = new boolean[size];
        itemCovers = new Drawable[size];
        surroundLines = new SurroundLineHelper[size];
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int contentWidth = widthSize - getPaddingLeft() - getPaddingRight();
        if (contentWidth > 0) {
            // Width holds columns cells plus (columns - 1) gaps of itemSize * ratio each. A
            // content width of 540, 5 columns and a ratio of 0.1 give 540 / 5.4 = 100.
            itemSize = contentWidth / ((columns + (columns - 1) * h_space_percent));
            if (h_space_percent > 0) {
                h_space = itemSize * h_space_percent;
            }
            if (v_space_percent > 0) {
                v_space = itemSize * v_space_percent;
            }
            // Height is fitted to the rows, and the height spec is ignored. With 2 rows, itemSize
            // 100 and v_space 10, the content height is 210.
            float fh = rows * itemSize + (rows - 1) * v_space;
            float height = fh + getPaddingTop() + getPaddingBottom();
            coverBorderSize = itemSize * coverBorderPercent;
            setMeasuredDimension(widthSize, (int) height);
        } else {
            // With no usable width (for example an unspecified spec of size 0), the default View
            // measurement is used and itemSize is left unchanged.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Becomes true if any surround line still wants frames, which produces a single invalidate
        // after all cells are drawn.
        boolean isNeedInvalidate = false;
        for (int i = 0; i < size; i++) {
            float left, right;
            if (revert) {
                right = getWidth() - getPaddingRight() - (i % columns) * (itemSize + h_space);
                left = right - itemSize;
            } else {
                left = (i % columns) * (itemSize + h_space) + getPaddingLeft();
                right = left + itemSize;
            }
            float top = (i / columns) * (itemSize + v_space) + getPaddingTop();
            float bottom = top + itemSize;
            Drawable bitmap = items[i];
            Drawable cover = itemCovers[i];
            // Cells without their own image or cover fall back to the XML defaults. Either default
            // may be null, and then nothing is drawn for that layer.
            if (bitmap == null) bitmap = itemDefault;
            if (cover == null) cover = itemCoverDefault;

            // When a cover exists, the image is inset by coverBorderSize so that the cover, drawn
            // afterwards at full cell bounds, frames it.
            if (cover != null) {
                if (bitmap != null)
                    drawItem(canvas, bitmap, itemMasks[i], left, top, right, bottom, true);
                cover.setBounds((int) left, (int) top, (int) right, (int) bottom);
                cover.draw(canvas);
            } else {
                if (bitmap != null)
                    drawItem(canvas, bitmap, itemMasks[i], left, top, right, bottom, false);
            }

            SurroundLineHelper surroundLine = surroundLines[i];
            if (surroundLine != null) {
                // Width and length are pushed on every frame because itemSize and coverBorderSize
                // can change with each measure.
                surroundLine.setLineWidth(coverBorderSize);
                surroundLine.setLineLength(itemSize);
                surroundLine.onDraw(canvas, left, top, itemSize, itemSize);
                if (surroundLine.isNeedInvalidate()) {
                    isNeedInvalidate = surroundLine.isNeedInvalidate();
                }
            }
        }
        if (isNeedInvalidate) invalidate();
    }

    /**
     * Center-crops the drawable into a cell. The longer side is stretched past the cell by delta
     * on both ends, and the result is clipped to the cell. For a 200x100 drawable in a 100-pixel
     * cell, delta = (2 - 1) * 100 / 2 = 50. The bounds then run 50 pixels past each side
     * horizontally, and only the middle 100 pixels stay visible.
     */
    private void drawItem(Canvas canvas, Drawable drawable, boolean isMask, float left, float top, float right, float bottom, boolean hasCover) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        //居中裁剪显示
        int borderLeft, borderTop, borderRight, borderBottom;
        // With a cover, both the clip rectangle and the stretched bounds shrink by coverBorderSize
        // on every side.
        if (hasCover) {
            borderLeft = (int) (left + coverBorderSize);
            borderTop = (int) (top + coverBorderSize);
            borderRight = (int) (right - coverBorderSize);
            borderBottom = (int) (bottom - coverBorderSize);
            if (w > h) {
                float delta = (w * 1.0f / h - 1) * itemSize / 2;
                left = (int) (left - delta + coverBorderSize);
                top = (int) (top + coverBorderSize);
                right = (int) (right + delta - coverBorderSize);
                bottom = (int) (bottom - coverBorderSize);
            } else {
                float delta = (h * 1.0f / w - 1) * itemSize / 2;
                left = (int) (left + coverBorderSize);
                top = (int) (top - delta + coverBorderSize);
                right = (int) (right - coverBorderSize);
                bottom = (int) (bottom + delta - coverBorderSize);
            }
        } else {
            borderLeft = (int) left;
            borderTop = (int) top;
            borderRight = (int) right;
            borderBottom = (int) bottom;
            if (w > h) {
                float delta = (w * 1.0f / h - 1) * itemSize / 2;
                left = (int) (left - delta);
                right = (int) (right + delta);
            } else {
                float delta = (h * 1.0f / w - 1) * itemSize / 2;
                top = (int) (top - delta);
                bottom = (int) (bottom + delta);
            }
        }
        drawable.setBounds((int) left, (int) top, (int) right, (int) bottom);
        canvas.save();
        // The clip limits both the cropped image and the mask color to the cell. save and restore
        // keep the clip from affecting later cells.
        canvas.clipRect(borderLeft, borderTop, borderRight, borderBottom);
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            // A BitmapDrawable whose bitmap is missing or already recycled is skipped. The mask is
            // still painted.
            if (bd.getBitmap() != null && !bd.getBitmap().isRecycled()) {
                drawable.draw(canvas);
            }
        } else {
            drawable.draw(canvas);
        }
        if (isMask) {
            canvas.drawColor(maskColor);
        }
        canvas.restore();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector consumes every gesture because onDown returns true. super.onTouchEvent runs
        // only if the detector returns false.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /**
     * Reallocates every per-cell array, so all images, covers, masks and surround lines are
     * dropped. The layout request is needed because the row count, and so the height, can change.
     */
    public void setSize(int size) {
        this.size = size;
        init();
        requestLayout();
    }

    public void showImageAtIndex(int index, Drawable bitmap, boolean isMask) {
        // Indexes past the current size are ignored.
        if (index >= size) return;
        // Skips the redraw when nothing visible changes: either the same drawable object with the
        // same mask, or two BitmapDrawables that wrap the same Bitmap.
        if (items[index] == bitmap && itemMasks[index] == isMask)
            return;
        if (bitmap instanceof BitmapDrawable && items[index] instanceof BitmapDrawable && ((BitmapDrawable) bitmap).getBitmap() == ((BitmapDrawable) items[index]).getBitmap()) {
            if (itemMasks[index] == isMask) {
                return;
            }
        }
        items[index] = bitmap;
        itemMasks[index] = isMask;
        postInvalidate();
    }

    public void showImageAtIndex(int index, int resId) {
        // A resId of 0 clears the cell to null, so the default image is drawn for it. The mask is
        // reset to false through the two-argument overload.
        showImageAtIndex(index, resId == 0 ? null : getDrawable(resId));
    }

    public void showImageAtIndex(int index, Drawable bitmap) {
        showImageAtIndex(index, bitmap, false);
    }

    public void showCornerViewAtIndex(int index, Drawable cornerDrawable) {
        if (index >= size) return;
        // Same no-change shortcut as for images: the same drawable, or BitmapDrawables that share
        // a Bitmap.
        if (itemCovers[index] == cornerDrawable) return;
        if (cornerDrawable instanceof BitmapDrawable && itemCovers[index] instanceof BitmapDrawable && ((BitmapDrawable) cornerDrawable).getBitmap() == ((BitmapDrawable) itemCovers[index]).getBitmap()) {
            return;
        }
        itemCovers[index] = cornerDrawable;
        postInvalidate();
    }

    public void showCornerViewAtIndex(int index, int resId) {
        showCornerViewAtIndex(index, resId == 0 ? null : getDrawable(resId));
    }

    private Drawable getDrawable(int resId) {
        return LoadResourceUtil.getInstance().getDrawable(resId);
    }

    /**
     * Only updates the shared config. It neither redraws nor creates lines, so it is meant to be
     * called before showSurroundLine.
     */
    public void configSurroundLine(int linearColor, int centerColor, int circleCount, int animSpeed, int start, boolean isClockWise) {
        surroundLineConfig.setAnimSpeed(animSpeed);
        surroundLineConfig.setLineColor(linearColor, centerColor);
        surroundLineConfig.setCircleCount(circleCount);
        surroundLineConfig.setClockWise(isClockWise);
        surroundLineConfig.setStart(start);
    }

    public void showSurroundLine(int index) {
        if (index >= size) return;
        // A new helper is created only for an empty slot. An existing one is reset, so the
        // animation restarts from its beginning.
        if (surroundLines[index] == null) {
            surroundLines[index] = new SurroundLineHelper(surroundLineConfig);
        } else {
            surroundLines[index].reset();
        }
        postInvalidate();
    }

    public void hideSurroundLine(int index) {
        if (index >= size) return;
        surroundLines[index] = null;
        postInvalidate();
    }

    /**
     * Clears images only. Masks, covers and surround lines stay, and cells fall back to the
     * default image.
     */
    public void resetAllImages() {
        for (int i = 0; i < size; i++) {
            items[i] = null;
        }
        postInvalidate();
    }

    public void resetAllCovers() {
        for (int i = 0; i < size; i++) {
            itemCovers[i] = null;
        }
        postInvalidate();
    }

    /**
     * Returns every cell to its initial state without reallocating the arrays, so size and the
     * click callback are kept.
     */
    public void resetAllViews() {
        for (int i = 0; i < size; i++) {
            items[i] = null;
            itemCovers[i] = null;
            itemMasks[i] = false;
            surroundLines[i] = null;
        }
        postInvalidate();
    }

    public int getSize() {
        return size;
    }

    public void setClickCallback(ItemClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }
}
