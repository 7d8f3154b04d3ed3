// Stand-in for Mojang's BufferUploader: counts the vertices drawn; there is no device.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    public static int verticesDrawn;

    public static void drawWithShader(MeshData mesh) {
        verticesDrawn += mesh.vertexCount();
        mesh.close();
    }
}
