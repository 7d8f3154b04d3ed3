// Stand-in for Minecraft's Fluid: a registered fluid (empty, water, lava) with its source state.
package net.minecraft.world.level.material;

public class Fluid {
    private final boolean empty;
    private final FluidState source;

    public Fluid(boolean empty) { this.empty = empty; this.source = new FluidState(this, empty ? 0 : 8); }

    public FluidState defaultFluidState() { return source; }
    public boolean isEmpty() { return empty; }
}
