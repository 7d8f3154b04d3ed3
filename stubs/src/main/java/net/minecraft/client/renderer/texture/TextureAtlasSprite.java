// Stand-in for Minecraft's TextureAtlasSprite: a named sprite covering an atlas region (whole atlas here).
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
    private final String name;
    private final float u0, u1, v0, v1;

    public TextureAtlasSprite(String name) { this(name, 0F, 1F, 0F, 1F); }
    public TextureAtlasSprite(String name, float u0, float u1, float v0, float v1) { this.name = name; this.u0 = u0; this.u1 = u1; this.v0 = v0; this.v1 = v1; }

    public String getName() { return name; }
    public float getU(float f) { return u0 + (u1 - u0) * f; }
    public float getV(float f) { return v0 + (v1 - v0) * f; }
}
