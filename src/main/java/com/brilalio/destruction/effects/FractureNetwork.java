package com.brilalio.destruction.effects;

import com.brilalio.destruction.api.DestructionEvent;
import com.brilalio.destruction.core.CataclysmNoise;

import java.util.ArrayList;
import java.util.List;
import java.util.SplittableRandom;

/**
 * A network of fractures in the (x,z) plane: polyline paths spreading outward from the crater rim.
 * Main trunks ({@code deep}) are wide and long, small cracks shorter and narrower.
 * Each segment is wider at its base and narrows toward the tip; the direction bends slightly with noise.
 *
 * <p>{@link #near} picks the segments near a rectangle, {@link #test} checks a point (x,z):
 * inside the crack width it gives a share of the depth, just past the edge a wall.
 */
public final class FractureNetwork {

    /**
     * Bounds pad each end by the wider of the two half-widths plus 2 blocks, so the box covers
     * both the crack and the 1.6-block wall band that test reports beyond the edge.
     */
    public record Segment(double x0, double z0, double x1, double z1, double w0, double w1, boolean deep) {
        double minX() { return Math.min(x0, x1) - Math.max(w0, w1) - 2; }
        double maxX() { return Math.max(x0, x1) + Math.max(w0, w1) + 2; }
        double minZ() { return Math.min(z0, z1) - Math.max(w0, w1) - 2; }
        double maxZ() { return Math.max(z0, z1) + Math.max(w0, w1) + 2; }
    }

    /**
     * Result of a point check: {@code depthFactor} is 1 on the crack's axis and tends to 0 at the edge;
     * {@code deep} marks a main trunk; {@code wall} a point just past the crack's edge.
     */
    public record Hit(double depthFactor, boolean deep, boolean wall) {}

    private final List<Segment> segments = new ArrayList<>();
    private final double maxReach;

    public FractureNetwork(DestructionEvent e, boolean fracture, boolean rivers) {
        double R = e.radius();
        SplittableRandom rnd = new SplittableRandom(e.seed() ^ 0xC0FFEE1234L);
        CataclysmNoise noise = new CataclysmNoise(e.seed() ^ 0x77AA55L);

        double maxDist = 0;

        // Main trunks, spread evenly around the circle with a small scatter of angle.
        if (fracture) {
            // Class 8 or below gives 5 trunks, and each class above 8 adds 2 more.
            int mainN = 5 + Math.max(0, e.blastClass() - 8) * 2; // class 8: 5, class 14: 17, class 15: 19
            // Trunk length is 35% of the shockwave radius, capped at 1.6R and never below 300
            // blocks; with R=100 and shockwave 2000 that is min(700,160), raised to 300.
            double mainLen = Math.max(300, Math.min(e.shockwaveRadius() * 0.35, R * 1.6));
            for (int i = 0; i < mainN; i++) {
                // The base angles split the circle evenly, and the ±0.25 rad jitter is smaller
                // than the spacing once there are 13 or more trunks.
                double ang = Math.PI * 2 * i / mainN + rnd.nextDouble(-0.25, 0.25);
                double start = R * 0.85; // starts at 85% of the radius
                double end = R + mainLen;
                double w = 6 + rnd.nextDouble(5); // wide trunks (range 6..11)
                maxDist = Math.max(maxDist, buildPath(e, noise, ang, start, end, w, true, i));
            }
        }
        // Small cracks (4..7 of them) in random directions.
        if (rivers) {
            int subN = 4 + rnd.nextInt(4);
            for (int i = 0; i < subN; i++) {
                double ang = rnd.nextDouble(Math.PI * 2);
                double start = R * 0.95; // they start at the crater rim
                double end = R * (1.5 + rnd.nextDouble(0.4));
                double w = 2.5 + rnd.nextDouble(1.5);
                // Salts from 100 keep crack noise apart from trunk salts 0..mainN-1 as long as
                // there are fewer than 100 trunks.
                maxDist = Math.max(maxDist, buildPath(e, noise, ang, start, end, w, false, 100 + i));
            }
        }
        // Stays 0 when both flags are false, and the network is then empty.
        maxReach = maxDist;
    }

    /**
     * One path: a polyline of segments {@code step} long from distance {@code start} to {@code end}
     * from the centre, its direction bent by noise. Returns the reach from the centre (for maxReach).
     */
    private double buildPath(DestructionEvent e, CataclysmNoise noise,
                             double angle, double start, double end, double width, boolean deep, int salt) {
        double step = 8; // segment length in blocks
        double px = e.x() + Math.cos(angle) * start;
        double pz = e.z() + Math.sin(angle) * start;
        double dist = start;
        double heading = angle;
        // Truncates, so the path stops short of end by up to one step; if end - start is below 8,
        // no segments are added.
        int n = (int) ((end - start) / step);
        for (int i = 0; i < n; i++) {
            double t0 = i / (double) n, t1 = (i + 1) / (double) n;
            // Heading is angle plus a noise offset, recomputed for every segment, so bends do not
            // accumulate and the path keeps its outward direction.
            heading = angle + noise.noise(salt * 3.7, i * 0.09) * 0.7; // bend from the noise
            double nx = px + Math.cos(heading) * step;
            double nz = pz + Math.sin(heading) * step;
            // the width narrows toward the tip, but not to zero
            double w0 = width * Math.pow(1 - t0, 0.7) + 1;
            double w1 = width * Math.pow(1 - t1, 0.7) + 1;
            segments.add(new Segment(px, pz, nx, nz, w0, w1, deep));
            px = nx; pz = nz; dist += step;
        }
        // Adds the step count to start rather than measuring the bent path, so the value is
        // along-path distance and bounds the real straight-line reach from above.
        return dist + width; // + a width margin at the tip
    }

    public boolean isEmpty() { return segments.isEmpty(); }
    public double maxReach() { return maxReach; }

    /** Segments crossing the rectangle (for a quick test of blocks in batches). */
    public List<Segment> near(double minX, double minZ, double maxX, double maxZ) {
        List<Segment> out = new ArrayList<>();
        for (Segment s : segments) {
            if (s.maxX() < minX || s.minX() > maxX || s.maxZ() < minZ || s.minZ() > maxZ) continue;
            out.add(s);
        }
        return out;
    }

    /** The point's best hit among the cracks: a main trunk is preferred, otherwise the greatest depth. */
    public static Hit test(List<Segment> segs, double x, double z) {
        Hit best = null;
        for (Segment s : segs) {
            double dx = s.x1 - s.x0, dz = s.z1 - s.z0;
            double len2 = dx * dx + dz * dz;
            // A zero-length segment is treated as a point at its start, which avoids dividing by
            // zero.
            double t = len2 < 1e-9 ? 0 : ((x - s.x0) * dx + (z - s.z0) * dz) / len2;
            t = Math.max(0, Math.min(1, t));
            double px = s.x0 + dx * t, pz = s.z0 + dz * t;
            double dist = Math.sqrt((x - px) * (x - px) + (z - pz) * (z - pz));
            double w = s.w0 + (s.w1 - s.w0) * t;
            if (dist < w) {
                double depth = 1 - dist / w;
                // a main trunk displaces a small crack; otherwise the greater depth wins
                // A wall-band hit gives way to any hit inside a crack.
                if (best == null || best.wall || (s.deep && !best.deep)
                        || (s.deep == best.deep && depth > best.depthFactor)) {
                    best = new Hit(depth, s.deep, false);
                }
            } else if (dist < w + 1.6 && best == null) {
                best = new Hit(0, s.deep, true);
            }
        }
        return best;
    }
}
