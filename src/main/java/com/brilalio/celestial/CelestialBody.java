/*
 * Catalogue of every body as a fixed enum constant, and each entry holds its tab, destruction
 * type, blast class, base crater and shockwave radii, real-world display text, colours and render
 * flags. Identity comes from the constant name. id() lowercases it, and that id builds the
 * translation keys and the texture path, while byId maps it back. Final crater and shockwave sizes
 * are not stored. Each call computes them from the base radius and blast class through
 * CelestialConfig. inCategory and numeral serve listing and display.
 */
package com.brilalio.celestial;

import static com.brilalio.celestial.BodyCategory.DEEP_SPACE;
import static com.brilalio.celestial.BodyCategory.SOLAR_SYSTEM;
import static com.brilalio.celestial.BodyCategory.STARS;

import com.brilalio.BrilaLio;
import com.brilalio.config.CelestialConfig;
import com.brilalio.destruction.api.BodyType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Every celestial body the mod knows about. Each entry carries both the fiction
 * ("blast class") and the reality (its real size and temperature).
 */
public enum CelestialBody {

    // ── Earth's solar system ─────────────────────────────────────────────────
    MERCURY(SOLAR_SYSTEM, BodyType.ROCKY, 3, 250, 900,
            "4,879 km",
            "-173 to 427 \u00B0C", 0x9A9590, 0xC8C0B8, 0.38F),
    VENUS(SOLAR_SYSTEM, BodyType.LAVA_WORLD, 4, 420, 1_600,
            "12,104 km", "464 \u00B0C", 0xE8C987, 0xFFE2A0, 0.95F),
    EARTH(SOLAR_SYSTEM, BodyType.EARTHLIKE, 4, 400, 1_500,
            "12,742 km", "15 \u00B0C avg", 0x3B6FD0, 0x8FC2FF, 1.0F),
    MOON(SOLAR_SYSTEM, BodyType.ROCKY, 2, 150, 500,
            "3,474 km", "-173 to 127 \u00B0C", 0xB8B8B8, 0xE0E0E0, 0.27F),
    MARS(SOLAR_SYSTEM, BodyType.MARTIAN, 4, 400, 1_500,
            "6,779 km", "-63 \u00B0C avg", 0xC1440E, 0xFF8A55, 0.53F),
    JUPITER(SOLAR_SYSTEM, BodyType.GAS_GIANT, 6, 800, 3_000,
            "139,820 km", "-108 \u00B0C (cloud tops)", 0xD8A878, 0xFFD7A8, 2.6F),
    /**
     * Saturn uses the twelve-argument form to set hasRings true while staying non-emissive.
     */
    SATURN(SOLAR_SYSTEM, BodyType.GAS_GIANT, 6, 800, 3_000,
            "116,460 km", "-139 \u00B0C (cloud tops)", 0xE3CF9A, 0xFFF0C0, 2.3F, true, false),
    URANUS(SOLAR_SYSTEM, BodyType.ICE_GIANT, 5, 650, 2_400,
            "50,724 km", "-195 \u00B0C", 0x9FE3E8, 0xD0FFFF, 1.7F),
    NEPTUNE(SOLAR_SYSTEM, BodyType.ICE_GIANT, 5, 650, 2_400,
            "49,244 km", "-201 \u00B0C", 0x3E5FE0, 0x8AA4FF, 1.7F),
    PLUTO(SOLAR_SYSTEM, BodyType.ICY, 2, 150, 500,
            "2,377 km", "-229 \u00B0C", 0xCDB59A, 0xF0E0D0, 0.2F),
    CERES(SOLAR_SYSTEM, BodyType.ROCKY, 1, 60, 220,
            "940 km", "-105 \u00B0C", 0x707070, 0xA0A0A0, 0.12F),
    IO(SOLAR_SYSTEM, BodyType.LAVA_WORLD, 2, 170, 600,
            "3,643 km", "-130 \u00B0C (lava 1,600 \u00B0C)", 0xE8D040, 0xFFB040, 0.29F),
    EUROPA(SOLAR_SYSTEM, BodyType.OCEAN_WORLD, 2, 160, 560,
            "3,122 km", "-160 \u00B0C", 0xD8CCB0, 0xE0F0FF, 0.25F),
    COMET(SOLAR_SYSTEM, BodyType.ICY, 3, 260, 950,
            "~11 km (nucleus)", "-70 \u00B0C", 0x3A3A40, 0xA0E8FF, 0.18F),
    /**
     * The sun is emissive but has no rings, the opposite of Saturn's flags.
     */
    SUN(SOLAR_SYSTEM, BodyType.STAR, 8, 1_500, 5_000,
            "1,392,700 km", "5,500 \u00B0C (surface)", 0xFFC640, 0xFFE9A0, 4.0F, false, true),

