// Device stand-in for Mojang's GlConst: the OpenGL constants BrilaLio uses, real values.
package com.mojang.blaze3d.platform;

public final class GlConst {
    public static final int GL_DEPTH_BUFFER_BIT = 0x100, GL_COLOR_BUFFER_BIT = 0x4000;
}
