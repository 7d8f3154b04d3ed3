// Stand-in for NeoForge's IClientItemExtensions: only the member BrilaLio overrides.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;

/**
 * NeoForge's default is the game's block-entity item renderer, not null.
 */
public interface IClientItemExtensions {
    /** The renderer for items drawn by a custom renderer; null for the default one. */
    default BlockEntityWithoutLevelRenderer getCustomRenderer() { return null; }
}
