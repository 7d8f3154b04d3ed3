// Stand-in for Mojang's VertexFormatElement: the named elements BrilaLio uses.
package com.mojang.blaze3d.vertex;

public record VertexFormatElement(String name) {
    public static final VertexFormatElement POSITION = new VertexFormatElement("Position"), COLOR = new VertexFormatElement("Color"),
            UV0 = new VertexFormatElement("UV0"), NORMAL = new VertexFormatElement("Normal");
}
