// Stand-in for Mojang's BufferUploader: counts the meshes drawn; there is no device.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    public static int drawCalls, verticesDrawn;

    public static void drawWithShader(MeshData mesh) {
        drawCalls++;
        verticesDrawn += mesh.vertexCount();
        mesh.close();
    }
}
