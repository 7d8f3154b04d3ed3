// Device stand-in for OpenGL's GL30: calls BrilaLio makes, doing nothing.
package org.lwjgl.opengl;

public class GL30 extends GL12 {
    public static void glGenerateMipmap(int target) {}
}
