/*
 * Defines the server gameplay settings as one NeoForge config spec, grouped into sections for
 * usage, undo, scale, destruction, performance, debris, entities, sky, black hole and protection,
 * all built in the static initializer. Each public field is a handle read through get(), so a read
 * returns the value loaded at that moment. The three static helpers turn a body's base radius and
 * Blast Class into final radii: classMultiplier picks the per-class factor, and scaledCrater and
 * scaledShockwave multiply it with a global multiplier and clamp the product between a fixed floor
 * and the configured cap.
 */
package com.brilalio.config;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Gameplay, destruction and performance config.
 * Base radii come from each body's Blast Class and these multipliers scale them.
 */
public final class CelestialConfig {

    /**
     * Built only after every section has been pushed and popped, so it holds all the handles
     * declared below.
     */
    public static final ModConfigSpec SPEC;

    // ------------------------------------------------------- usage / undo
    public static final ModConfigSpec.IntValue COOLDOWN_SECONDS;
    public static final ModConfigSpec.IntValue RAYCAST_RANGE;
    public static final ModConfigSpec.BooleanValue OP_ONLY;
    public static final ModConfigSpec.BooleanValue CINEMATIC_ONLY;
    public static final ModConfigSpec.BooleanValue WARN_BEFORE_FIRST_BLAST;
    public static final ModConfigSpec.IntValue TARGETING_TICKS;
    public static final ModConfigSpec.IntValue IMPACT_DELAY_TICKS;
    /**
     * Stored under the key limitRangeToViewDistance, not the field name; existing config files are
     * matched by that key.
     */
    public static final ModConfigSpec.BooleanValue LIMIT_RANGE_TO_VIEW;
    public static final ModConfigSpec.IntValue UNDO_MAX_CHUNKS;
    public static final ModConfigSpec.IntValue UNDO_HISTORY;
    public static final ModConfigSpec.BooleanValue INBOUND_WARNING;

    // -------------------------------------------------------------- scale
    public static final ModConfigSpec.IntValue MAX_CRATER_RADIUS;
    public static final ModConfigSpec.IntValue MAX_SHOCKWAVE_RADIUS;
    public static final ModConfigSpec.DoubleValue CRATER_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue SHOCKWAVE_MULTIPLIER;
    public static final ModConfigSpec.ConfigValue<List<? extends Double>> BLAST_CLASS_MULTIPLIERS;

    // -------------------------------------------------------- destruction
    public static final ModConfigSpec.BooleanValue BLOCK_DESTRUCTION;
    public static final ModConfigSpec.BooleanValue BREAK_THE_VOID;
    public static final ModConfigSpec.BooleanValue WORLD_FRACTURE;
    public static final ModConfigSpec.BooleanValue STRUCTURAL_COLLAPSE;
    /**
     * Stored under the key applyPendingOnChunkLoad in the config file.
     */
    public static final ModConfigSpec.BooleanValue APPLY_PENDING_ON_LOAD;
    public static final ModConfigSpec.IntValue SCORCH_RADIUS_PERCENT;

    // -------------------------------------------------------- performance
    public static final ModConfigSpec.IntValue SHOCKWAVE_SPEED;
    public static final ModConfigSpec.IntValue MAX_MILLIS_PER_TICK;
    public static final ModConfigSpec.IntValue SECTIONS_PER_TICK;
    public static final ModConfigSpec.IntValue CHUNK_RESENDS_PER_TICK;
    public static final ModConfigSpec.IntValue COLLAPSE_CHECKS_PER_TICK;
    public static final ModConfigSpec.IntValue COLLAPSE_MAX_BLOCKS;
    public static final ModConfigSpec.IntValue MIN_TPS;

    // ------------------------------------------------------------ debris
    public static final ModConfigSpec.DoubleValue DEBRIS_AMOUNT;
    public static final ModConfigSpec.IntValue DEBRIS_SAMPLES_PER_CHUNK;
    public static final ModConfigSpec.DoubleValue RUBBLE_CHANCE;
    public static final ModConfigSpec.IntValue MAX_RUBBLE_PER_TICK;
    public static final ModConfigSpec.IntValue REAL_METEORS;

    // -------------------------------------------------------- entities
    public static final ModConfigSpec.BooleanValue DAMAGE_ENTITIES;
    public static final ModConfigSpec.BooleanValue BYPASS_ARMOR_AND_TOTEMS;
    public static final ModConfigSpec.BooleanValue AFFECT_CREATIVE;
    public static final ModConfigSpec.DoubleValue SHOCKWAVE_DAMAGE;
    public static final ModConfigSpec.DoubleValue KNOCKBACK_STRENGTH;

