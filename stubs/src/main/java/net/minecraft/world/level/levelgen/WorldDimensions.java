// Stand-in for Minecraft's WorldDimensions: the dimensions of a new world (flat overworld, nether, end here).
package net.minecraft.world.level.levelgen;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import java.util.List;

/**
 * Holds level keys only; Minecraft's holds LevelStems by key.
 */
public record WorldDimensions(List<ResourceKey<Level>> levels) {
}
