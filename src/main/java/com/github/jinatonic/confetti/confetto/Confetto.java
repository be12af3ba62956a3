package com.github.jinatonic.confetti.confetto;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.animation.Interpolator;

/**
 * One piece of confetti: where it starts, how it moves and turns, and when it is done.
 * <p>
 * This project's own version of the confetti library's Confetto, used in its place. It keeps the
 * members the library's ConfettiManager and confetto classes call, with the same units (times in
 * ms, velocities in px/ms, accelerations in px/ms², rotations in degrees), and adds
 * {@link #getCurrentX()}, {@link #getCurrentY()} and {@link #distory()} so that a tapped piece can
 * be found and taken away.
 * <p>
 * Motion on each axis: from the initial position and velocity under constant acceleration; once
 * the velocity reaches the target velocity (if any) it stays there. A piece is done when its TTL
 * has passed, when it has left the bound and cannot come back (outside, moving and accelerating
 * away), or after {@link #distory()}.
 */
public abstract class Confetto {
    private static final int MAX_ALPHA = 255;

    private final Matrix matrix = new Matrix();
    private final Paint workPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Rect bound;
    /**
     * Time of the animation, in ms from its start, at which this piece appears.
     */
    private long initialDelay;
    private float initialX;
    private float initialY;
    private float initialVelocityX;
    private float initialVelocityY;
    private float accelerationX;
    private float accelerationY;
    private Float targetVelocityX;
    private Float targetVelocityY;
    private Long millisToReachTargetVelocityX;
    private Long millisToReachTargetVelocityY;
    private float initialRotation;
    private float initialRotationalVelocity;
    private float rotationalAcceleration;
    private Float targetRotationalVelocity;
    private Long millisToReachTargetRotationalVelocity;
    /**
     * Life time in ms after appearing; negative for no limit.
     */
    private long ttl = -1;
    private Interpolator fadeOutInterpolator;

    private float currentX;
    private float currentY;
    private float currentRotation;
    protected float currentVelocityX;
    protected float currentVelocityY;
    protected float currentRotationalVelocity;
    /**
     * Part of the life time gone, 0 to 1; stays 0 without a TTL.
     */
    private float percentageAnimated;
    private int alpha = MAX_ALPHA;
    private boolean startedAnimation;
    private boolean terminated;
    /**
     * Time passed to the last applyUpdate, so a drag can restart the motion from "now".
     */
    private long lastPassedTime;

    private boolean touchOverride;
    private VelocityTracker velocityTracker;
    private float overrideDeltaX;
    private float overrideDeltaY;

    public Confetto() {
    }

    /**
     * Called once all the initial values are set: works out when the velocities reach their
     * targets. bound is the area the piece lives in.
     */
    public void prepare(Rect bound) {
        this.bound = bound;
        millisToReachTargetVelocityX = computeMillisToReachTarget(targetVelocityX, initialVelocityX, accelerationX);
        millisToReachTargetVelocityY = computeMillisToReachTarget(targetVelocityY, initialVelocityY, accelerationY);
        millisToReachTargetRotationalVelocity = computeMillisToReachTarget(targetRotationalVelocity,
                initialRotationalVelocity, rotationalAcceleration);
        currentX = initialX;
        currentY = initialY;
        currentRotation = initialRotation;
        currentVelocityX = initialVelocityX;
        currentVelocityY = initialVelocityY;
        currentRotationalVelocity = initialRotationalVelocity;
    }

    /**
     * Whether (x, y) lies on this piece as it is drawn now.
     */
    private boolean contains(float x, float y) {
        return x >= currentX && x <= currentX + getWidth() && y >= currentY && y <= currentY + getHeight();
    }

    /**
     * Starts dragging this piece when the touch is on it.
     *
     * @return whether the piece took the touch
     */
    public boolean onTouchDown(MotionEvent event) {
        if (!startedAnimation || terminated || !contains(event.getX(), event.getY())) {
            return false;
        }
        touchOverride = true;
        overrideDeltaX = currentX - event.getX();
        overrideDeltaY = currentY - event.getY();
        velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        return true;
    }

    public void onTouchMove(MotionEvent event) {
        if (!touchOverride) {
            return;
        }
        velocityTracker.addMovement(event);
        currentX = event.getX() + overrideDeltaX;
        currentY = event.getY() + overrideDeltaY;
    }

