// Stand-in for NeoForge's IClientItemExtensions: only the members BrilaLio calls, plus the lookup by item.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;

public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {};

    /** The renderer for items drawn by a custom renderer; null for the default one. */
    default BlockEntityWithoutLevelRenderer getCustomRenderer() { return null; }

    /** The extensions registered for an item, or DEFAULT. */
    static IClientItemExtensions of(Item item) {
        return RegisterClientExtensionsEvent.ITEMS.getOrDefault(item, DEFAULT);
    }
}
