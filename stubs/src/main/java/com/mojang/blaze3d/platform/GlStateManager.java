// Device stand-in for Mojang's GlStateManager: blend factors and framebuffer calls that do nothing.
package com.mojang.blaze3d.platform;

public final class GlStateManager {
    public enum SourceFactor { ONE, ZERO, SRC_ALPHA, ONE_MINUS_SRC_ALPHA, DST_COLOR, SRC_COLOR }
    public enum DestFactor { ONE, ZERO, SRC_ALPHA, ONE_MINUS_SRC_ALPHA, ONE_MINUS_SRC_COLOR, SRC_COLOR }

    public static void _glBindFramebuffer(int target, int framebuffer) {}
    public static void _glBlitFrameBuffer(int sx0, int sy0, int sx1, int sy1, int dx0, int dy0, int dx1, int dy1,
            int mask, int filter) {}
}
