package com.brilalio.destruction.effects;

import java.util.ArrayList;
import java.util.List;
import java.util.SplittableRandom;

/**
 * A rain of single rocks around a blast. Each meteor flies along a simple parabola
 * from its start point outward.
 *
 * <p>Trajectories are computed from {@code seed} and the blast parameters alone and do not depend on server state.
 */
public final class MeteorField {
    private MeteorField() {}

    private static final long SALT = 0x3E7E02L;
    public static final double GRAVITY = 0.06; // blocks/tick² (along Y)

    public record Meteor(double x, double y, double z, double vx, double vy, double vz,
                          float size, int delay, int flightTicks) {

        public double px(double t) { return x + vx * t; }
        public double py(double t) { return y + vy * t - 0.5 * GRAVITY * t * t; }
        public double pz(double t) { return z + vz * t; }
    }

    /**
     * Builds the meteor list for a blast centred at (cx,cy,cz) with radius {@code radius}.
     */
    public static List<Meteor> generate(long seed, double cx, double cy, double cz, double radius, int count) {
        SplittableRandom rnd = new SplittableRandom(seed ^ SALT);
        List<Meteor> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            double ang = rnd.nextDouble(Math.PI * 2);
            // start point: almost anywhere within the radius
            double start = radius * (0.1 + rnd.nextDouble() * 0.8);
            double sx = cx + Math.cos(ang) * start;
            double sz = cz + Math.sin(ang) * start;
            // Starts 4 blocks above the centre plus up to 5% of the radius.
            double sy = cy + 4 + rnd.nextDouble() * radius * 0.05;
            // landing distance from the centre: 1.25..4.45 radii, nearer more often
            double dist = radius * (1.25 + Math.pow(rnd.nextDouble(), 1.6) * 3.2);
            // Flight lasts 40..169 ticks.
            int flight = 40 + rnd.nextInt(130);
            double vy = 0.5 * GRAVITY * flight; // back at the start height after exactly flight ticks
            // The horizontal speed covers dist - start in exactly flight ticks; dist is at least
            // 1.25R and start at most 0.9R, so vh is always positive.
            double vh = (dist - start) / flight;
            // The cube skews sizes toward 0.4; size reaches 3.0 only as the draw approaches 1.
            float size = (float) (0.4 + Math.pow(rnd.nextDouble(), 3.0) * 2.6); // rare large boulders
            // The delay is 0..29 ticks.
            int delay = rnd.nextInt(30); // a stream, not a single volley
            list.add(new Meteor(sx, sy, sz,
                    Math.cos(ang) * vh, vy, Math.sin(ang) * vh, size, delay, flight));
        }
        return list;
    }
}
