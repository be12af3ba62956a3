// Stand-in for support-dynamic-animation (not served): the spring a SpringAnimation follows.
package android.support.animation;

/**
 * A unit mass on a spring of the given stiffness, damped by the given ratio (1: critically, less:
 * it overshoots and bounces). The default is stiffness 1500 and ratio 0.5.
 */
public final class SpringForce {
    public static final float STIFFNESS_VERY_LOW = 50f;
    public static final float DAMPING_RATIO_HIGH_BOUNCY = 0.2f;
    public static final float DAMPING_RATIO_LOW_BOUNCY = 0.75f;

    private float stiffness = 1500f;
    private float dampingRatio = 0.5f;
    private float finalPosition;

    public SpringForce(float finalPosition) {
        this.finalPosition = finalPosition;
    }

    /** Throws IllegalArgumentException unless stiffness is above 0. */
    public SpringForce setStiffness(float stiffness) {
        if (!(stiffness > 0)) {
            throw new IllegalArgumentException("Spring stiffness constant must be positive.");
        }
        this.stiffness = stiffness;
        return this;
    }

    /** Throws IllegalArgumentException for a negative ratio. */
    public SpringForce setDampingRatio(float dampingRatio) {
        if (dampingRatio < 0) {
            throw new IllegalArgumentException("Damping ratio must be non-negative");
        }
        this.dampingRatio = dampingRatio;
        return this;
    }

    public float getFinalPosition() {
        return finalPosition;
    }

    /**
     * Moves (value, velocity) on by dt seconds with the exact solution of the damped spring, so
     * any frame length is stable. Returns {value, velocity}.
     */
    float[] step(float value, float velocity, double dt) {
        double omega = Math.sqrt(stiffness);
        double zeta = dampingRatio;
        double y0 = value - finalPosition;
        double v0 = velocity;
        double y;
        double v;
        if (zeta < 1) {
            double a = zeta * omega;
            double wd = omega * Math.sqrt(1 - zeta * zeta);
            double decay = Math.exp(-a * dt);
            double cos = Math.cos(wd * dt);
            double sin = Math.sin(wd * dt);
            y = decay * (y0 * cos + (v0 + a * y0) / wd * sin);
            v = decay * (v0 * cos - (a * v0 + omega * omega * y0) / wd * sin);
        } else if (zeta == 1) {
            double decay = Math.exp(-omega * dt);
            y = decay * (y0 + (v0 + omega * y0) * dt);
            v = decay * (v0 - omega * (v0 + omega * y0) * dt);
        } else {
            double root = Math.sqrt(zeta * zeta - 1);
            double r1 = -omega * (zeta - root);
            double r2 = -omega * (zeta + root);
            double c2 = (v0 - r1 * y0) / (r2 - r1);
            double c1 = y0 - c2;
            y = c1 * Math.exp(r1 * dt) + c2 * Math.exp(r2 * dt);
            v = r1 * c1 * Math.exp(r1 * dt) + r2 * c2 * Math.exp(r2 * dt);
        }
        return new float[]{(float) (y + finalPosition), (float) v};
    }
}
