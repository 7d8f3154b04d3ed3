// Stand-in for Minecraft's WorldPresets: only the members BrilaLio calls.
package net.minecraft.world.level.levelgen.presets;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.WorldDimensions;

import java.util.List;

public final class WorldPresets {
    private WorldPresets() {}

    public static WorldDimensions createNormalWorldDimensions(HolderLookup.Provider registries) {
        // Ignores the registries argument and returns fixed dimension keys only.
        return new WorldDimensions(List.of(Level.OVERWORLD, Level.NETHER, Level.END));
    }
}