    // ------------------------------------------------------------- sky
    public static final ModConfigSpec.IntValue RED_SKY_MINUTES;
    public static final ModConfigSpec.IntValue NUCLEAR_WINTER_MINUTES;
    public static final ModConfigSpec.IntValue GAS_STORM_MINUTES;

    // ------------------------------------------------------- black hole
    public static final ModConfigSpec.IntValue BLACK_HOLE_PULL_SECONDS;
    public static final ModConfigSpec.IntValue BLACK_HOLE_PULL_RADIUS;
    public static final ModConfigSpec.IntValue BLACK_HOLE_BLOCKS_PER_TICK;
    public static final ModConfigSpec.IntValue BLACK_HOLE_FINAL_CRATER;
    public static final ModConfigSpec.IntValue BLACK_HOLE_FINAL_SHOCKWAVE;

    // ---------------------------------------------------- protection/ux
    public static final ModConfigSpec.IntValue PROTECT_SPAWN_RADIUS;
    /**
     * Each entry is a free-form string; only the String type is checked by this spec, so the
     * dimension;x1;z1;x2;z2 layout is not validated here.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> PROTECTED_ZONES;
    public static final ModConfigSpec.BooleanValue OP_PROGRESS_MESSAGES;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // A comment given before push() describes the section itself rather than a single value.
        b.comment("Who can use the Celestial Gauntlet and how it fires").push("usage");
        COOLDOWN_SECONDS = b.comment("Cooldown between throws, in seconds")
                .defineInRange("cooldownSeconds", 60, 0, 86400);
        RAYCAST_RANGE = b.comment("Max targeting distance in blocks")
                .defineInRange("raycastRange", 512, 16, 4096);
        OP_ONLY = b.comment("Only operators (permission level 2+) may fire").define("opOnly", false);
        CINEMATIC_ONLY = b.comment("Cinematic only: every visual and sound plays, but no blocks or entities are harmed")
                .define("cinematicOnly", false);
        WARN_BEFORE_FIRST_BLAST = b.comment("Show a one-time backup warning before the first world-breaking blast in each world")
                .define("warnBeforeFirstBlast", true);
        TARGETING_TICKS = b.comment("Ticks the red targeting circle pulses before launch")
                .defineInRange("targetingTicks", 20, 0, 200);
        // The default of 260 ticks is 13 seconds at 20 ticks per second.
        IMPACT_DELAY_TICKS = b.comment("Ticks from launch to impact (matches the ~13 s cinematic)")
                .defineInRange("impactDelayTicks", 260, 20, 2000);
        LIMIT_RANGE_TO_VIEW = b.comment("Keep targets inside the shooter's view distance so the impact is seen hitting loaded ground")
                .define("limitRangeToViewDistance", true);
        INBOUND_WARNING = b.comment("Warn every player inside the blast zone with an on-screen countdown and siren")
                .define("inboundWarning", true);
        b.pop();

        b.comment("Undo / rollback of throws (op command /cataclysm undo)").push("undo");
        UNDO_MAX_CHUNKS = b.comment("Max chunks snapshotted per throw for undo (each ~10-60 KB on disk); 0 disables undo")
                .defineInRange("undoMaxChunks", 3000, 0, 100000);
        UNDO_HISTORY = b.comment("How many recent throws can be undone (older snapshots are deleted)")
                .defineInRange("undoHistory", 5, 0, 100);
        b.pop();

        b.comment("Blast size. Base radii come from each body's Blast Class; multipliers and caps apply on top").push("scale");
        MAX_CRATER_RADIUS = b.comment("Hard cap on crater radius (blocks)").defineInRange("maxCraterRadius", 3000, 4, 30000);
        MAX_SHOCKWAVE_RADIUS = b.comment("Hard cap on shockwave reach (blocks)").defineInRange("maxShockwaveRadius", 12000, 8, 100000);
        CRATER_MULTIPLIER = b.comment("Global crater radius multiplier").defineInRange("craterMultiplier", 1.0, 0.01, 10.0);
        SHOCKWAVE_MULTIPLIER = b.comment("Global shockwave radius multiplier").defineInRange("shockwaveMultiplier", 1.0, 0.01, 10.0);
        // One default per Blast Class I..X, all 1.0, so out of the box every class keeps its base
        // radii.
        List<Double> defaults = new ArrayList<>();
        for (int i = 0; i < 10; i++) defaults.add(1.0);
        BLAST_CLASS_MULTIPLIERS = b.comment("Per Blast Class (I..X) size multipliers, 10 entries")
                .defineList("blastClassMultipliers", defaults,
                        () -> 1.0,
                        o -> o instanceof Double d && d > 0 && d <= 10);
        b.pop();

        b.comment("Terrain destruction").push("destruction");
        BLOCK_DESTRUCTION = b.comment("Master switch for terrain destruction").define("blockDestruction", true);
        BREAK_THE_VOID = b.comment("Craters punch through bedrock into the void").define("breakTheVoid", false);
        WORLD_FRACTURE = b.comment("Class VIII+ impacts split the world with giant glowing lava cracks").define("worldFracture", true);
        STRUCTURAL_COLLAPSE = b.comment("Unsupported builds, overhangs and cut mountains collapse after the blast")
                .define("structuralCollapse", true);
        APPLY_PENDING_ON_LOAD = b.comment("Apply impact damage to chunks that were unloaded at impact time when they load later")
                .define("applyPendingOnChunkLoad", true);
        SCORCH_RADIUS_PERCENT = b.comment("How far (percent of shockwave reach) the scorch layer edits terrain; "
                        + "the shockwave itself still reaches 100%")
                .defineInRange("scorchRadiusPercent", 100, 0, 100);
        b.pop();

        b.comment("Time slicing. Destruction is spread over many ticks so the server keeps running").push("performance");
        SHOCKWAVE_SPEED = b.comment("Destruction wave speed in blocks per tick (wave spreads outward from the center)")
                .defineInRange("shockwaveSpeed", 48, 1, 1000);
        MAX_MILLIS_PER_TICK = b.comment("Max milliseconds of destruction work per server tick")
                .defineInRange("maxMillisPerTick", 20, 1, 45);
        SECTIONS_PER_TICK = b.comment("Max 16x16x16 chunk sections edited per tick")
                .defineInRange("sectionsPerTick", 512, 1, 100000);
        CHUNK_RESENDS_PER_TICK = b.comment("Max edited chunks re-sent to clients per tick")
                .defineInRange("chunkResendsPerTick", 24, 1, 1000);
        COLLAPSE_CHECKS_PER_TICK = b.comment("Max structural support checks per tick")
                .defineInRange("collapseChecksPerTick", 8, 0, 1000);
        COLLAPSE_MAX_BLOCKS = b.comment("Largest unsupported structure that may collapse (bigger ones count as grounded)")
                .defineInRange("collapseMaxBlocks", 6000, 16, 200000);
        MIN_TPS = b.comment("If the server drops below this TPS, destruction work per tick is throttled")
                .defineInRange("minTps", 15, 1, 20);
        b.pop();

        b.comment("Debris").push("debris");
        DEBRIS_AMOUNT = b.comment("Debris amount multiplier (visual fragments sent to clients)")
                .defineInRange("debrisAmount", 1.0, 0.0, 10.0);
        DEBRIS_SAMPLES_PER_CHUNK = b.comment("Broken-block samples per chunk sent to clients for fragment spawning")
                .defineInRange("debrisSamplesPerChunk", 24, 0, 512);
        RUBBLE_CHANCE = b.comment("Fraction of thrown debris that lands as real blocks")
                .defineInRange("rubbleChance", 0.03, 0.0, 1.0);
        MAX_RUBBLE_PER_TICK = b.comment("Max real rubble blocks placed per tick")
                .defineInRange("maxRubblePerTick", 64, 0, 10000);
        REAL_METEORS = b.comment("Server-simulated flaming meteor chunks that make their own small craters "
                        + "(clients also draw thousands of purely visual ones)")
                .defineInRange("realMeteors", 120, 0, 5000);
        b.pop();

        b.comment("Entities").push("entities");
        DAMAGE_ENTITIES = b.comment("Kill/damage entities").define("damageEntities", true);
        BYPASS_ARMOR_AND_TOTEMS = b.comment("Inside the crater, death bypasses armor, resistance and totems")
                .define("bypassArmorAndTotems", true);
        // Stored under the key affectCreativePlayers in the config file.
        AFFECT_CREATIVE = b.comment("Also kill creative-mode players inside the crater").define("affectCreativePlayers", false);
        SHOCKWAVE_DAMAGE = b.comment("Max shockwave damage (at the crater rim; falls off with distance)")
                .defineInRange("shockwaveDamage", 80.0, 0.0, 10000.0);
        KNOCKBACK_STRENGTH = b.comment("Shockwave launch velocity at the crater rim (blocks/tick)")
                .defineInRange("knockbackStrength", 7.0, 0.0, 50.0);
        b.pop();

        b.comment("Sky and atmosphere").push("sky");
        RED_SKY_MINUTES = b.comment("Minutes the sky stays red/orange").defineInRange("redSkyMinutes", 5, 0, 600);
        NUCLEAR_WINTER_MINUTES = b.comment("Minutes of nuclear winter (ash, dimmed sun)").defineInRange("nuclearWinterMinutes", 10, 0, 6000);
        GAS_STORM_MINUTES = b.comment("Minutes gas-giant storms swirl over the crater").defineInRange("gasStormMinutes", 10, 0, 6000);
        b.pop();

        b.comment("Black hole").push("black_hole");
        // Defined without a comment, so the generated file carries no description for pullSeconds.
        BLACK_HOLE_PULL_SECONDS = b.defineInRange("pullSeconds", 15, 1, 120);
        BLACK_HOLE_PULL_RADIUS = b.comment("Radius blocks and entities are pulled from").defineInRange("pullRadius", 700, 16, 10000);
        BLACK_HOLE_BLOCKS_PER_TICK = b.comment("Blocks ripped into the accretion disk per tick")
                .defineInRange("blocksPerTick", 60, 0, 5000);
        BLACK_HOLE_FINAL_CRATER = b.comment("Crater radius of the final implosion")
                .defineInRange("finalCraterRadius", 3500, 8, 30000);
        BLACK_HOLE_FINAL_SHOCKWAVE = b.comment("Shockwave reach of the final implosion")
                .defineInRange("finalShockwaveRadius", 12000, 8, 100000);
        b.pop();

        b.comment("Protection and messages").push("protection");
        PROTECT_SPAWN_RADIUS = b.comment("Blocks around world spawn that are never destroyed (0 = off)")
                .defineInRange("protectSpawnRadius", 0, 0, 100000);
        PROTECTED_ZONES = b.comment("Protected rectangles: \"dimension;x1;z1;x2;z2\", "
                        + "e.g. \"minecraft:overworld;-100;-100;100;100\". "
                        + "Claim mods can also cancel CataclysmProtectionEvent.")
                .defineListAllowEmpty("protectedZones", List.of(),
                        () -> "minecraft:overworld;0;0;0;0",
                        o -> o instanceof String);
        OP_PROGRESS_MESSAGES = b.comment("Operators see \"Applying impact damage: NN%\" progress").define("opProgressMessages", true);
        b.pop();

        SPEC = b.build();
    }

    /** Configured multiplier for a class (class clamped to I..X); 1.0 if the list has no entry. */
    public static double classMultiplier(int blastClass) {
        List<? extends Double> list = BLAST_CLASS_MULTIPLIERS.get();
        // Clamps the class to 1..10 before converting to a zero-based index: class 0 or below maps
        // to index 0, and class 15 maps to index 9.
        int idx = Math.max(1, Math.min(10, blastClass)) - 1;
        // A list shorter than ten entries falls back to 1.0: with three entries, class V (index 4)
        // gets 1.0.
        return idx < list.size() ? list.get(idx) : 1.0;
    }

