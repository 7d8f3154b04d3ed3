// Stand-in for Mojang's MeshData: a finished batch (its vertex count), nothing uploaded.
package com.mojang.blaze3d.vertex;

public record MeshData(int vertexCount) implements AutoCloseable {
    @Override public void close() {}
}
