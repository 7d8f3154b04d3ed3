// Stand-in for Minecraft's BlockEntity: a block's extra data kept as NBT (a chest keeps its items tag);
// only the members BrilaLio calls plus what chunks need to store it.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    protected final BlockPos worldPosition;
    protected BlockState blockState;
    protected Level level;
    private CompoundTag data = new CompoundTag();
    private boolean removed;

    public BlockEntity(BlockPos pos, BlockState state) { this.worldPosition = pos.immutable(); this.blockState = state; }

    public BlockPos getBlockPos() { return worldPosition; }
    public BlockState getBlockState() { return blockState; }
    public void setBlockState(BlockState state) { blockState = state; }
    public Level getLevel() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public boolean isRemoved() { return removed; }
    public void setRemoved() { removed = true; }
    public void clearRemoved() { removed = false; }
    /** The data this block entity keeps (items and the rest), without id and position. */
    public CompoundTag getPersistentData() { return data; }

    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // Keeps every key but id and position as it is; Minecraft's base class reads nothing here.
        data = tag.copy();
        for (String k : new String[]{"id", "x", "y", "z"}) data.remove(k);
    }
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) { for (String k : data.getAllKeys()) tag.put(k, data.get(k).copy()); }

    public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) { loadAdditional(tag, registries); }
    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) { CompoundTag t = new CompoundTag(); saveAdditional(t, registries); return t; }
    public final CompoundTag saveWithFullMetadata(HolderLookup.Provider registries) {
        CompoundTag t = saveWithoutMetadata(registries);
        // Writes the block's id; Minecraft writes the block entity type's id, which can differ
        // from the block's.
        t.putString("id", String.valueOf(BuiltInRegistries.BLOCK.getKey(blockState.getBlock())));
        t.putInt("x", worldPosition.getX()); t.putInt("y", worldPosition.getY()); t.putInt("z", worldPosition.getZ());
        return t;
    }

    public static BlockPos getPosFromTag(CompoundTag tag) { return new BlockPos(tag.getInt("x"), tag.getInt("y"), tag.getInt("z")); }

    /** A block entity for the state's block, loaded from the tag; null when the block has none. */
    public static BlockEntity loadStatic(BlockPos pos, BlockState state, CompoundTag tag, HolderLookup.Provider registries) {
        if (!(state.getBlock() instanceof EntityBlock eb)) return null;
        BlockEntity be = eb.newBlockEntity(pos, state);
        if (be != null) be.loadWithComponents(tag, registries);
        return be;
    }
}
