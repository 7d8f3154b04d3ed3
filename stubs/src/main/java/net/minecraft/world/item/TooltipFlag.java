// Stand-in for Minecraft's TooltipFlag: only the members BrilaLio calls.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = new TooltipFlag() {};
}
