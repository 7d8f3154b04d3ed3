/*
 * Declares the client's visual settings as one NeoForge config spec, built once in the static
 * initializer under two sections, visuals and hand. Each public field is a handle whose get()
 * returns the value currently loaded, so callers read it fresh instead of keeping copies. SPEC is
 * the object to register, and the two helper methods derive values from the handles on every call
 * rather than caching them.
 */
package com.brilalio.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Client visual config. */
public final class CelestialClientConfig {

    /**
     * Assigned last in the static block, after every define, so the spec covers all the handle
     * fields declared below.
     */
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue LOW_END_MODE;
    public static final ModConfigSpec.BooleanValue CINEMATIC_ENABLED;
    public static final ModConfigSpec.BooleanValue POST_PROCESSING;
    public static final ModConfigSpec.BooleanValue IMPACT_FRAMES;

    public static final ModConfigSpec.DoubleValue FLASH_INTENSITY;
    public static final ModConfigSpec.DoubleValue CAMERA_SHAKE;
    public static final ModConfigSpec.DoubleValue PARTICLE_MULTIPLIER;
    public static final ModConfigSpec.IntValue MAX_DEBRIS_PARTICLES;
    public static final ModConfigSpec.IntValue VISUAL_METEORS;
    public static final ModConfigSpec.IntValue DUST_PUFFS;
    public static final ModConfigSpec.BooleanValue DAMAGE_OVERLAYS;
    public static final ModConfigSpec.IntValue DAMAGE_OVERLAY_DISTANCE;
    public static final ModConfigSpec.ConfigValue<String> HAND_MODEL_OVERRIDE;
    public static final ModConfigSpec.DoubleValue HAND_SCALE;

    static {
        // Each comment() call attaches its text to the next define, and push/pop nest the keys, so
        // lowEndMode is stored as visuals.lowEndMode and handScale as hand.handScale.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.push("visuals");
        LOW_END_MODE = b.comment("Low-end fallback: fewer particles, simpler shaders, plain flash instead of distortion")
                .define("lowEndMode", false);
        CINEMATIC_ENABLED = b.comment("Play the throw cinematic (if false the strike still happens, you just keep your view)")
                .define("cinematicEnabled", true);
        POST_PROCESSING = b.comment("Screen-space effects: impact frames, distortion, lensing, dynamic light")
                .define("postProcessing", true);
        IMPACT_FRAMES = b.comment("Anime-style impact frames on release and on ground contact")
                .define("impactFrames", true);
        FLASH_INTENSITY = b.comment("White flash strength (0 disables the flash)")
                .defineInRange("flashIntensity", 1.0, 0.0, 1.0);
        CAMERA_SHAKE = b.comment("Camera shake multiplier").defineInRange("cameraShake", 1.0, 0.0, 3.0);
        PARTICLE_MULTIPLIER = b.comment("Global particle multiplier").defineInRange("particleMultiplier", 1.0, 0.0, 4.0);
        MAX_DEBRIS_PARTICLES = b.comment("Max live debris fragments").defineInRange("maxDebrisParticles", 6000, 0, 50000);
        VISUAL_METEORS = b.comment("Purely visual flaming meteor chunks per impact").defineInRange("visualMeteors", 2000, 0, 20000);
        DUST_PUFFS = b.comment("Billowing dust/smoke puffs per impact").defineInRange("dustPuffs", 420, 0, 5000);
        DAMAGE_OVERLAYS = b.comment("Show crack overlays on damaged blocks").define("damageOverlays", true);
        DAMAGE_OVERLAY_DISTANCE = b.comment("Max distance to draw crack overlays")
                .defineInRange("damageOverlayDistance", 48, 4, 256);
        b.pop();

        b.push("hand");
        HAND_MODEL_OVERRIDE = b.comment("Optional absolute path (or path relative to the game dir) of a .glb hand that "
                        + "replaces the built-in placeholder. Leave empty to use config/brilalio/celestial_hand.glb if present, "
                        + "else the bundled placeholder.")
                .define("handModelOverride", "");
        HAND_SCALE = b.comment("Extra scale applied to the hand in the cinematic")
                .defineInRange("handScale", 1.0, 0.05, 20.0);
        b.pop();

        SPEC = b.build();
    }

    /**
     * Reads the handle on each call, so a changed setting is seen on the next call.
     */
    public static boolean lowEnd() { return LOW_END_MODE.get(); }

    /** Particle multiplier adjusted for low-end mode. */
    public static float particles() {
        // The configured multiplier is cut to a quarter in low-end mode: 2.0 with low-end on gives
        // 2.0 * 0.25 = 0.5, so the result spans 0..4 normally and 0..1 in low-end mode.
        return (float) (PARTICLE_MULTIPLIER.get() * (lowEnd() ? 0.25 : 1.0));
    }

    /**
     * Private so the class is used only through its static fields and helpers.
     */
    private CelestialClientConfig() {}
}
