// Device stand-in for OpenGL's GL32: constants BrilaLio uses (real values).
package org.lwjgl.opengl;

public class GL32 extends GL30 {
    public static final int GL_DEPTH_CLAMP = 0x864F;
}
