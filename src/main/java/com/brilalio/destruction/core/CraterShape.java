package com.brilalio.destruction.core;

import com.brilalio.destruction.api.BodyType;
import com.brilalio.destruction.api.DestructionEvent;

/**
 * Analytic crater geometry for one event: a noisy-bowl floor, a rim band, zonal fill levels
 * (lava / water) and sphere-event geometry.
 *
 * <p><b>Zones as functions of normalized distance {@code q = dist / edgeRadius} in the column:</b>
 * <pre>
 *   0.00 - 1.00   bowl: floor deepest at the centre, rising to the rim at q = 1
 *   0.98 - 1.35   rim wall, peaking near q = 1.07
 * </pre>
 *
 * Fracture intensity falls off from {@code radius * RIM_END} to {@link #fractureEnd()}, scorch
 * intensity from the rim radius to {@link #scorchEnd()}.
 */
public final class CraterShape {

    public static final double CORE = 0.3;
    public static final double RIM_END = 1.35;
    public static final double FRACTURE_END = 2.0;

    private final DestructionEvent event;
    private final CataclysmNoise noise;

    private final double cx, cy, cz;
    private final double radius;          // horizontal rim radius
    private final int minY, maxY;
    private final int floorMin;           // lowest Y the floor may reach
    private final double depth;           // center depth below cy
    private final double rimHeight;       // peak rim height
    private int seaLevel = 62;            // overridden via withSeaLevel
    private final double scorchEnd;
    public CraterShape withSeaLevel(int seaLevel) { this.seaLevel = seaLevel; return this; }

    public CraterShape(DestructionEvent event, int minBuildHeight, int maxBuildHeight, double scorchFraction) {
        this.event = event;
        this.noise = new CataclysmNoise(event.seed());
        this.cx = event.x();
        this.cy = event.y();
        this.cz = event.z();
        this.radius = Math.max(1.0, event.radius());
        this.minY = minBuildHeight;
        this.maxY = maxBuildHeight;
        // Void-breaking events may dig below the world floor; everything else keeps a 5-block
        // margin above it.
        this.floorMin = event.breakVoid() ? minBuildHeight - 1 : minBuildHeight + 5;
        double depthRatio = event.bodyType() == BodyType.METEOR ? 0.45 : 0.6;
        // Depth is capped by the room down to floorMin and never below 1; e.g. radius 100
        // non-meteor at cy 64 with floorMin -59 gives min(123, 60) = 60.
        this.depth = Math.max(1.0, Math.min(cy - floorMin, radius * depthRatio));
        double rimCap = event.bodyType() == BodyType.METEOR ? 3.0 : 70.0;
        // Rim height is 11% of radius with a hard cap; a meteor of radius 50 gets min(5.5, 3) = 3.
        this.rimHeight = Math.min(radius * 0.11, rimCap);
        // Scorch always reaches at least the rim's outer edge, even for a tiny shockwave.
        this.scorchEnd = Math.max(radius * RIM_END, event.shockwaveRadius() * scorchFraction);
    }

    public DestructionEvent event()  { return event; }
    public CataclysmNoise noise()    { return noise; }
    public double radius()           { return radius; }
    public double centerY()          { return cy; }
    public int floorMin()            { return floorMin; }
    public int minY()                { return minY; }
    public int maxY()                { return maxY; }
    public double scorchEnd()        { return scorchEnd; }
    /**
     * Clamped between the rim's outer edge and twice the radius; e.g. radius 40, shockwave 200
     * gives 80.
     */
    public double fractureEnd()      { return Math.min(radius * FRACTURE_END, Math.max(radius * RIM_END, event.shockwaveRadius())); }

