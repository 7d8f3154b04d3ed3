// Stand-in for Mojang's MeshData: a finished batch (mode, format, vertex count), nothing uploaded.
package com.mojang.blaze3d.vertex;

public record MeshData(VertexFormat.Mode mode, VertexFormat format, int vertexCount) implements AutoCloseable {
    @Override public void close() {}
}
