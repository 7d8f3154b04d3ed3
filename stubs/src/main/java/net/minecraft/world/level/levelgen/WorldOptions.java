// Stand-in for Minecraft's WorldOptions: seed, structures, bonus chest.
package net.minecraft.world.level.levelgen;

public record WorldOptions(long seed, boolean generateStructures, boolean generateBonusChest) {
}
