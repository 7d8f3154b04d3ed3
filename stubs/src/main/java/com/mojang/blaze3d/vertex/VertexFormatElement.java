// Stand-in for Mojang's VertexFormatElement: named elements with their float/byte size.
package com.mojang.blaze3d.vertex;

public record VertexFormatElement(String name, int byteSize) {
    public static final VertexFormatElement POSITION = new VertexFormatElement("Position", 12),
            COLOR = new VertexFormatElement("Color", 4), UV0 = new VertexFormatElement("UV0", 8),
            NORMAL = new VertexFormatElement("Normal", 3);
}
