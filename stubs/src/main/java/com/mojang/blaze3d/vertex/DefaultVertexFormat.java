// Stand-in for Mojang's DefaultVertexFormat: the formats BrilaLio names.
package com.mojang.blaze3d.vertex;

/**
 * Unlike Minecraft's formats, these keep none of their elements, so they carry no layout or vertex
 * size.
 */
public final class DefaultVertexFormat {
    public static final VertexFormat POSITION = VertexFormat.builder().add("Position", VertexFormatElement.POSITION).build();
    public static final VertexFormat POSITION_COLOR = VertexFormat.builder().add("Position", VertexFormatElement.POSITION)
            .add("Color", VertexFormatElement.COLOR).build();
    public static final VertexFormat POSITION_TEX_COLOR = VertexFormat.builder().add("Position", VertexFormatElement.POSITION)
            .add("UV0", VertexFormatElement.UV0).add("Color", VertexFormatElement.COLOR).build();
}
