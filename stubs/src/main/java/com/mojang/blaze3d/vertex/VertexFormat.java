// Stand-in for Mojang's VertexFormat: a builder over named elements, and the draw modes BrilaLio uses (drawing is plain).
package com.mojang.blaze3d.vertex;

public final class VertexFormat {
    public enum Mode { TRIANGLES, QUADS }

    private VertexFormat() {}

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        public Builder add(String name, VertexFormatElement e) { return this; }
        public Builder padding(int bytes) { return this; }
        public VertexFormat build() { return new VertexFormat(); }
    }
}
