// Device stand-in for OpenGL's GL11: constants BrilaLio uses (real values), calls that do nothing.
package org.lwjgl.opengl;

public class GL11 {
    public static final int GL_DEPTH_BUFFER_BIT = 0x100, GL_COLOR_BUFFER_BIT = 0x4000, GL_TEXTURE_2D = 0x0DE1,
            GL_NEAREST = 0x2600, GL_LINEAR = 0x2601, GL_LINEAR_MIPMAP_LINEAR = 0x2703,
            GL_TEXTURE_MAG_FILTER = 0x2800, GL_TEXTURE_MIN_FILTER = 0x2801;

    public static void glEnable(int cap) {}
    public static void glDisable(int cap) {}
    public static void glTexParameteri(int target, int pname, int param) {}
}
