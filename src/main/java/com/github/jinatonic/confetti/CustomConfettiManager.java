package com.github.jinatonic.confetti;

import android.content.Context;
import android.view.ViewGroup;

import com.github.jinatonic.confetti.confetto.Confetto;

/**
 * ConfettiManager whose pieces can be tapped: with setTouchOrClick(ConfettiView.TOUCH_CLICK) a tap
 * on a ClickableConfetto goes to the listener set with setConfettoClickListener. The setters
 * return this class, so the calls chain as with the library's manager. Units as there: velocities
 * in px/s, rotations in degrees, times in ms, emission rate in pieces per second.
 */
public class CustomConfettiManager extends ConfettiManager {

    public interface ConfettiAnimationListener {
        void onAnimationStart(CustomConfettiManager confettiManager);

        void onAnimationEnd(CustomConfettiManager confettiManager);

        void onConfettoEnter(Confetto confetto);

        void onConfettoExit(Confetto confetto);
    }

    private final ConfettiView confettiView;

    public CustomConfettiManager(Context context, ConfettoGenerator confettoGenerator,
                                 ConfettiSource confettiSource, ViewGroup parentView) {
        this(confettoGenerator, confettiSource, parentView, ConfettiView.newInstance(context));
    }

    private CustomConfettiManager(ConfettoGenerator confettoGenerator, ConfettiSource confettiSource,
                                  ViewGroup parentView, ConfettiView confettiView) {
        super(confettoGenerator, confettiSource, parentView, confettiView);
        this.confettiView = confettiView;
    }

    /**
     * How touches on the confetti are handled: ConfettiView.TOUCH_NONE, TOUCH_DRAG or TOUCH_CLICK.
     */
    public CustomConfettiManager setTouchOrClick(int touchMode) {
        confettiView.setTouchMode(touchMode);
        return this;
    }

    public CustomConfettiManager setConfettoClickListener(ConfettiView.ConfettoClickListener listener) {
        confettiView.setConfettoClickListener(listener);
        return this;
    }

    /**
     * The listener hears onAnimationEnd once per animate(), however the animation ends.
     */
    public CustomConfettiManager setConfettiAnimationListener(final ConfettiAnimationListener listener) {
        super.setConfettiAnimationListener(listener == null ? null : new ConfettiManager.ConfettiAnimationListener() {
            private boolean running;

            @Override
            public void onAnimationStart(ConfettiManager confettiManager) {
                running = true;
                listener.onAnimationStart(CustomConfettiManager.this);
            }

            @Override
            public void onAnimationEnd(ConfettiManager confettiManager) {
                // Ending the animation also detaches the view, which ends it a second time.
                if (running) {
                    running = false;
                    listener.onAnimationEnd(CustomConfettiManager.this);
                }
            }

            @Override
            public void onConfettoEnter(Confetto confetto) {
                listener.onConfettoEnter(confetto);
            }

            @Override
            public void onConfettoExit(Confetto confetto) {
                listener.onConfettoExit(confetto);
            }
        });
        return this;
    }

    @Override
    public CustomConfettiManager setNumInitialCount(int numInitialCount) {
        super.setNumInitialCount(numInitialCount);
        return this;
    }

    @Override
    public CustomConfettiManager setEmissionDuration(long emissionDuration) {
        super.setEmissionDuration(emissionDuration);
        return this;
    }

    @Override
    public CustomConfettiManager setEmissionRate(float emissionRate) {
        super.setEmissionRate(emissionRate);
        return this;
    }

    @Override
    public CustomConfettiManager setVelocityX(float velocityX, float velocityDeviation) {
        super.setVelocityX(velocityX, velocityDeviation);
        return this;
    }

    @Override
    public CustomConfettiManager setVelocityY(float velocityY, float velocityDeviation) {
        super.setVelocityY(velocityY, velocityDeviation);
        return this;
    }

    @Override
    public CustomConfettiManager setInitialRotation(int initialRotation) {
        super.setInitialRotation(initialRotation);
        return this;
    }

    @Override
    public CustomConfettiManager animate() {
        super.animate();
        return this;
    }
}
