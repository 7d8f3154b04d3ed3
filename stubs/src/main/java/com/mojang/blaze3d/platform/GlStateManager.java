// Device stand-in for Mojang's GlStateManager: blend factors and framebuffer calls that do nothing.
package com.mojang.blaze3d.platform;

public final class GlStateManager {
    public enum SourceFactor { SRC_ALPHA }
    public enum DestFactor { ONE }

    public static void _glBindFramebuffer(int target, int framebuffer) {}
    public static void _glBlitFrameBuffer(int sx0, int sy0, int sx1, int sy1, int dx0, int dy0, int dx1, int dy1,
            int mask, int filter) {}
}
