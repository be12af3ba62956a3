// Stand-in for support-dynamic-animation (not served): an animation driven frame by frame.
package android.support.animation;

import android.view.Choreographer;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs on the Choreographer of the thread that starts it (the main thread for views): each frame
 * moves the value on by the frame's time (updateValue) and writes it to the property, until the
 * subclass says it has settled or cancel() is called; then the end listeners are called.
 */
public abstract class DynamicAnimation<T extends DynamicAnimation<T>> {

    public interface OnAnimationEndListener {
        void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity);
    }

    /** A view property with the smallest change worth drawing (a pixel, or 1/500 of a scale). */
    public abstract static class ViewProperty extends FloatPropertyCompat<View> {
        final float minimumVisibleChange;

        ViewProperty(String name, float minimumVisibleChange) {
            super(name);
            this.minimumVisibleChange = minimumVisibleChange;
        }
    }

    public static final ViewProperty TRANSLATION_Y = new ViewProperty("translationY", 1f) {
        @Override
        public float getValue(View view) {
            return view.getTranslationY();
        }

        @Override
        public void setValue(View view, float value) {
            view.setTranslationY(value);
        }
    };

    public static final ViewProperty SCALE_X = new ViewProperty("scaleX", 1f / 500) {
        @Override
        public float getValue(View view) {
            return view.getScaleX();
        }

        @Override
        public void setValue(View view, float value) {
            view.setScaleX(value);
        }
    };

    public static final ViewProperty SCALE_Y = new ViewProperty("scaleY", 1f / 500) {
        @Override
        public float getValue(View view) {
            return view.getScaleY();
        }

        @Override
        public void setValue(View view, float value) {
            view.setScaleY(value);
        }
    };

    final Object target;
    @SuppressWarnings("rawtypes")
    final FloatPropertyCompat property;
    /** Changes smaller than this are not seen; it sets when the animation counts as settled. */
    final float minimumVisibleChange;
    float value;
    float velocity;
    private boolean running;
    private long lastFrameNanos;
    private final List<OnAnimationEndListener> endListeners = new ArrayList<>();

    private final Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            if (!running) {
                return;
            }
            if (lastFrameNanos == 0) {
                lastFrameNanos = frameTimeNanos;
            } else {
                double dt = Math.max(0, frameTimeNanos - lastFrameNanos) / 1e9;
                lastFrameNanos = frameTimeNanos;
                if (updateValue(dt)) {
                    setPropertyValue(value);
                    end(false);
                    return;
                }
                setPropertyValue(value);
            }
            Choreographer.getInstance().postFrameCallback(this);
        }
    };

    <K> DynamicAnimation(K object, FloatPropertyCompat<K> property) {
        this.target = object;
        this.property = property;
        this.minimumVisibleChange = property instanceof ViewProperty
                ? ((ViewProperty) property).minimumVisibleChange : 1f;
    }

    /** Velocity at start, in units per second. */
    @SuppressWarnings("unchecked")
    public T setStartVelocity(float startVelocity) {
        velocity = startVelocity;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T addEndListener(OnAnimationEndListener listener) {
        if (!endListeners.contains(listener)) {
            endListeners.add(listener);
        }
        return (T) this;
    }

    /** Starts from the property's current value; does nothing while running. */
    @SuppressWarnings("unchecked")
    public void start() {
        if (running) {
            return;
        }
        value = property.getValue(target);
        running = true;
        lastFrameNanos = 0;
        Choreographer.getInstance().postFrameCallback(frameCallback);
    }

    /** Stops where it is; the end listeners are told canceled = true. */
    public void cancel() {
        if (running) {
            end(true);
        }
    }

    /** Moves value and velocity on by dt seconds; true once settled. */
    abstract boolean updateValue(double dt);

    @SuppressWarnings("unchecked")
    private void setPropertyValue(float value) {
        property.setValue(target, value);
    }

    private void end(boolean canceled) {
        running = false;
        Choreographer.getInstance().removeFrameCallback(frameCallback);
        float endValue = value;
        float endVelocity = velocity;
        velocity = 0;
        for (OnAnimationEndListener listener : new ArrayList<>(endListeners)) {
            listener.onAnimationEnd(this, canceled, endValue, endVelocity);
        }
    }
}
