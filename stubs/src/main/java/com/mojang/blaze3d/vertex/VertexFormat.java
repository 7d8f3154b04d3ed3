// Stand-in for Mojang's VertexFormat: named elements and the draw modes BrilaLio uses.
package com.mojang.blaze3d.vertex;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class VertexFormat {
    public enum Mode { LINES, TRIANGLES, TRIANGLE_STRIP, QUADS }

    private final Map<String, VertexFormatElement> elements;
    private final int vertexSize;

    private VertexFormat(Map<String, VertexFormatElement> elements, int vertexSize) { this.elements = elements; this.vertexSize = vertexSize; }

    public static Builder builder() { return new Builder(); }
    public List<String> getElementAttributeNames() { return List.copyOf(elements.keySet()); }
    public boolean contains(VertexFormatElement e) { return elements.containsValue(e); }
    public int getVertexSize() { return vertexSize; }

    public static final class Builder {
        private final Map<String, VertexFormatElement> elements = new LinkedHashMap<>();
        private int size;
        public Builder add(String name, VertexFormatElement e) { elements.put(name, e); size += e.byteSize(); return this; }
        public Builder padding(int bytes) { size += bytes; return this; }
        public VertexFormat build() { return new VertexFormat(elements, size); }
    }
}
