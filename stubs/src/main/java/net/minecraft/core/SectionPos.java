// Stand-in for Minecraft's SectionPos: only the members BrilaLio calls.
package net.minecraft.core;

import net.minecraft.world.level.ChunkPos;

public class SectionPos extends Vec3i {
    private SectionPos(int x, int y, int z) { super(x, y, z); }

    public static SectionPos of(ChunkPos cp, int sectionY) { return new SectionPos(cp.x, sectionY, cp.z); }
    public static int sectionToBlockCoord(int section) { return section << 4; }
}
