// Stand-in for Minecraft's DynamicTexture: a texture made from a NativeImage (plain).
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    /**
     * The pixels are dropped; the game uploads them.
     */
    public DynamicTexture(NativeImage pixels) {}
}
