// Stand-in for Minecraft's ColoredFallingBlock: a gravity block with a dust colour.
package net.minecraft.world.level.block;

import net.minecraft.util.ColorRGBA;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class ColoredFallingBlock extends Block {
    /**
     * Drops the dust colour, which Minecraft keeps.
     */
    public ColoredFallingBlock(ColorRGBA dustColor, BlockBehaviour.Properties properties) { super(properties); }
}
