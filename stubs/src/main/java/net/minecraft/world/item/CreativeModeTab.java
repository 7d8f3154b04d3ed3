// Stand-in for Minecraft's CreativeModeTab: its title (only the members BrilaLio calls; icon and items are not shown here).
package net.minecraft.world.item;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;

public class CreativeModeTab {
    private final Component displayName;

    private CreativeModeTab(Builder b) { displayName = b.title; }

    public static Builder builder() { return new Builder(); }
    public Component getDisplayName() { return displayName; }

    public static class Builder {
        private Component title = Component.literal("");
        public Builder title(Component c) { title = c; return this; }
        /**
         * The icon supplier and the display-items generator are dropped here, while Minecraft's
         * builder keeps both for the tab.
         */
        public Builder icon(Supplier<ItemStack> s) { return this; }
        public Builder displayItems(DisplayItemsGenerator g) { return this; }
        public CreativeModeTab build() { return new CreativeModeTab(this); }
    }

    public record ItemDisplayParameters(boolean hasPermissions) {}
    public interface DisplayItemsGenerator { void accept(ItemDisplayParameters params, Output output); }
    public interface Output {
        void accept(ItemStack stack);
        default void accept(Item item) { accept(new ItemStack(item)); }
    }
}
