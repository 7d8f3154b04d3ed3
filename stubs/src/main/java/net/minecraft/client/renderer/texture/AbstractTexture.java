// Stand-in for Minecraft's AbstractTexture: a texture with a GL-like id (no device).
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    private static int nextId = 1;
    private final int id = nextId++;

    public int getId() { return id; }
    /**
     * Frees nothing, unlike the game's, which deletes its GL texture.
     */
    @Override public void close() {}
}
