// Stand-in for Minecraft's LevelChunkSection: the block states of a 16x16x16 section (and its biomes, kept as given).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final PalettedContainer<BlockState> states;
    private final Object biomes;
    private short nonEmptyBlockCount;

    public LevelChunkSection(PalettedContainer<BlockState> states, Object biomes) {
        this.states = states;
        this.biomes = biomes;
        recalcBlockCounts();
    }

    public BlockState getBlockState(int x, int y, int z) { return states.get(x, y, z); }
    public BlockState setBlockState(int x, int y, int z, BlockState state) { return setBlockState(x, y, z, state, true); }
    /**
     * useLocks is ignored, and only the non-air count changes, whereas Minecraft's section also
     * tracks ticking blocks and fluids.
     */
    public BlockState setBlockState(int x, int y, int z, BlockState state, boolean useLocks) {
        BlockState old = states.getAndSet(x, y, z, state);
        if (old.isAir() != state.isAir()) nonEmptyBlockCount += state.isAir() ? -1 : 1;
        return old;
    }

    public boolean hasOnlyAir() { return nonEmptyBlockCount == 0; }
    public void recalcBlockCounts() { nonEmptyBlockCount = (short) states.count(s -> !s.isAir()); }
    public PalettedContainer<BlockState> getStates() { return states; }
    public Object getBiomes() { return biomes; }

    /** Stand-in internal: a section holding one state everywhere. */
    public static LevelChunkSection filled(BlockState state) {
        return new LevelChunkSection(new PalettedContainer<>(net.minecraft.world.level.block.Block.BLOCK_STATE_REGISTRY, state,
                PalettedContainer.Strategy.SECTION_STATES), "minecraft:plains");
    }
    public static LevelChunkSection empty() { return filled(Blocks.AIR.defaultBlockState()); }
}