    // ── Nearby & notable stars ───────────────────────────────────────────────
    PROXIMA_CENTAURI(STARS, BodyType.STAR, 7, 1_200, 4_000,
            "214,550 km", "2,769 \u00B0C", 0xFF5A2A, 0xFF9060, 1.8F, false, true),
    SIRIUS(STARS, BodyType.STAR, 8, 1_800, 6_000,
            "2,380,000 km", "9,667 \u00B0C", 0xCFE4FF, 0xFFFFFF, 4.3F, false, true),
    VEGA(STARS, BodyType.STAR, 8, 1_800, 6_000,
            "3,290,000 km", "9,329 \u00B0C", 0xDDEBFF, 0xF4F8FF, 4.4F, false, true),
    RIGEL(STARS, BodyType.STAR, 9, 2_600, 9_000,
            "~110,000,000 km", "11,827 \u00B0C", 0xAFCBFF, 0xE0ECFF, 5.5F, false, true),
    BETELGEUSE(STARS, BodyType.STAR, 10, 3_000, 10_000,
            "~1,200,000,000 km", "3,327 \u00B0C", 0xFF6A1E, 0xFFAA60, 6.5F, false, true),
    ANTARES(STARS, BodyType.STAR, 9, 2_500, 8_500,
            "~950,000,000 km", "3,327 \u00B0C", 0xFF3A1A, 0xFF8A55, 6.0F, false, true),
    NEUTRON_STAR(STARS, BodyType.NEUTRON_STAR, 10, 3_000, 10_000,
            "~20 km", "~1,000,000 \u00B0C", 0xBFF4FF, 0xFFFFFF, 0.6F, false, true),
    /**
     * Same type and class as NEUTRON_STAR, but with a larger base shockwave radius (11,000 against
     * 10,000).
     */
    MAGNETAR(STARS, BodyType.NEUTRON_STAR, 10, 3_000, 11_000,
            "~20 km", "~10,000,000 \u00B0C", 0xE0C8FF, 0xF0B0FF, 0.6F, false, true),
    WHITE_DWARF(STARS, BodyType.WHITE_DWARF, 7, 1_100, 3_800,
            "~12,000 km", "~25,000 \u00B0C", 0xF2F6FF, 0xFFFFFF, 0.8F, false, true),

    // ── Exoplanets & deep space ──────────────────────────────────────────────
    KEPLER_22B(DEEP_SPACE, BodyType.OCEAN_WORLD, 5, 550, 2_000,
            "~30,600 km", "~22 \u00B0C (est.)", 0x2A62C8, 0x9CC8FF, 1.4F),
    TRAPPIST_1E(DEEP_SPACE, BodyType.OCEAN_WORLD, 4, 380, 1_400,
            "~11,700 km", "-22 \u00B0C (est.)", 0x6A8FB0, 0xC0D8F0, 0.9F),
    CANCRI_55E(DEEP_SPACE, BodyType.LAVA_WORLD, 5, 600, 2_200,
            "~23,800 km", "~2,400 \u00B0C", 0x5A1E10, 0xFF6020, 1.3F),
    ROGUE_PLANET(DEEP_SPACE, BodyType.ICY, 3, 280, 1_000,
            "~13,000 km", "-240 \u00B0C", 0x1A2236, 0x5A6A90, 1.0F),
    /**
     * The only entry with both flags true: it is drawn with rings and as emissive.
     */
    BLACK_HOLE(DEEP_SPACE, BodyType.BLACK_HOLE, 10, 2_000, 12_000,
            "~30 km (event horizon)", "~0 K (Hawking)", 0x0A0010, 0xFF9A40, 1.2F, true, true);

    public final BodyCategory category;
    public final BodyType type;
    /** Fiction scale, appropriate to the body: I (tiny rock) to X (black hole / neutron star). */
    public final int blastClass;
    /** Base (ungraded) crater geometry — CelestialConfig applies the class scaling. */
    private final int baseCraterRadius;
    /**
     * In every entry this base is larger than the crater base; EARTH, for example, has 400 against
     * 1,500.
     */
    private final int baseShockwaveRadius;

    // ── Real astronomical data ──
    /** Real diameter, as display text. */
    public final String realSize;
    /** Real surface temperature, as display text. */
    public final String realTemperature;

    /**
     * Colours are 0xRRGGBB literals with no alpha byte.
     */
    public final int surfaceColor;
    public final int glowColor;
    /**
     * Relative display size, with EARTH at 1.0 and the largest value, 6.5, on BETELGEUSE.
     */
    public final float visualScale;
    /**
     * True only for SATURN and BLACK_HOLE.
     */
    public final boolean hasRings;
    /**
     * True for every entry in STARS, for SUN, and for BLACK_HOLE; all other entries are false.
     */
    public final boolean emissive;

    /**
     * Short form used by entries without trailing flags; it delegates with hasRings and emissive
     * both false.
     */
    CelestialBody(BodyCategory category, BodyType type, int blastClass,
                  int craterRadius, int shockwaveRadius,
                  String realSize, String realTemperature,
                  int surfaceColor, int glowColor, float visualScale) {
        this(category, type, blastClass, craterRadius, shockwaveRadius,
                realSize, realTemperature, surfaceColor, glowColor, visualScale, false, false);
    }

