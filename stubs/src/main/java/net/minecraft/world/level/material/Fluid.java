// Stand-in for Minecraft's Fluid: a registered fluid (empty, water, lava) with its source state.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.state.BlockState;

import java.util.function.Supplier;

public class Fluid {
    private final boolean empty;
    private final Supplier<BlockState> block;
    private final FluidState source;

    public Fluid(boolean empty, Supplier<BlockState> block) { this.empty = empty; this.block = block; this.source = new FluidState(this, empty ? 0 : 8); }

    public FluidState defaultFluidState() { return source; }
    public boolean isEmpty() { return empty; }
    public boolean isSame(Fluid other) { return other == this; }
    BlockState legacyBlock() { return block.get(); }
}
