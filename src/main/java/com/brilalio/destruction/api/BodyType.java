package com.brilalio.destruction.api;

/** Celestial body archetypes. */
public enum BodyType {
    ROCKY,
    ICY,
    MARTIAN,
    EARTHLIKE,
    OCEAN_WORLD,
    LAVA_WORLD,
    GAS_GIANT,
    ICE_GIANT,
    STAR,
    WHITE_DWARF,
    NEUTRON_STAR,
    BLACK_HOLE,
    METEOR;

    /**
     * Only STAR, WHITE_DWARF and NEUTRON_STAR count; BLACK_HOLE is not stellar here.
     */
    public boolean isStellar() {
        return this == STAR || this == WHITE_DWARF || this == NEUTRON_STAR;
    }

    public boolean isGaseous() {
        return this == GAS_GIANT || this == ICE_GIANT;
    }

    /** Craters on these bodies fill with lava. */
    public boolean fillsWithLava() {
        return this == STAR || this == WHITE_DWARF || this == LAVA_WORLD;
    }

    /** Falls back to ROCKY for out-of-range ordinals. */
    public static BodyType byOrdinal(int i) {
        BodyType[] v = values();
        return i >= 0 && i < v.length ? v[i] : ROCKY;
    }
}