    /**
     * Lets go: the piece moves on from where it was dropped with the speed of the drag.
     */
    public void onTouchUp(MotionEvent event) {
        if (!touchOverride) {
            return;
        }
        velocityTracker.addMovement(event);
        // Units of 1 give px per ms.
        velocityTracker.computeCurrentVelocity(1);
        float velocityX = velocityTracker.getXVelocity();
        float velocityY = velocityTracker.getYVelocity();
        velocityTracker.recycle();
        velocityTracker = null;
        touchOverride = false;

        initialDelay = lastPassedTime;
        initialX = currentX;
        initialY = currentY;
        initialVelocityX = velocityX;
        initialVelocityY = velocityY;
        initialRotation = currentRotation;
        initialRotationalVelocity = currentRotationalVelocity;
        prepare(bound);
    }

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * ms until a velocity starting at initialVelocity reaches target under acceleration; null
     * without a target or when the acceleration never brings it there.
     */
    protected static Long computeMillisToReachTarget(Float target, float initialVelocity, float acceleration) {
        if (target == null) {
            return null;
        }
        if (acceleration == 0f) {
            return target == initialVelocity ? 0L : null;
        }
        float millis = (target - initialVelocity) / acceleration;
        return millis >= 0 ? (long) millis : null;
    }

    /**
     * Back to a fresh piece, so a recycled one can be set up again.
     */
    public void reset() {
        bound = null;
        initialDelay = 0;
        initialX = 0;
        initialY = 0;
        initialVelocityX = 0;
        initialVelocityY = 0;
        accelerationX = 0;
        accelerationY = 0;
        targetVelocityX = null;
        targetVelocityY = null;
        millisToReachTargetVelocityX = null;
        millisToReachTargetVelocityY = null;
        initialRotation = 0;
        initialRotationalVelocity = 0;
        rotationalAcceleration = 0;
        targetRotationalVelocity = null;
        millisToReachTargetRotationalVelocity = null;
        ttl = -1;
        fadeOutInterpolator = null;
        currentX = 0;
        currentY = 0;
        currentRotation = 0;
        currentVelocityX = 0;
        currentVelocityY = 0;
        currentRotationalVelocity = 0;
        percentageAnimated = 0;
        alpha = MAX_ALPHA;
        startedAnimation = false;
        terminated = false;
        lastPassedTime = 0;
        touchOverride = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Sets up the paint before each draw; subclasses may add to it.
     */
    protected void configurePaint(Paint paint) {
        paint.setAlpha(alpha);
    }

    /**
     * Moves the piece to where it is passedTime ms after the animation started.
     *
     * @return true while the piece is still animating, false once it is done
     */
    public boolean applyUpdate(long passedTime) {
        lastPassedTime = passedTime;
        if (terminated) {
            return false;
        }
        long t = passedTime - initialDelay;
        if (t < 0) {
            // Not out yet.
            return true;
        }
        startedAnimation = true;
        if (touchOverride) {
            // The finger moves it; only time passes.
            return true;
        }
        if (ttl >= 0 && t > ttl) {
            terminated = true;
            return false;
        }

        currentX = position(initialX, initialVelocityX, accelerationX, millisToReachTargetVelocityX, targetVelocityX, t);
        currentY = position(initialY, initialVelocityY, accelerationY, millisToReachTargetVelocityY, targetVelocityY, t);
        currentRotation = position(initialRotation, initialRotationalVelocity, rotationalAcceleration,
                millisToReachTargetRotationalVelocity, targetRotationalVelocity, t);
        currentVelocityX = velocity(initialVelocityX, accelerationX, millisToReachTargetVelocityX, targetVelocityX, t);
        currentVelocityY = velocity(initialVelocityY, accelerationY, millisToReachTargetVelocityY, targetVelocityY, t);
        currentRotationalVelocity = velocity(initialRotationalVelocity, rotationalAcceleration,
                millisToReachTargetRotationalVelocity, targetRotationalVelocity, t);

        if (ttl > 0) {
            percentageAnimated = (float) t / ttl;
            alpha = fadeOutInterpolator == null ? MAX_ALPHA
                    : (int) (MAX_ALPHA * (1f - fadeOutInterpolator.getInterpolation(percentageAnimated)));
        }

        if (bound != null && isGone(t)) {
            terminated = true;
            return false;
        }
        return true;
    }

    /**
     * Outside the bound on some side, moving away from it and not being pulled back.
     */
    private boolean isGone(long t) {
        float ax = acceleration(accelerationX, millisToReachTargetVelocityX, t);
        float ay = acceleration(accelerationY, millisToReachTargetVelocityY, t);
        return (currentX + getWidth() < bound.left && currentVelocityX <= 0 && ax <= 0)
                || (currentX > bound.right && currentVelocityX >= 0 && ax >= 0)
                || (currentY + getHeight() < bound.top && currentVelocityY <= 0 && ay <= 0)
                || (currentY > bound.bottom && currentVelocityY >= 0 && ay >= 0);
    }

    private static float position(float p0, float v0, float a, Long millisToTarget, Float target, long t) {
        if (millisToTarget == null || t <= millisToTarget) {
            return p0 + v0 * t + 0.5f * a * t * t;
        }
        long tr = millisToTarget;
        float reached = p0 + v0 * tr + 0.5f * a * tr * tr;
        return reached + target * (t - tr);
    }

    private static float velocity(float v0, float a, Long millisToTarget, Float target, long t) {
        if (millisToTarget == null || t <= millisToTarget) {
            return v0 + a * t;
        }
        return target;
    }

    private static float acceleration(float a, Long millisToTarget, long t) {
        return millisToTarget == null || t <= millisToTarget ? a : 0f;
    }

    /**
     * Draws the piece where it is now; nothing before it is out or after it is done.
     */
    public void draw(Canvas canvas) {
        if (!startedAnimation || terminated) {
            return;
        }
        matrix.reset();
        workPaint.reset();
        workPaint.setAntiAlias(true);
        configurePaint(workPaint);
        drawInternal(canvas, matrix, workPaint, currentX, currentY, currentRotation, percentageAnimated);
    }

    /**
     * Draws the piece with its top-left corner at (x, y), turned by rotation degrees.
     *
     * @param percentAnimated part of the life time gone, 0 to 1
     */
    protected abstract void drawInternal(Canvas canvas, Matrix matrix, Paint paint, float x, float y,
                                         float rotation, float percentAnimated);

    /**
     * Left edge of the piece now, in the confetti view's coordinates.
     */
    public float getCurrentX() {
        return currentX;
    }

    /**
     * Top edge of the piece now, in the confetti view's coordinates.
     */
    public float getCurrentY() {
        return currentY;
    }

    /**
     * Takes the piece away at once: it is no longer drawn and its manager drops it on the next
     * frame.
     */
    public void distory() {
        terminated = true;
        touchOverride = false;
    }

    public void setInitialDelay(long initialDelay) {
        this.initialDelay = initialDelay;
    }

    public void setInitialX(float initialX) {
        this.initialX = initialX;
    }

    public void setInitialY(float initialY) {
        this.initialY = initialY;
    }

    public void setInitialVelocityX(float initialVelocityX) {
        this.initialVelocityX = initialVelocityX;
    }

    public void setInitialVelocityY(float initialVelocityY) {
        this.initialVelocityY = initialVelocityY;
    }

    public void setAccelerationX(float accelerationX) {
        this.accelerationX = accelerationX;
    }

    public void setAccelerationY(float accelerationY) {
        this.accelerationY = accelerationY;
    }

    public void setTargetVelocityX(Float targetVelocityX) {
        this.targetVelocityX = targetVelocityX;
    }

    public void setTargetVelocityY(Float targetVelocityY) {
        this.targetVelocityY = targetVelocityY;
    }

    public void setInitialRotation(float initialRotation) {
        this.initialRotation = initialRotation;
    }

    public void setInitialRotationalVelocity(float initialRotationalVelocity) {
        this.initialRotationalVelocity = initialRotationalVelocity;
    }

    public void setRotationalAcceleration(float rotationalAcceleration) {
        this.rotationalAcceleration = rotationalAcceleration;
    }

    public void setTargetRotationalVelocity(Float targetRotationalVelocity) {
        this.targetRotationalVelocity = targetRotationalVelocity;
    }

    public void setTTL(long ttl) {
        this.ttl = ttl;
    }

    public void setFadeOut(Interpolator fadeOutInterpolator) {
        this.fadeOutInterpolator = fadeOutInterpolator;
    }
}