    public static int scaledCrater(int base, int blastClass) {
        // Multiplies the base by the global and per-class factors: base 200 with craterMultiplier
        // 1.5 and class factor 2.0 gives 600.
        double r = base * CRATER_MULTIPLIER.get() * classMultiplier(blastClass);
        // Caps first, then floors at 4, then truncates: 600 stays 600, 7500 drops to the default
        // cap 3000, 2.7 rises to 4, and 12.9 becomes 12. Because the cap itself can't go below 4,
        // the result always lies between 4 and the cap.
        return (int) Math.max(4, Math.min(MAX_CRATER_RADIUS.get(), r));
    }

    public static int scaledShockwave(int base, int blastClass) {
        // The same per-class factor scales both crater and shockwave, so a class entry can't grow
        // one without the other; only the global multipliers differ.
        double r = base * SHOCKWAVE_MULTIPLIER.get() * classMultiplier(blastClass);
        // The floor is 8 rather than 4, matching the lowest allowed shockwave cap, so the result
        // always lies between 8 and the cap; base 5 with all factors at 1.0 returns 8.
        return (int) Math.max(8, Math.min(MAX_SHOCKWAVE_RADIUS.get(), r));
    }

    /**
     * Private so the class only serves as a holder of static settings and helpers.
     */
    private CelestialConfig() {}
}
