package com.brilalio.destruction.material;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** The physical properties of one block. Immutable; resolved once and cached. */
public record MaterialProperties(
        float hardness,
        /** Vanilla-style blast resistance. */
        float blastResistance,
        float meltingPoint,
        FractureStyle style,
        /** Packed ARGB debris tint. */
        int debrisColor,
        /** Candidate melt results; may be empty. */
        List<BlockState> meltsInto,
        boolean sparks,
        boolean flammable,
        boolean unbreakable,
        @Nullable ResourceLocation sound
) {
    /**
     * Returned for every air state without touching the cache; it never melts and breaks at any
     * positive intensity.
     */
    public static final MaterialProperties AIR =
            new MaterialProperties(0f, 0f, 0f, FractureStyle.DUST, 0, List.of(), false, false, false, null);

    /** Pick a melt result deterministically from a hash in [0,1). */
    @Nullable
    public BlockState pickMelt(final double hash01) {
        if (meltsInto.isEmpty()) return null;
        // Scales the hash onto an index: with three candidates, 0.5 gives 1 and 0.99 gives 2.
        final int i = (int) (hash01 * meltsInto.size());
        // Clamped so a hash of exactly 1.0 or a negative one still lands on a valid index.
        return meltsInto.get(Math.min(meltsInto.size() - 1, Math.max(0, i)));
    }

    /** Whether a blast front of the given intensity breaks this material. */
    public boolean breaksAt(final double intensity) {
        // Unbreakable wins over any intensity, even above 1.
        if (unbreakable) return false;
        // Blast resistance of 12 and up caps the threshold at 1.
        final double threshold = Math.min(1.0, blastResistance / 12.0);
        // Strict comparison: resistance 6 gives threshold 0.5, so intensity 0.5 holds and 0.51
        // breaks.
        return intensity > threshold;
    }

    @Nullable
    public ResourceLocation sound() {
        return sound;
    }
}
