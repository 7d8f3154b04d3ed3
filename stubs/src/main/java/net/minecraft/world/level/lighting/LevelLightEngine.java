// Stand-in for Minecraft's LevelLightEngine: light is not computed here (plain); the calls BrilaLio makes do nothing.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;

public class LevelLightEngine {
    public void checkBlock(BlockPos pos) {}
    public void updateSectionStatus(SectionPos pos, boolean isEmpty) {}
    public void propagateLightSources(ChunkPos pos) {}
}
