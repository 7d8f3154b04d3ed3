package com.brilalio.client.cutscene;

/**
 * Easing curves for the cutscene timeline. Every curve clamps its input to [0, 1] first,
 * so callers may pass raw, unbounded or negative time.
 */
public final class Easing {

    private Easing() {}

    /** Maps t across [a, b] onto 0..1, clamped outside. */
    public static float range(float t, float a, float b) {
        // Expects a != b: equal ends divide by zero, giving an infinity clamped to 0 or 1, or NaN
        // when t equals a. Example: t 3 across [2, 4] gives 0.5.
        return clamp((t - a) / (b - a));
    }

    /** Smoothstep: 3t^2 - 2t^3. */
    public static float smooth(float t) {
        t = clamp(t);
        return t * t * (3.0F - 2.0F * t);
    }

    /** Smootherstep: 6t^5 - 15t^4 + 10t^3. */
    public static float smoother(float t) {
        t = clamp(t);
        return t * t * t * (t * (t * 6.0F - 15.0F) + 10.0F);
    }

    public static float inCubic(float t) {
        t = clamp(t);
        return t * t * t;
    }

    public static float outCubic(float t) {
        // Mirror of inCubic: at 0.5 this gives 0.875 against inCubic's 0.125.
        float u = 1.0F - clamp(t);
        return 1.0F - u * u * u;
    }

    /** Exponential ease in and out, exactly 0 and 1 at the ends. */
    public static float inOutExpo(float t) {
        t = clamp(t);
        // The ends are returned as they are because the formulas only come near them: at t 0 the
        // first branch gives 2^-10 / 2, not 0.
        if (t == 0.0F || t == 1.0F) return t;
        return t < 0.5F
                ? (float) Math.pow(2.0, 20.0 * t - 10.0) / 2.0F
                : (2.0F - (float) Math.pow(2.0, -20.0 * t + 10.0)) / 2.0F;
    }

    private static float clamp(float t) {
        // Negatives become 0 and anything above 1 becomes 1; NaN fails both tests and comes back
        // as NaN.
        return t < 0.0F ? 0.0F : Math.min(t, 1.0F);
    }
}
