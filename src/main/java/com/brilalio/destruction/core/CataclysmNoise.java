package com.brilalio.destruction.core;

/**
 * Seeded 2D gradient noise and integer hashing for crater outlines, fractures and block
 * scatter. Everything here is a pure function of the seed, so the same event carves the
 * same crater in every chunk, in any order, and again after a restart.
 */
public final class CataclysmNoise {

    /**
     * The only input besides the coordinates: two instances with equal seeds give identical noise.
     */
    private final long seed;

    public CataclysmNoise(long seed) {
        this.seed = seed;
    }

    /**
     * Smooth noise in about -1..1, zero at every integer lattice point (each corner
     * contributes its gradient dotted with the offset, which is zero at the corner itself).
     */
    public double noise(double x, double z) {
        // floor, not a cast, so negative coordinates fall in the cell below: x -0.3 gives x0 -1
        // and fx 0.7.
        int x0 = (int) Math.floor(x), z0 = (int) Math.floor(z);
        double fx = x - x0, fz = z - z0;
        double u = fade(fx), v = fade(fz);
        // a blends the two lower-z corners along x and b the two upper ones; v then blends a and b
        // along z.
        double a = lerp(u, grad(x0, z0, fx, fz), grad(x0 + 1, z0, fx - 1, fz));
        double b = lerp(u, grad(x0, z0 + 1, fx, fz - 1), grad(x0 + 1, z0 + 1, fx - 1, fz - 1));
        // Unit gradients peak at sqrt(1/2); scaling by sqrt(2) stretches that to 1.
        return lerp(v, a, b) * Math.sqrt(2.0);
    }

    /** Corner gradient: a unit vector at a hashed angle, dotted with the offset (dx, dz). */
    private double grad(int ix, int iz, double dx, double dz) {
        // y is fixed at 0, so the 2D lattice uses the same hash as 3D block positions on the plane
        // y = 0.
        double angle = hash01(seed, ix, 0, iz) * (Math.PI * 2.0);
        return Math.cos(angle) * dx + Math.sin(angle) * dz;
    }

    /** Quintic fade 6t^5 - 15t^4 + 10t^3: flat first and second derivatives at 0 and 1. */
    private static double fade(double t) {
        return t * t * t * (t * (t * 6.0 - 15.0) + 10.0);
    }

    private static double lerp(double t, double a, double b) {
        return a + t * (b - a);
    }

    /**
     * Uniform value in [0, 1) for an integer position. The top 53 bits of the mixed hash
     * fill a double's mantissa exactly, so the result is never negative and never 1.0.
     */
    public static double hash01(long seed, int x, int y, int z) {
        // * binds tighter than ^, so this is seed ^ (x*K1) ^ (y*K2) ^ (z*K3), with each int
        // widened to long before the multiply.
        long h = mix(seed ^ x * 0x9E3779B97F4A7C15L ^ y * 0xC2B2AE3D27D4EB4FL ^ z * 0x165667B19E3779F9L);
        // h >>> 11 is at most 2^53 - 1; times 2^-53 that is just under 1.
        return (h >>> 11) * 0x1.0p-53;
    }

    /** SplitMix64's finalizer: every input bit flips about half of the output bits. */
    public static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }
}
