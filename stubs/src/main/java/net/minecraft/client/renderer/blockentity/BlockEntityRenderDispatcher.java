// Stand-in for Minecraft's BlockEntityRenderDispatcher: a plain holder.
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRenderDispatcher {}
