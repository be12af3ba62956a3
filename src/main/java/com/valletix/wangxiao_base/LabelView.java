/*
 * Renders one string as a glyph outline that is stretched to fill the view. An optional stroke is
 * drawn under the filled text. initTextPath turns the text into a path once and records its
 * natural width and height. onMeasure uses that aspect ratio to size the view. onDraw scales the
 * canvas so the path fits one axis exactly, and positions it along the other axis by gravity.
 * Colors and stroke width are read only at draw time, so their setters only repaint.
 */
package com.valletix.wangxiao_base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.jalrorix.wangxiao.R;

public class LabelView extends View {
    private final static boolean debug = false;
    /**
     * Draws both the stroke and the fill. The color and style are switched on each draw.
     */
    private final Paint mPaint = new Paint();
    /**
     * Used only to build the text path and measure it. Its own color is never used for drawing.
     */
    private final Paint mTextPaint = new Paint();
    private int mStrokeColor;
    private float mStrokeWidth;
    private float mTextSize;
    private int mTextColor;
    private String mText;
    boolean mIsBold;
    private Path path = new Path();
    private Path path2 = new Path();
    private float mTextWidth;
    private float mTextHeight;
    private int gravity = Gravity.CENTER;

    public LabelView(Context context) {
        super(context);

        init(context, null, 0);
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs, 0);
    }

    public LabelView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        init(context, attrs, defStyle);
    }


    private void init(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LabelView, defStyle, 0);
        mStrokeColor = a.getColor(R.styleable.LabelView_lb_strokeColor, Color.BLACK);
        mStrokeWidth = a.getDimension(R.styleable.LabelView_lb_strokeWidth, 0);
        // The fallback of 16 is in raw pixels, because getDimension returns pixels.
        mTextSize = a.getDimension(R.styleable.LabelView_android_textSize, 16);
        mTextColor = a.getColor(R.styleable.LabelView_android_textColor, Color.WHITE);
        // Later compared by plain equality, so a gravity combining several flags falls into the
        // centered case.
        gravity = a.getInt(R.styleable.LabelView_android_gravity, Gravity.CENTER);
        mText = a.getString(R.styleable.LabelView_android_text);
        mIsBold = a.getBoolean(R.styleable.LabelView_lb_is_bold, false);
        a.recycle();

        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        if (mIsBold)
            mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

        mPaint.setAntiAlias(true);
        mPaint.setColor(mStrokeColor);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        initTextPath();
    }

    /**
     * The path is built at font size with its top at y = 0: the baseline is placed at |ascent|.
     * onDraw's scaling relies on this origin. In edit mode, or for empty text, the path stays
     * empty.
     */
    private void initTextPath() {
        path.reset();
        path2.reset();

        if (TextUtils.isEmpty(mText) || isInEditMode()) {
            return;
        }

        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        mTextPaint.getTextPath(mText, 0, mText.length(), 0, Math.abs(metrics.ascent), path);
        path.close();
        mTextWidth = mTextPaint.measureText(mText);
        // Height covers ascent plus descent and excludes leading. Together with mTextWidth it
        // defines the aspect ratio used for measuring and drawing.
        mTextHeight = Math.abs(metrics.ascent) + metrics.descent;

    }

    public void setText(String text) {
        mText = text;
        initTextPath();
        // 按新文字的尺寸重新测量
        requestLayout();
        postInvalidate();
    }

    /**
     * Because drawing scales to the view anyway, a new size only changes the glyph proportions and
     * the measured size. Hence the re-measure.
     */
    public void setTextSize(float textSize) {
        mTextSize = textSize;
        mTextPaint.setTextSize(mTextSize);
        initTextPath();
        requestLayout();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.mStrokeWidth = strokeWidth;
        postInvalidate();
    }

    public void setTextColor(int textColor) {
        this.mTextColor = textColor;
        postInvalidate();
    }

    public void setStrokeColor(int strokeColor) {
        this.mStrokeColor = strokeColor;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call guarantees that some measured dimension is set. Every branch below
        // overrides it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Exact width with bounded height: the height follows the text ratio. A width of 300 with
        // 150x50 text gives a height of 100. Zero-width text measures 0 high.
        if (heightMode == MeasureSpec.AT_MOST && widthMode == MeasureSpec.EXACTLY) {
            setMeasuredDimension(desiredWidth, mTextWidth > 0 ? (int) (desiredWidth * mTextHeight / mTextWidth) : 0);
        } else if (heightMode == MeasureSpec.EXACTLY && widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(mTextHeight > 0 ? (int) (desiredHeight * mTextWidth / mTextHeight) : 0, desiredHeight);
        } else if (heightMode == MeasureSpec.AT_MOST && widthMode == MeasureSpec.AT_MOST) {
            //避免显示不完全
            if (mTextWidth > desiredWidth && desiredWidth * mTextHeight / mTextWidth <= desiredHeight) {
                // Bounded on both axes: a text that is too wide shrinks to the available width if
                // its scaled height still fits. Text of 400x50 in a 200x200 space becomes 200x25.
                // Otherwise, text that is too tall shrinks to the height, and text that fits keeps
                // its natural size.
                setMeasuredDimension(desiredWidth, (int) (desiredWidth * mTextHeight / mTextWidth));
            } else if (mTextHeight > desiredHeight) {
                setMeasuredDimension((int) (desiredHeight * mTextWidth / mTextHeight), desiredHeight);
            } else {
                setMeasuredDimension((int) mTextWidth, (int) mTextHeight);
            }
        } else if (heightMode == MeasureSpec.UNSPECIFIED && widthMode != MeasureSpec.UNSPECIFIED) {
            // Unbounded height: an exact width is kept, while an at-most width is capped at the
            // text width. The height then follows the text ratio.
            int w = widthMode == MeasureSpec.EXACTLY ? desiredWidth : (int) Math.min(mTextWidth, desiredWidth);
            setMeasuredDimension(w, mTextWidth > 0 ? (int) (w * mTextHeight / mTextWidth) : 0);
        } else {
            // Any other combination, including exact on both axes, takes the spec sizes as given.
            setMeasuredDimension(desiredWidth, desiredHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The preview path is empty in edit mode, so a red fill marks the view's area instead.
        if (isInEditMode()) {
            canvas.drawColor(Color.RED);
            return;
        }

        if (TextUtils.isEmpty(mText)) {
            return;
        }

        // 让字体显示完全
        float scaleX, scaleY, translateX = 0, translateY = 0;
        // Compares aspect ratios to choose the fitting axis: a text relatively wider than the view
        // fills the width, otherwise it fills the height.
        float text_aspect_ratio = mTextWidth * 1.0f / mTextHeight;
        float view_aspect_ratio = getWidth() * 1.0f / getHeight();

        canvas.save();

        if (text_aspect_ratio > view_aspect_ratio) {

            // 对齐方式，在缩放的时候，要重新计算缩放后的尺寸
            float resizedHeight = getWidth() * 1.0f / text_aspect_ratio;

            // START and END pick the top or the bottom of the spare vertical space. Any other
            // gravity centers it.
            if (gravity == Gravity.START) {
                translateY = 0;
            } else if (gravity == Gravity.END) {
                translateY = getHeight() - resizedHeight;
            } else {
                translateY = (getHeight() - resizedHeight) / 2;
            }

            canvas.translate(0, translateY);

            scaleX = getWidth() / mTextWidth;
            scaleY = resizedHeight / mTextHeight;
            canvas.scale(scaleX, scaleY, 0, 0);
        } else {

            // 对齐方式，在缩放的时候，要重新计算缩放后的尺寸
            float resizedWidth = getHeight() * 1.0f * text_aspect_ratio;

            // In a 400x100 view with 3:1 text, resizedWidth is 300. Centered gravity then shifts
            // the text by 50, and the scale is 300 / mTextWidth on both axes.
            if (gravity == Gravity.START) {
                translateX = 0;
            } else if (gravity == Gravity.END) {
                translateX = getWidth() - resizedWidth;
            } else {
                translateX = (getWidth() - resizedWidth) / 2;
            }

            canvas.translate(translateX, 0);

            scaleX = resizedWidth / mTextWidth;
            scaleY = getHeight() / mTextHeight;
            canvas.scale(scaleX, scaleY, 0, 0);
        }

        // The stroke is drawn in scaled canvas units, so its visible width grows with the text
        // scale. The fill drawn next covers the inner half of the stroke.
        if (mStrokeWidth > 0) {
            mPaint.setColor(mStrokeColor);
            mPaint.setStrokeWidth(mStrokeWidth);
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, mPaint);
        }

        mPaint.setColor(mTextColor);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, mPaint);
        canvas.restore();
    }
}
