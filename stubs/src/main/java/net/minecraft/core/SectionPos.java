// Stand-in for Minecraft's SectionPos: only the members BrilaLio calls.
package net.minecraft.core;

import net.minecraft.world.level.ChunkPos;

public class SectionPos extends Vec3i {
    private SectionPos(int x, int y, int z) { super(x, y, z); }

    public static SectionPos of(int x, int y, int z) { return new SectionPos(x, y, z); }
    public static SectionPos of(ChunkPos cp, int sectionY) { return new SectionPos(cp.x, sectionY, cp.z); }
    public static SectionPos of(BlockPos p) { return new SectionPos(p.getX() >> 4, p.getY() >> 4, p.getZ() >> 4); }
    public static int sectionToBlockCoord(int section) { return section << 4; }
    public int x() { return x; }
    public int y() { return y; }
    public int z() { return z; }
    public BlockPos origin() { return new BlockPos(x << 4, y << 4, z << 4); }
}
