/*
 * Checks the rules that callers rely on in CataclysmNoise, CinematicCamera.lookAngles and Easing.
 * It makes plain static and instance calls, with no game launch. Each section samples inputs,
 * including extreme ones, and asserts ranges, determinism or exact end values.
 */
package com.brilalio;

import com.brilalio.client.cutscene.CinematicCamera;
import com.brilalio.client.cutscene.Easing;
import com.brilalio.destruction.core.CataclysmNoise;

import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rules callers of the mod's own helper classes rely on (issue 3). */
class OwnRulesTest {

    @Test
    void helperRulesHold() {
        // hash01: [0, 1) for any input, including extreme coordinates and seeds.
        double min = 1, max = 0;
        for (int i = -2000; i < 2000; i++) {
            // The seeds and coordinates run near Integer.MIN_VALUE and MAX_VALUE so that the
            // multiplications inside hash01 overflow.
            double h = CataclysmNoise.hash01(i * 0x9E3779B97F4A7C15L, i, Integer.MIN_VALUE + i, Integer.MAX_VALUE - i);
            min = Math.min(min, h);
            max = Math.max(max, h);
        }
        // Requiring a spread of more than 0.9 across 4000 samples catches a hash that stays inside
        // [0, 1) but is stuck in a narrow band.
        assertTrue(min >= 0 && max < 1 && max - min > 0.9, min + ".." + max);
        // noise: same seed same values, another seed differs; zero at lattice points; about -1..1.
        CataclysmNoise a = new CataclysmNoise(7), b = new CataclysmNoise(7), c = new CataclysmNoise(8);
        boolean differs = false;
        for (int i = 0; i < 400; i++) {
            // The steps 0.37 and 0.53 place most samples inside cells rather than on the lattice.
            double x = i * 0.37 - 70, z = i * 0.53 + 11;
            assertEquals(a.noise(x, z), b.noise(x, z));
            differs |= a.noise(x, z) != c.noise(x, z);
            // The 0.0001 slack allows for rounding above the sqrt(2)-scaled peak.
            assertTrue(Math.abs(a.noise(x, z)) <= 1.0001, x + "," + z);
            // Integer arguments land on lattice points, where each corner offset is zero or
            // orthogonal, so the result must vanish to within 1e-12.
            assertEquals(0.0, a.noise(i - 200, 3 - i), 1e-12);
        }
        assertTrue(differs);
        // lookAngles: yaw 0 faces +Z, 90 faces -X, positive pitch looks down, {0,0} when coinciding.
        Vec3 o = new Vec3(1, 2, 3);
        assertArrayEquals(new float[] {0, 0}, CinematicCamera.lookAngles(o, o));
        assertArrayEquals(new float[] {0, 0}, CinematicCamera.lookAngles(o, o.add(0, 0, 5)), 1e-4f);
        // Here dx = -5 and dz = 0, so atan2(5, 0) gives a yaw of 90.
        assertArrayEquals(new float[] {90, 0}, CinematicCamera.lookAngles(o, o.add(-5, 0, 0)), 1e-4f);
        assertArrayEquals(new float[] {-90, 0}, CinematicCamera.lookAngles(o, o.add(5, 0, 0)), 1e-4f);
        // With dy = -5 and a flat distance of 5, the pitch is -atan2(-5, 5) = 45, a positive value
        // that looks down.
        assertEquals(45f, CinematicCamera.lookAngles(o, o.add(0, -5, 5))[1], 1e-4f);
        // Straight up gives flat = 0, so the pitch is -atan2(5, 0) = -90.
        assertEquals(-90f, CinematicCamera.lookAngles(o, o.add(0, 5, 0))[1], 1e-4f);
        // Easing: every curve clamps out-of-range input to its ends.
        assertEquals(0f, Easing.range(-3, 2, 4));
        // (3 - 2) / (4 - 2) = 0.5.
        assertEquals(0.5f, Easing.range(3, 2, 4));
        assertEquals(1f, Easing.range(9, 2, 4));
        // Inputs far below 0 must clamp to exactly 0 in every curve, not merely come close.
        for (float t : new float[] {-1e6f, -2f, -0.1f}) {
            assertEquals(0f, Easing.smooth(t));
            assertEquals(0f, Easing.smoother(t));
            assertEquals(0f, Easing.inCubic(t));
            assertEquals(0f, Easing.outCubic(t));
            assertEquals(0f, Easing.inOutExpo(t));
        }
        for (float t : new float[] {1.1f, 5f, 1e6f}) {
            assertEquals(1f, Easing.smooth(t));
            assertEquals(1f, Easing.smoother(t));
            assertEquals(1f, Easing.inCubic(t));
            assertEquals(1f, Easing.outCubic(t));
            assertEquals(1f, Easing.inOutExpo(t));
        }
        assertEquals(0.5f, Easing.smooth(0.5f), 1e-6f);
        // inCubic(0.5) = 0.125 and outCubic(0.5) = 1 - 0.125 = 0.875, so the two curves must
        // differ at the midpoint.
        assertNotEquals(Easing.inCubic(0.5f), Easing.outCubic(0.5f));
    }
}
