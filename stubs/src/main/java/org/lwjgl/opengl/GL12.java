// Device stand-in for OpenGL's GL12: constants BrilaLio uses (real values).
package org.lwjgl.opengl;

public class GL12 extends GL11 {
    public static final int GL_TEXTURE_MAX_LEVEL = 0x813D;
}
