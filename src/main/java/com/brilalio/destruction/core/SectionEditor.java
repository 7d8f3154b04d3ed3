package com.brilalio.destruction.core;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ThreadedLevelLightEngine;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * A chunk-scoped block editor that writes straight into the {@link LevelChunkSection}s and defers
 * the follow-up work to {@link #finish()}:
 *
 * <ul>
 *   <li>{@code recalcBlockCounts()} per dirty section;</li>
 *   <li>ONE {@link Heightmap#primeHeightmaps} call per chunk;</li>
 *   <li>POI consistency and light section status per dirty section;</li>
 *   <li>light propagation for the chunk plus a bounded list of block light checks;</li>
 *   <li>the chunk update is handed to {@link ChunkUpdateBatcher}.</li>
 * </ul>
 */
public final class SectionEditor {

    /**
     * Only these heightmaps are rebuilt in finish().
     */
    private static final EnumSet<Heightmap.Types> HEIGHTMAPS = EnumSet.of(
            Heightmap.Types.WORLD_SURFACE,
            Heightmap.Types.MOTION_BLOCKING,
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            Heightmap.Types.OCEAN_FLOOR);

    private final ServerLevel level;
    private final LevelChunk chunk;
    private final int minY;
    private final int maxY;
    /**
     * One flag per section, so each section is finalised once however many blocks changed.
     */
    private final boolean[] dirty;
    /** Reused to build the position of a block entity being removed. */
    private final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
    /**
     * Block positions whose light needs rechecking, stored immutable since callers may reuse
     * mutable positions.
     */
    private final List<BlockPos> lightChecks = new ArrayList<>();
    private int changed;
    private int sectionsTouched;

    public SectionEditor(ServerLevel level, LevelChunk chunk) {
        this.level = level;
        this.chunk = chunk;
        this.minY = level.getMinBuildHeight();
        this.maxY = level.getMaxBuildHeight();
        this.dirty = new boolean[chunk.getSectionsCount()];
    }

    public LevelChunk chunk() { return this.chunk; }

    public int changedBlocks() { return this.changed; }

    public int sectionsTouched() { return this.sectionsTouched; }

    public int minY() { return this.minY; }

    public int maxY() { return this.maxY; }

    public BlockState get(int lx, int y, int lz) {
        // Outside the build height reads as void air without touching a section.
        if (y < this.minY || y >= this.maxY) return Blocks.VOID_AIR.defaultBlockState();
        LevelChunkSection section = this.chunk.getSection(this.chunk.getSectionIndex(y));
        // Local coordinates are masked to 0-15, so callers may pass world coordinates.
        return section.getBlockState(lx & 15, y & 15, lz & 15);
    }

    /**
     * Edit a block and return the previous state. Marks the owning section dirty only when the
     * state actually changes; outside the build height nothing is written and {@code state} is
     * returned.
     */
    public BlockState set(int lx, int y, int lz, BlockState state) {
        if (y < this.minY || y >= this.maxY) return state;
        int idx = this.chunk.getSectionIndex(y);
        LevelChunkSection section = this.chunk.getSection(idx);
        // The false argument skips the section lock; only the calling thread may edit this chunk.
        BlockState old = section.setBlockState(lx & 15, y & 15, lz & 15, state, false);
        // Identity check works because block states are shared singletons.
        if (old != state) {
            markDirty(idx);
            ++this.changed;
            if (old.hasBlockEntity()) {
                // Remove the old block entity even when the new state has one too.
                this.chunk.removeBlockEntity(cursor.set(this.chunk.getPos().getMinBlockX() + (lx & 15), y,
                        this.chunk.getPos().getMinBlockZ() + (lz & 15)).immutable());
            }
        }
        return old;
    }

    /** Replace a whole section with a single state — the bulk-fill path. */
    public void fillSection(int sectionIndex, BlockState state) {
        LevelChunkSection[] sections = this.chunk.getSections();
        if (sectionIndex < 0 || sectionIndex >= sections.length) return;
        LevelChunkSection old = sections[sectionIndex];
        // Replacing an air section with air is skipped, so it is not marked dirty.
        if (state.isAir() && old.hasOnlyAir()) return;
        // Drop every block entity inside the replaced section.
        int bottom = SectionPos.sectionToBlockCoord(this.chunk.getSectionYFromSectionIndex(sectionIndex));
        // Copied because removeBlockEntity changes the set being iterated.
        for (BlockPos pos : new ArrayList<>(this.chunk.getBlockEntitiesPos())) {
            if (pos.getY() >= bottom && pos.getY() < bottom + 16) this.chunk.removeBlockEntity(pos);
        }
        PalettedContainer<BlockState> states =
                new PalettedContainer<>(Block.BLOCK_STATE_REGISTRY, state, PalettedContainer.Strategy.SECTION_STATES);
        // The old biomes are kept, so only blocks change.
        sections[sectionIndex] = new LevelChunkSection(states, old.getBiomes());
        markDirty(sectionIndex);
        // Counts every block as changed, even ones that already held this state.
        this.changed += 4096;
    }

    public int sectionBottom(int sectionIndex) {
        return SectionPos.sectionToBlockCoord(this.chunk.getSectionYFromSectionIndex(sectionIndex));
    }

    public LevelChunkSection section(int sectionIndex) {
        return this.chunk.getSections()[sectionIndex];
    }

    /** Queue a lighting re-evaluation for a block whose opacity/emission may have changed. */
    public void addLightCheck(BlockPos pos) {
        // Capped at 384 checks per chunk.
        if (lightChecks.size() < 384) lightChecks.add(pos.immutable());
    }

    private void markDirty(int idx) {
        if (!dirty[idx]) {
            dirty[idx] = true;
            ++sectionsTouched;
        }
    }

    /**
     * Finalize: heightmaps, block counts, POI, light, chunk save-flag, then queue the chunk with
     * {@link ChunkUpdateBatcher}.
     */
    public void finish() {
        // Nothing changed, so no heightmap, light or batching work runs.
        if (this.changed == 0) return;
        ChunkPos cp = this.chunk.getPos();

        // Heightmaps are primed once after all edits instead of per block.
        Heightmap.primeHeightmaps(this.chunk, HEIGHTMAPS);

        ThreadedLevelLightEngine light = this.level.getChunkSource().getLightEngine();
        for (int i = 0; i < this.dirty.length; ++i) {
            if (dirty[i]) {
                LevelChunkSection section = this.chunk.getSections()[i];
                // Block counts are rebuilt because set skipped per-block count updates.
                section.recalcBlockCounts();
                SectionPos sectionPos = SectionPos.of(cp, this.chunk.getSectionYFromSectionIndex(i));
                // Points of interest are checked against the new blocks so removed workstations
                // and beds lose their POI.
                this.level.getPoiManager().checkConsistencyWithBlocks(sectionPos, section);
                // Tell the light engine which sections are now empty.
                light.updateSectionStatus(sectionPos, section.hasOnlyAir());
            }
        }
        // Light is propagated once per chunk, then only the capped list of block checks.
        light.propagateLightSources(cp);
        for (BlockPos pos : this.lightChecks) {
            light.checkBlock(pos);
        }

        // Marks the chunk for saving, since writes to sections bypass the usual flag.
        this.chunk.setUnsaved(true);
        ChunkUpdateBatcher.queue(this.level, cp);
    }
}
