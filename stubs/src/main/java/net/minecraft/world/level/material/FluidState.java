// Stand-in for Minecraft's FluidState: only the members BrilaLio calls.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;

public final class FluidState {
    private final Fluid fluid;
    /**
     * Only source states (amount 8) exist here, whereas Minecraft also has flowing states.
     */
    private final int amount;

    FluidState(Fluid fluid, int amount) { this.fluid = fluid; this.amount = amount; }

    public Fluid getType() { return fluid; }
    public boolean isEmpty() { return fluid.isEmpty(); }
    public boolean isSource() { return !fluid.isEmpty() && amount == 8; }
    public int getAmount() { return amount; }
    public boolean is(Fluid f) { return fluid == f; }
    public boolean is(TagKey<Fluid> tag) { return tag.contains(fluid); }
    @Override public String toString() { return "FluidState{" + BuiltInRegistries.FLUID.getKey(fluid) + "}"; }
}
