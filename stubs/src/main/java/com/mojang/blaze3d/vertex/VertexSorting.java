// Stand-in for Mojang's VertexSorting: only the constant BrilaLio names.
package com.mojang.blaze3d.vertex;

public interface VertexSorting {
    VertexSorting DISTANCE_TO_ORIGIN = new VertexSorting() {};
}
