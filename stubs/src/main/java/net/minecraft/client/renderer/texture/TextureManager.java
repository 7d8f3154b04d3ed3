// Stand-in for Minecraft's TextureManager: textures registered by id.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    /**
     * A replaced texture stays open here; the game closes it.
     */
    public void register(ResourceLocation id, AbstractTexture texture) { textures.put(id, texture); }
    public void release(ResourceLocation id) { AbstractTexture t = textures.remove(id); if (t != null) t.close(); }
}
