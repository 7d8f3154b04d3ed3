// Stand-in for Minecraft's LevelAccessor: the level type NeoForge's level events hand out.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends BlockGetter {
    boolean isClientSide();
    boolean setBlock(BlockPos pos, BlockState state, int flags);
    long getGameTime();
}
