// Stand-in for Mojang's RenderTarget: a framebuffer with a size and ids, drawing is plain.
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
    private static int nextId = 1;
    /**
     * Ids come from a counter here, not from OpenGL.
     */
    public int width, height, frameBufferId = nextId++;
    private final int colorId = nextId++, depthId = nextId++;

    protected RenderTarget(int width, int height) { this.width = width; this.height = height; }

    public void bindWrite(boolean setViewport) {}
    public void destroyBuffers() {}
    public void setFilterMode(int mode) {}
    public int getColorTextureId() { return colorId; }
    public int getDepthTextureId() { return depthId; }
}
