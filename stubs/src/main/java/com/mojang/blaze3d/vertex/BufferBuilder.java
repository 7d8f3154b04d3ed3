// Stand-in for Mojang's BufferBuilder: counts the vertices it is given; build() is null when empty.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    private int vertices;
    private boolean built;

    /**
     * Unlike Minecraft, a vertex missing colour or UV is not rejected here.
     */
    @Override public VertexConsumer addVertex(float x, float y, float z) {
        if (built) throw new IllegalStateException("Not building!");
        vertices++;
        return this;
    }

    public MeshData build() {
        if (built) throw new IllegalStateException("Not building!");
        built = true;
        return vertices == 0 ? null : new MeshData(vertices);
    }

    public MeshData buildOrThrow() {
        MeshData m = build();
        if (m == null) throw new IllegalStateException("BufferBuilder was empty");
        return m;
    }
}
