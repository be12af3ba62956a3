// Stand-in for support-dynamic-animation (not served): animates a property by a damped spring.
package android.support.animation;

/**
 * Pulls the property to the spring's final position from its current value and the start
 * velocity. It ends when it is within one visible change of the final position and moves less
 * than one visible change per 60 fps frame; the value is then set exactly to the final position.
 */
public final class SpringAnimation extends DynamicAnimation<SpringAnimation> {
    private final SpringForce spring;

    public <K> SpringAnimation(K object, FloatPropertyCompat<K> property, float finalPosition) {
        super(object, property);
        spring = new SpringForce(finalPosition);
    }

    public SpringForce getSpring() {
        return spring;
    }

    @Override
    boolean updateValue(double dt) {
        float[] next = spring.step(value, velocity, dt);
        value = next[0];
        velocity = next[1];
        if (Math.abs(value - spring.getFinalPosition()) < minimumVisibleChange
                && Math.abs(velocity) < minimumVisibleChange * 60) {
            value = spring.getFinalPosition();
            velocity = 0;
            return true;
        }
        return false;
    }
}