    /**
     * Stores every value as given. blastClass is not clamped here; only numeral() limits it, and
     * only for display.
     */
    CelestialBody(BodyCategory category, BodyType type, int blastClass,
                  int craterRadius, int shockwaveRadius,
                  String realSize, String realTemperature,
                  int surfaceColor, int glowColor, float visualScale,
                  boolean hasRings, boolean emissive) {
        this.category = category;
        this.type = type;
        this.blastClass = blastClass;
        this.baseCraterRadius = craterRadius;
        this.baseShockwaveRadius = shockwaveRadius;
        this.realSize = realSize;
        this.realTemperature = realTemperature;
        this.surfaceColor = surfaceColor;
        this.glowColor = glowColor;
        this.visualScale = visualScale;
        this.hasRings = hasRings;
        this.emissive = emissive;
    }

    /**
     * Decided mostly by type, but LAVA_WORLD is split per constant. VENUS and CANCRI_55E get true,
     * while IO, the other lava world, gets false. MOON is ROCKY, which falls to the default
     * branch, so it returns false.
     */
    public boolean hasAtmosphere() {
        return switch (type) {
            case EARTHLIKE, OCEAN_WORLD, MARTIAN, GAS_GIANT, ICE_GIANT -> true;
            case LAVA_WORLD -> this == VENUS || this == CANCRI_55E;
            default -> false;
        };
    }

    /** Stable lowercase id, e.g. {@code proxima_centauri}. */
    public String id() {
        // Locale.ROOT keeps the result independent of the machine's default locale, so TRAPPIST_1E
        // always becomes trappist_1e.
        return name().toLowerCase(Locale.ROOT);
    }

    /** Display name, resolved from a translation key. */
    public Component displayName() {
        // Each body needs a lang entry under body.brilalio.<id>, e.g.
        // body.brilalio.moon; renaming a constant changes its id and breaks those keys.
        return Component.translatable("body.brilalio." + id());
    }

    public Component funFact() {
        // Same key as the display name with a .fact suffix, e.g. body.brilalio.sun.fact.
        return Component.translatable("body.brilalio." + id() + ".fact");
    }

    /** Roman-numeral class label, e.g. "IV". */
    public String blastClassNumeral() {
        // Goes through numeral(), so a blast class of 10 yields "X".
        return numeral(blastClass);
    }

    public ResourceLocation texture() {
        // For example, CANCRI_55E maps to brilalio:textures/planets/cancri_55e.png, so each
        // constant needs a PNG with that exact lowercase name.
        return BrilaLio.id("textures/planets/" + id() + ".png");
    }

    /** Ungraded base crater dimensions, blocks (CelestialConfig applies class scaling). */
    public int baseCraterRadius() {
        return baseCraterRadius;
    }

    public int baseShockwaveRadius() {
        return baseShockwaveRadius;
    }

    /** Crater dimensions for THIS class — the graded curve applied to the base. */
    public int craterRadius() {
        // Computed on every call rather than cached, so the result follows whatever
        // CelestialConfig.scaledCrater returns for this base and class at that moment.
        return CelestialConfig.scaledCrater(baseCraterRadius, blastClass);
    }

    public int shockwaveRadius() {
        // Same pattern as craterRadius(), but for the shockwave base through scaledShockwave.
        return CelestialConfig.scaledShockwave(baseShockwaveRadius, blastClass);
    }

    /**
     * Linear scan comparing against id(), so the match is case-sensitive: "sun" gives SUN, but
     * "Sun" finds nothing.
     */
    public static CelestialBody byId(String id) {
        for (CelestialBody body : values()) {
            if (body.id().equals(id)) {
                return body;
            }
        }
        // Unknown or null ids never produce null; they fall back to MOON, since equals(null) is
        // false for every entry.
        return MOON;
    }

    /** All bodies in one category, in declaration order. */
    public static List<CelestialBody> inCategory(BodyCategory category) {
        // Builds a fresh list on each call and returns it read-only. STARS yields 9 bodies, from
        // PROXIMA_CENTAURI to WHITE_DWARF; SOLAR_SYSTEM yields 15 and DEEP_SPACE yields 5.
        List<CelestialBody> result = new ArrayList<>();
        for (CelestialBody body : values()) {
            if (body.category == category) {
                result.add(body);
            }
        }
        return Collections.unmodifiableList(result);
    }

    public static String numeral(int classNumber) {
        // The value is clamped to 1–10 before the switch, so 0 or -3 give "I" and 12 gives "X".
        // After clamping, the default branch can only be reached by 10.
        return switch (Math.max(1, Math.min(10, classNumber))) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            case 6 -> "VI";
            case 7 -> "VII";
            case 8 -> "VIII";
            case 9 -> "IX";
            default -> "X";
        };
    }
}
