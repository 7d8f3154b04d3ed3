// Stand-in for Minecraft's Item: only the members BrilaLio calls, plus the name and stack size the host shows.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Item {
    private final int maxStackSize;
    private String descriptionId;

    public Item(Properties p) { maxStackSize = p.maxStackSize; }


    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) { return InteractionResultHolder.pass(player.getItemInHand(hand)); }
    /**
     * The bar's visibility, width and colour and the foil glint are fixed values here, while
     * Minecraft's Item derives them from the stack's damage and enchantments.
     */
    public boolean isBarVisible(ItemStack stack) { return false; }
    public int getBarWidth(ItemStack stack) { return 13; }
    public int getBarColor(ItemStack stack) { return 0xFFFFFF; }
    public boolean isFoil(ItemStack stack) { return false; }
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {}

    public int getDefaultMaxStackSize() { return maxStackSize; }
    public String getDescriptionId() {
        if (descriptionId != null) return descriptionId;
        ResourceLocation k = BuiltInRegistries.ITEM.getKey(this);
        return k == null ? "item.unregistered" : (descriptionId = "item." + k.getNamespace() + "." + k.getPath());
    }
    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId()); }
    @Override public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }

    public static class Properties {
        int maxStackSize = 64;
        public Properties stacksTo(int n) { maxStackSize = n; return this; }
        /**
         * Rarity and fire resistance are ignored here, while Minecraft records both on the item.
         */
        public Properties rarity(Rarity r) { return this; }
        public Properties fireResistant() { return this; }
    }

    public interface TooltipContext { TooltipContext EMPTY = new TooltipContext() {}; }
}
