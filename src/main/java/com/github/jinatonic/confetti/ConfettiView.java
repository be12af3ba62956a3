package com.github.jinatonic.confetti;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.github.jinatonic.confetti.confetto.ClickableConfetto;
import com.github.jinatonic.confetti.confetto.Confetto;

import java.util.List;

/**
 * The view the confetti are drawn in, laid over its parent at the parent's full size.
 * <p>
 * This project's own version of the confetti library's ConfettiView, used in its place. Besides
 * what the library's manager calls (newInstance, bind, setTouchEnabled, terminate, reset), it can
 * report taps: in click mode a tap on a {@link ClickableConfetto} goes to the
 * {@link ConfettoClickListener} with the piece, its tag and the tap position; taps elsewhere pass
 * through to the views below. In drag mode pieces can be dragged and flung.
 */
public class ConfettiView extends View implements View.OnLayoutChangeListener {
    /** Touches pass through. */
    public static final int TOUCH_NONE = 0;
    /** Pieces can be dragged and flung. */
    public static final int TOUCH_DRAG = 1;
    /** Taps on clickable pieces are reported. */
    public static final int TOUCH_CLICK = 2;

    public interface ConfettoClickListener {
        /**
         * @param x tap position in this view
         * @param y tap position in this view
         */
        void onConfettoClick(ClickableConfetto clickedConfetto, int tag, float x, float y);
    }

    private List<Confetto> confetti;
    private boolean terminated;
    private int touchMode = TOUCH_NONE;
    private ConfettoClickListener confettoClickListener;
    private Confetto draggedConfetto;
    private ClickableConfetto pressedConfetto;
    private float downX;
    private float downY;
    private final int touchSlop;

    public static ConfettiView newInstance(Context context) {
        ConfettiView confettiView = new ConfettiView(context, null);
        confettiView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return confettiView;
    }

    public ConfettiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The list of pieces to draw; the manager keeps changing it while animating.
     */
    public void bind(List<Confetto> confetti) {
        this.confetti = confetti;
    }

    /**
     * True lets pieces be dragged, false lets touches pass through.
     */
    public void setTouchEnabled(boolean touchEnabled) {
        setTouchMode(touchEnabled ? TOUCH_DRAG : TOUCH_NONE);
    }

    /**
     * One of TOUCH_NONE, TOUCH_DRAG or TOUCH_CLICK.
     */
    public void setTouchMode(int touchMode) {
        this.touchMode = touchMode;
    }

    public void setConfettoClickListener(ConfettoClickListener confettoClickListener) {
        this.confettoClickListener = confettoClickListener;
    }

    /**
     * Stops drawing and takes this view out of its parent. The removal is posted, because this
     * may run while the parent is itself being laid out or detached.
     */
    public void terminate() {
        if (!terminated) {
            terminated = true;
            draggedConfetto = null;
            pressedConfetto = null;
            invalidate();
            post(removeFromParent);
        }
    }

    private final Runnable removeFromParent = new Runnable() {
        @Override
        public void run() {
            // A reset since terminate means the view is in use again.
            ViewParent parent = getParent();
            if (terminated && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(ConfettiView.this);
            }
        }
    };

    /**
     * Ready to draw again after terminate.
     */
    public void reset() {
        terminated = false;
        removeCallbacks(removeFromParent);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeOnLayoutChangeListener(this);
            ((ViewGroup) parent).addOnLayoutChangeListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeOnLayoutChangeListener(this);
        }
        super.onDetachedFromWindow();
    }

    /**
     * The parent was laid out: cover it again.
     */
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        layout(0, 0, right - left, bottom - top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (terminated || confetti == null) {
            return;
        }
        canvas.save();
        for (Confetto confetto : confetti) {
            confetto.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (terminated || confetti == null) {
            return false;
        }
        if (touchMode == TOUCH_DRAG) {
            return onDragEvent(event);
        }
        if (touchMode == TOUCH_CLICK) {
            return onClickEvent(event);
        }
        return false;
    }

    private boolean onDragEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The piece drawn last is on top, so it is asked first.
                for (int i = confetti.size() - 1; i >= 0; i--) {
                    Confetto confetto = confetti.get(i);
                    if (confetto.onTouchDown(event)) {
                        draggedConfetto = confetto;
                        return true;
                    }
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (draggedConfetto != null) {
                    draggedConfetto.onTouchMove(event);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (draggedConfetto != null) {
                    draggedConfetto.onTouchUp(event);
                    draggedConfetto = null;
                    return true;
                }
                return false;
            default:
                return draggedConfetto != null;
        }
    }

    private boolean onClickEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedConfetto = findClickable(event.getX(), event.getY());
                downX = event.getX();
                downY = event.getY();
                return pressedConfetto != null;
            case MotionEvent.ACTION_MOVE:
                if (pressedConfetto != null && (Math.abs(event.getX() - downX) > touchSlop
                        || Math.abs(event.getY() - downY) > touchSlop)) {
                    // Moved too far for a tap.
                    pressedConfetto = null;
                }
                return true;
            case MotionEvent.ACTION_UP:
                ClickableConfetto pressed = pressedConfetto;
                pressedConfetto = null;
                // The piece falls on while the finger is down, so the tap counts if the finger is
                // still on it or on the piece it went down on.
                if (pressed != null && confettoClickListener != null) {
                    ClickableConfetto hit = findClickable(event.getX(), event.getY());
                    ClickableConfetto clicked = hit != null ? hit : pressed;
                    confettoClickListener.onConfettoClick(clicked, clicked.tag, event.getX(), event.getY());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressedConfetto = null;
                return true;
            default:
                return true;
        }
    }

    /**
     * The topmost clickable piece under (x, y), or null.
     */
    private ClickableConfetto findClickable(float x, float y) {
        for (int i = confetti.size() - 1; i >= 0; i--) {
            Confetto confetto = confetti.get(i);
            if (confetto instanceof ClickableConfetto) {
                ClickableConfetto clickable = (ClickableConfetto) confetto;
                float left = clickable.getCurrentX();
                float top = clickable.getCurrentY();
                if (x >= left && x <= left + clickable.getWidth() && y >= top && y <= top + clickable.getHeight()) {
                    return clickable;
                }
            }
        }
        return null;
    }
}
