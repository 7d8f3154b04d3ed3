/*
 * Builds one position/UV/normal vertex format, loads seven shader programs from resources when the
 * shader-registration event fires, and stores each in a static field through the consumer passed
 * with it. Renderers call ready() before drawing, which stays false while any field is still null,
 * then feed values through the set overloads, which skip uniforms a program does not declare.
 * setRgb unpacks a packed 0xRRGGBB colour into three scaled floats and forwards them to the
 * three-float overload.
 */
package com.brilalio.client.render;

import com.brilalio.BrilaLio;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

import java.io.IOException;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

import org.joml.Matrix4f;

/**
 * Shader registry via {@link RegisterShadersEvent}, with a single
 * readiness check {@link #ready()}.
 *
 * Shared vertex format (PTN: position/UV/normal) lets every
 * cosmic mesh go through one buffer path in {@link RenderUtil}.
 */
public final class ModShaders {

    /** Position + UV0 + Normal, with one byte of padding. */
    public static final VertexFormat PTN = VertexFormat.builder()
            .add("Position", VertexFormatElement.POSITION)
            .add("UV0", VertexFormatElement.UV0)
            .add("Normal", VertexFormatElement.NORMAL)
            .padding(1)
            .build();

    /**
     * Each field stays null until the event hands back its compiled program, which is what ready()
     * tests.
     */
    public static ShaderInstance planet;
    public static ShaderInstance fireball;
    public static ShaderInstance glowShell;
    public static ShaderInstance refract;
    public static ShaderInstance hand;
    public static ShaderInstance blackHole;
    public static ShaderInstance post;

    private ModShaders() {
    }

    /**
     * Each ShaderInstance is constructed before its registration call, so a missing or unreadable
     * shader resource throws IOException at that line and none of the registrations after it run.
     */
    public static void register(RegisterShadersEvent event) throws IOException {
        ResourceProvider rp = event.getResourceProvider();
        event.registerShader(new ShaderInstance(rp, BrilaLio.id("planet"), PTN),
                s -> planet = s);
        event.registerShader(new ShaderInstance(rp, BrilaLio.id("fireball"), PTN),
                s -> fireball = s);
        event.registerShader(new ShaderInstance(rp, BrilaLio.id("glow_shell"), PTN),
                s -> glowShell = s);
        event.registerShader(new ShaderInstance(rp, BrilaLio.id("refract"), PTN),
                s -> refract = s);
        event.registerShader(new ShaderInstance(rp, BrilaLio.id("hand"), PTN),
                s -> hand = s);
        event.registerShader(new ShaderInstance(rp, BrilaLio.id("black_hole"), PTN),
                s -> blackHole = s);
        // The post program uses the plain position format, so meshes drawn with it carry positions
        // only, not PTN data.
        event.registerShader(new ShaderInstance(rp, BrilaLio.id("post"), DefaultVertexFormat.POSITION),
                s -> post = s);
    }

    /** True once all shaders loaded; renderers bail out until then. */
    public static boolean ready() {
        return planet != null && fireball != null && glowShell != null
                && refract != null && hand != null && blackHole != null && post != null;
    }

    // --- uniform helpers (no-op if missing) --------------------------------

    public static void set(ShaderInstance s, String name, float x) {
        // getUniform yields null for a name the program lacks; the check turns the write into a
        // silent no-op instead of an exception.
        Uniform u = s.getUniform(name);
        if (u != null) u.set(x);
    }

    public static void set(ShaderInstance s, String name, float x, float y) {
        Uniform u = s.getUniform(name);
        if (u != null) u.set(x, y);
    }

    public static void set(ShaderInstance s, String name, float x, float y, float z) {
        Uniform u = s.getUniform(name);
        if (u != null) u.set(x, y, z);
    }

    public static void set(ShaderInstance s, String name, float x, float y, float z, float w) {
        Uniform u = s.getUniform(name);
        if (u != null) u.set(x, y, z, w);
    }

    public static void set(ShaderInstance s, String name, Matrix4f m) {
        Uniform u = s.getUniform(name);
        if (u != null) u.set(m);
    }

    /**
     * Only the low 24 bits are read; for 0xFF8000 with scale 2 the result is roughly (2.0, 1.004,
     * 0.0).
     */
    public static void setRgb(ShaderInstance s, String name, int rgb, float scale) {
        set(s, name,
                ((rgb >> 16) & 255) / 255f * scale,
                ((rgb >> 8) & 255) / 255f * scale,
                (rgb & 255) / 255f * scale);
    }
}
