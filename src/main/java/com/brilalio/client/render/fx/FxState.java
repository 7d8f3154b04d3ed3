package com.brilalio.client.render.fx;

import com.brilalio.config.CelestialClientConfig;

import net.minecraft.Util;

import org.joml.Vector3f;

/**
 * Shared client-side state the camera and the post-processing chain read:
 * screen shake (trauma), flash, Impact Frames, the lensing disc, the light
 * sphere, speed lines, CA, vignette, tint.
 */
public final class FxState {
    // ---- Trauma (screen shake); decays each tick, the shake intensity is trauma² ----
    private static float trauma;
    /**
     * Overwritten by every shake call, so the most recent shake sets the decay for all accumulated
     * trauma.
     */
    private static float traumaDecay = 0.985F;

    // ---- Flash ----
    private static float flash;

    // ---- Impact Frames of a hit-stop: a short sequence of masks ----
    private static long impactFramesStart = -1;
    private static boolean impactFramesBig;
    private static final int[][] SEQUENCE_BIG = {
            {1, 0, 0, 1}, {0, 1, 0, 1}, {0, 0, 1, 1}, {1, 1, 0, 0}};
    private static final int[][] SEQUENCE_SMALL = {
            {1, 0, 0, 1}, {0, 1, 0, 0}};
    private static final long FRAME_MS = 55;
    private static final long HIT_STOP_MS = 160;

    // ---- Lensing disc ----
    public static float lensX = 0.5F, lensY = 0.5F;
    public static float lensRadius;      // screen units; 0 = no lensing
    public static float lensStrength;

    // ---- Light sphere ----
    public static final Vector3f lightPos = new Vector3f();
    public static final Vector3f lightColor = new Vector3f();
    public static float lightRadius;

    // ---- Screen-edge speed lines ----
    public static float speedLines;

    // ---- Chromatic aberration ----
    public static float chromAb;

    // ---- Vignette ----
    public static float vignette;

    // ---- Grade tint ----
    /** RGBA tint; alpha 0 = off */
    public static final float[] tint = {1, 1, 1, 0};

    private FxState() {}

    public static void tick() {
        trauma *= traumaDecay;
        // Snaps small values to zero so anyActive and the shake can fully switch off.
        if (trauma < 0.002F) trauma = 0;
        flash *= 0.90F;
        if (flash < 0.003F) flash = 0;
    }

    /** Adds shake trauma, capped at 2.5; lasting shakes decay slower. */
    public static void shake(float amount, boolean lasting) {
        trauma = Math.min(2.5F, trauma + amount);
        // Per tick, 0.988 keeps about 30% after 100 ticks; 0.94 drops below 1% after 75.
        traumaDecay = lasting ? 0.988F : 0.94F;
    }

    /** The current yaw/pitch/roll shake offsets from layered sine waves. */
    public static float[] shakeOffsets(double seconds) {
        // Squaring makes small trauma barely visible; trauma 0.5 gives a quarter of the strength
        // at 1.0.
        float t = trauma * trauma * CelestialClientConfig.CAMERA_SHAKE.get().floatValue();
        if (t <= 0) return new float[3];
        // Two incommensurate frequencies per axis keep the motion from looking periodic.
        float yaw = (float) (Math.sin(seconds * 37.1) * 0.6 + Math.sin(seconds * 71.3 + 1.7) * 0.4) * 4F * t;
        float pitch = (float) (Math.sin(seconds * 43.7 + 0.5) * 0.6 + Math.sin(seconds * 89.9 + 2.3) * 0.4) * 4F * t;
        float roll = (float) Math.sin(seconds * 29.3 + 3.1) * 3F * t;
        return new float[]{yaw, pitch, roll};
    }

    public static float trauma() {
        return trauma;
    }

    public static void flash(float amount) {
        // Takes the max rather than the sum, so overlapping flashes never stack past the strongest
        // one.
        flash = Math.max(flash, amount * CelestialClientConfig.FLASH_INTENSITY.get().floatValue());
    }

    public static float flashAmount() {
        return flash;
    }

    // ---- Ripple ----
    private static long rippleStart = -1;
    private static float rippleStrength;

    public static void ripple(float strength) {
        rippleStart = Util.getMillis();
        rippleStrength = strength;
    }

    public static float rippleAmount() {
        if (rippleStart < 0) return 0;
        float age = (Util.getMillis() - rippleStart) / 1000F;
        // The ripple fades linearly over 1.6 seconds of wall time and then clears itself when
        // read.
        if (age > 1.6F) { rippleStart = -1; return 0; }
        return rippleStrength * (1.0F - age / 1.6F);
    }

    public static float rippleTime() {
        return rippleStart < 0 ? 0 : (Util.getMillis() - rippleStart) / 1000F;
    }

    /**
     * Starts the Impact Frames of a hit-stop; falls back to a flash when
     * impact frames are disabled in the config.
     */
    public static void impactFrames(boolean big) {
        if (!CelestialClientConfig.IMPACT_FRAMES.get()) {
            flash(big ? 0.8F : 0.4F);
            return;
        }
        impactFramesStart = Util.getMillis();
        impactFramesBig = big;
    }

    /** The current mask, or null when the frames have finished. */
    public static int[] currentImpactFrame() {
        if (impactFramesStart < 0) return null;
        int[][] seq = impactFramesBig ? SEQUENCE_BIG : SEQUENCE_SMALL;
        long age = Util.getMillis() - impactFramesStart;
        // Frames use wall-clock milliseconds, so the sequence keeps running even while game ticks
        // are held by the hit-stop.
        int idx = (int) (age / FRAME_MS);
        if (idx >= seq.length) {
            // Finishing is detected only on read; anyActive stays true until this runs.
            impactFramesStart = -1;
            return null;
        }
        return seq[idx];
    }

    /** True within the hit-stop window at the start of the impact frames. */
    public static boolean hitStop() {
        return impactFramesStart >= 0
                && Util.getMillis() - impactFramesStart < HIT_STOP_MS;
    }

    /** Whether any post-processing input is active. */
    public static boolean anyActive() {
        return flash > 0 || impactFramesStart >= 0 || rippleStart >= 0 || lensStrength > 0
                || lightRadius > 0 || speedLines > 0 || chromAb > 0 || vignette > 0
                || tint[3] > 0;
    }

    /**
     * These inputs are rewritten each frame by the renderers that own them, such as the black hole
     * lens.
     */
    public static void resetFrameInputs() {
        lensStrength = 0;
        lensRadius = 0;
        lightRadius = 0;
        speedLines = 0;
        chromAb = 0;
        vignette = 0;
        tint[3] = 0;
    }

    public static void clear() {
        trauma = 0;
        flash = 0;
        impactFramesStart = -1;
        // Also clears the ripple, which resetFrameInputs leaves alone.
        rippleStart = -1;
        resetFrameInputs();
    }
}
