// Stand-in for Minecraft's BlockItem: the item of a block; its name is the block's (block.<ns>.<path>).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties p) { super(p); this.block = block; }

    public Block getBlock() { return block; }
    @Override public String getDescriptionId() {
        ResourceLocation k = BuiltInRegistries.BLOCK.getKey(block);
        return k == null ? super.getDescriptionId() : "block." + k.getNamespace() + "." + k.getPath();
    }
}
