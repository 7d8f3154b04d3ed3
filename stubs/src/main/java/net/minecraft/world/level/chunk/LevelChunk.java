// Stand-in for Minecraft's LevelChunk: a 16x384x16 column of sections holding block states for real,
// its block entities and data attachments; heightmaps are computed on demand.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class LevelChunk extends ChunkAccess {
    private final Level level;
    private final LevelChunkSection[] sections;
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    /** Stand-in internal: true while the chunk is loaded (within a player's view, forced, or just asked for). */
    public boolean loaded;

    public LevelChunk(Level level, ChunkPos pos, LevelChunkSection[] sections) {
        super(pos);
        this.level = level;
        this.sections = sections;
    }

    public Level getLevel() { return level; }
    @Override public int getMinBuildHeight() { return level.getMinBuildHeight(); }
    @Override public int getHeight() { return level.getHeight(); }
    @Override public LevelChunkSection[] getSections() { return sections; }

    @Override public BlockState getBlockState(BlockPos pos) {
        int y = pos.getY();
        if (isOutsideBuildHeight(y)) return Blocks.VOID_AIR.defaultBlockState();
        return sections[getSectionIndex(y)].getBlockState(pos.getX() & 15, y & 15, pos.getZ() & 15);
    }

    /** Sets a state, returns the old one (null when unchanged); the block entity follows the block. */
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        // The isMoving argument is ignored, and no onRemove or onPlace callbacks, heightmap
        // updates or light updates run here, unlike Minecraft's LevelChunk.setBlockState.
        int y = pos.getY();
        if (isOutsideBuildHeight(y)) return null;
        BlockState old = sections[getSectionIndex(y)].setBlockState(pos.getX() & 15, y & 15, pos.getZ() & 15, state);
        if (old == state) return null;
        BlockPos at = pos.immutable();
        if (old.getBlock() != state.getBlock() && old.hasBlockEntity()) removeBlockEntity(at);
        if (state.getBlock() instanceof EntityBlock eb) {
            BlockEntity be = blockEntities.get(at);
            if (be == null) { be = eb.newBlockEntity(at, state); if (be != null) addAndRegisterBlockEntity(be); }
            else be.setBlockState(state);
        }
        unsaved = true;
        return old;
    }

    /** Local column x, z (0-15): the y of the top block matching the heightmap type, or minY - 1. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // Scans the sections from the top down on every call, where Minecraft reads a stored
        // heightmap.
        for (int i = sections.length - 1; i >= 0; i--) {
            LevelChunkSection s = sections[i];
            if (s.hasOnlyAir()) continue;
            for (int ly = 15; ly >= 0; ly--)
                if (type.isOpaque().test(s.getBlockState(x & 15, ly, z & 15))) return getSectionYFromSectionIndex(i) * 16 + ly;
        }
        return getMinBuildHeight() - 1;
    }

    @Override public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }
    public Set<BlockPos> getBlockEntitiesPos() { return blockEntities.keySet(); }

    /**
     * Registers no block entity ticker or game-event listener, unlike Minecraft's, which does both
     * when the chunk is in the level.
     */
    public void addAndRegisterBlockEntity(BlockEntity be) {
        be.setLevel(level);
        be.clearRemoved();
        BlockEntity old = blockEntities.put(be.getBlockPos(), be);
        if (old != null && old != be) old.setRemoved();
        unsaved = true;
    }
    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) { be.setRemoved(); unsaved = true; }
    }

    public CompoundTag getBlockEntityNbtForSaving(BlockPos pos, HolderLookup.Provider registries) {
        BlockEntity be = blockEntities.get(pos);
        return be == null ? null : be.saveWithFullMetadata(registries);
    }

    @Override public String toString() { return "LevelChunk[" + chunkPos.x + ", " + chunkPos.z + "]"; }
}
