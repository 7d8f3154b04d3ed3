// Stand-in for Mojang's math Axis: rotation about the z axis as a JOML quaternion (the one axis BrilaLio uses).
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    Axis ZP = a -> new Quaternionf().rotationZ(a);

    Quaternionf rotation(float radians);
}
