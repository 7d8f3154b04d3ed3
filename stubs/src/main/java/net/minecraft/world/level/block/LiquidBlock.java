// Stand-in for Minecraft's LiquidBlock: the block form of a fluid (water, lava); its states hold the fluid.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

public class LiquidBlock extends Block {
    private final Fluid fluid;

    public LiquidBlock(Fluid fluid, BlockBehaviour.Properties properties) { super(properties.liquid().noCollission().replaceable()); this.fluid = fluid; }

    /**
     * Always the fluid's default state, since there is no level property here, unlike Minecraft.
     */
    @Override public FluidState getFluidState(BlockState state) { return fluid.defaultFluidState(); }
}