    /** Horizontal distance from the impact. */
    public double distance(double x, double z) {
        double dx = x - cx, dz = z - cz;
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** Rim radius toward this direction (angular lobes plus fine positional noise). */
    public double edgeRadius(double x, double z) {
        double dx = x - cx, dz = z - cz;
        double len = Math.sqrt(dx * dx + dz * dz);
        // At the centre the direction is undefined, so a fixed unit vector keeps the lobe noise
        // finite.
        double ux = len < 1.0e-6 ? 1.0 : dx / len;
        double uz = len < 1.0e-6 ? 0.0 : dz / len;
        // Noise sampled on the unit direction makes lobes depend only on angle, giving a
        // consistent edge along each ray.
        double lobes = noise.noise(ux * 2.7 + 11.3, uz * 2.7 - 4.1) * 0.13
                     + noise.noise(ux * 7.1 - 3.3, uz * 7.1 + 8.8) * 0.05;
        // Fine-noise scale grows with large craters but never drops below 8 blocks.
        double scale = Math.max(8.0, radius / 12.0);
        double fine = noise.noise(x / scale, z / scale) * 0.035;
        return radius * (1.0 + lobes + fine);
    }

    public double q(double x, double z) {
        return distance(x, z) / edgeRadius(x, z);
    }

    /**
     * Bowl floor Y for the column (x, z) at pre-sampled {@code q}, clamped to {@link #floorMin()},
     * or {@link Integer#MAX_VALUE} outside the rim. Sphere events use {@link #sphereBottom}.
     */
    public int floorY(double x, double z, double q) {
        // Sphere events ignore q and use the sphere's lower surface.
        if (event.shape() == DestructionEvent.SHAPE_SPHERE) return sphereBottom(x, z);
        if (q >= 1.0) return Integer.MAX_VALUE;
        // Bowl profile plus a small noise offset scaled with the depth.
        double bowl = Math.pow(Math.max(0.0, 1.0 - q * q), 0.6);
        // Noise amplitude is 4% of depth, capped at 4 blocks, so shallow bowls stay smooth.
        double n = noise.noise(x / 23.0, z / 23.0) * Math.min(4.0, depth * 0.04);
        int f = (int) Math.floor(cy - depth * bowl + n);
        return Math.max(floorMin, f);
    }

    /** Lowest Y of the sphere in this column (clamped to floorMin), or MAX_VALUE beyond the silhouette. */
    public int sphereBottom(double x, double z) {
        double r = distance(x, z);
        double rr = edgeRadius(x, z);
        if (r >= rr) return Integer.MAX_VALUE;
        double h = Math.sqrt(rr * rr - r * r);
        return Math.max(floorMin, (int) Math.floor(cy - h));
    }

    /** Highest Y of the sphere in this column, or MIN_VALUE beyond the silhouette. */
    public int sphereTop(double x, double z) {
        double r = distance(x, z);
        double rr = edgeRadius(x, z);
        if (r >= rr) return Integer.MIN_VALUE;
        return (int) Math.ceil(cy + Math.sqrt(rr * rr - r * r));
    }

    /** Rim-wall height for the column, 0 outside the rim band. */
    public int rimHeight(double x, double z, double q) {
        if (q < 0.98 || q >= RIM_END) return 0;
        // Gaussian centred at q = 1.07 with width 0.11; at q = 1.18 the wall is about 37% of peak
        // before noise.
        double t = (q - 1.07) / 0.11;
        // Noise scales the wall by roughly 0.3 to 1.2, assuming noise in -1..1.
        double h = rimHeight * Math.exp(-t * t) * (0.75 + 0.45 * noise.noise(x / 17.0 + 50.0, z / 17.0 - 50.0));
        return (int) Math.max(0, Math.round(h));
    }

    /** Level the bowl fills with lava, or MIN_VALUE when this body leaves a lava-free basin. */
    public int lavaLevel() {
        BodyType t = event.bodyType();
        if (t == BodyType.STAR || t == BodyType.WHITE_DWARF) return (int) Math.floor(cy - 3.0);
        if (t == BodyType.LAVA_WORLD) return (int) Math.floor(cy - depth * 0.55);
        return Integer.MIN_VALUE;
    }

    /** Flood level: one below sea level for ocean impacts, part of the depth on ocean worlds, else MIN_VALUE. */
    public int waterLevel() {
        // Only flat ocean impacts of non-lava bodies flood to just under sea level.
        if (event.ocean() && !event.bodyType().fillsWithLava() && event.shape() == DestructionEvent.SHAPE_CRATER) {
            return seaLevel - 1;
        }
        if (event.bodyType() == BodyType.OCEAN_WORLD) return (int) Math.floor(cy - depth * 0.35);
        return Integer.MIN_VALUE;
    }

    /** Scorch intensity at horizontal distance d: 1 at the rim radius, 0 at scorchEnd. */
    public double scorchIntensity(double d) {
        double a = radius, b = scorchEnd;
        // Degenerate ranges return 0 rather than dividing by zero or a negative span.
        if (b <= a) return 0.0;
        return Math.max(0.0, Math.min(1.0, 1.0 - (d - a) / (b - a)));
    }

    /** Fracture intensity at horizontal distance d: 1 at radius * RIM_END, 0 at fractureEnd. */
    public double fractureIntensity(double d) {
        double a = radius * RIM_END, b = fractureEnd();
        if (b <= a) return 0.0;
        return Math.max(0.0, Math.min(1.0, 1.0 - (d - a) / (b - a)));
    }
}
