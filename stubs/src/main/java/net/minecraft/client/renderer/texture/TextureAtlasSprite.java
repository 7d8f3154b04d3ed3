// Stand-in for Minecraft's TextureAtlasSprite: a sprite covering the whole atlas (plain textures), so u and v map to themselves.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
    public float getU(float f) { return f; }
    public float getV(float f) { return f; }
}
