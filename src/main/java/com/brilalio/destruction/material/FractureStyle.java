package com.brilalio.destruction.material;

import java.util.Locale;

/**
 * How a material is destroyed.
 */
public enum FractureStyle {
    /** Brittle: glass, amethyst. */
    SHATTER,
    /** Mineral rock. The default. */
    CRUMBLE,
    /** Fibrous: wood, bamboo, stems. */
    SPLINTER,
    /** Ductile: metal, copper, netherite. */
    MELT,
    /** Soft: sand, gravel, dirt, snow, mud. */
    DUST,
    /** Organic: leaves, wool, moss, anything lava ignites. */
    FLAKE;

    /**
     * Case-insensitive lookup; any name that is not a constant yields the fallback. A null name
     * throws NullPointerException, which is not caught.
     */
    public static FractureStyle byName(final String name, final FractureStyle fallback) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /**
     * Out-of-range ordinals, including negatives, map to CRUMBLE rather than throwing.
     */
    public static FractureStyle byOrdinal(final int i) {
        final FractureStyle[] v = values();
        return i >= 0 && i < v.length ? v[i] : CRUMBLE;
    }
}
