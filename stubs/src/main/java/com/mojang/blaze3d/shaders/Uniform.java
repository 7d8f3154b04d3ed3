// Stand-in for Mojang's Uniform: a named shader uniform that keeps the values set on it.
package com.mojang.blaze3d.shaders;

import org.joml.Matrix4f;

public class Uniform {
    private final String name;
    private final float[] values;

    public Uniform(String name, int count) { this.name = name; this.values = new float[count]; }

    public String getName() { return name; }
    /** The current values (a copy). */
    public float[] getValues() { return values.clone(); }

    private void put(float... v) { System.arraycopy(v, 0, values, 0, Math.min(v.length, values.length)); }
    public void set(float x) { put(x); }
    public void set(float x, float y) { put(x, y); }
    public void set(float x, float y, float z) { put(x, y, z); }
    public void set(float x, float y, float z, float w) { put(x, y, z, w); }
    public void set(Matrix4f m) { put(m.get(new float[16])); }
    public void set(float[] v) { put(v); }
}
