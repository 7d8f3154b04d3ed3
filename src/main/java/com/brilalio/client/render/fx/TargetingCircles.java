/*
 * Keeps a list of pulsing circles, each placed by a server Targeting payload and time-stamped with
 * the client game time when it arrives. tick drops a circle 10 ticks after its duration ends.
 * render draws every remaining circle each frame into one additive quad batch: three concentric
 * rings plus a cross, animated from the circle's age. clear empties the list.
 */
package com.brilalio.client.render.fx;

import com.brilalio.client.render.RenderUtil;
import com.brilalio.network.Payloads;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.phys.Vec3;

/**
 * Red pulsing targeting circles drawn at positions sent by the server.
 */
public final class TargetingCircles {
    /**
     * start is client game time at receipt; duration is in ticks.
     */
    private record Circle(Vec3 pos, float radius, long start, int duration) {}
    private static final List<Circle> CIRCLES = new ArrayList<>();

    private TargetingCircles() {}

    public static void add(Payloads.Targeting p) {
        Minecraft mc = Minecraft.getInstance();
        // With no level loaded the start is 0, which measures age from tick zero.
        long now = mc.level == null ? 0 : mc.level.getGameTime();
        CIRCLES.add(new Circle(p.pos(), p.radius(), now, p.durationTicks()));
    }

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        long now = mc.level.getGameTime();
        // The extra 10 ticks match the fade-out window in render, so circles vanish only after
        // reaching zero alpha.
        CIRCLES.removeIf(c -> now > c.start + c.duration + 10);
    }

    public static void render(Camera camera, float partial) {
        if (CIRCLES.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        // All circles batch into one QUADS buffer, so ring and cross must emit four vertices per
        // quad.
        double now = mc.level == null ? 0 : (double) mc.level.getGameTime() + partial;
        Vec3 cam = camera.getPosition();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        // Additive blending brightens what lies behind the circles; alpha blending is restored at
        // the end of render.
        RenderUtil.additive();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderUtil.depthClamp(true);
        BufferBuilder b = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS,
                DefaultVertexFormat.POSITION_COLOR);
        for (Circle c : CIRCLES) {
            double age = now - c.start;
            // Progress from 0 to 1 over the duration; max(1, ...) avoids dividing by a zero
            // duration.
            float k = (float) Math.min(1.0, age / Math.max(1, c.duration));
            // Pulses between 0.1 and 1.0, one cycle roughly every 5.2 ticks.
            float pulse = 0.55f + 0.45f * (float) Math.sin(age * 1.2);
            // Holds 1 during the duration and then falls over 10 ticks; with start 0 and duration
            // 100, now=105 gives (110 - 105) / 10 = 0.5.
            float fadeOut = (float) Math.max(0, Math.min(1, (c.start + c.duration + 10 - now) / 10.0));
            float alpha = pulse * fadeOut;
            float x = (float) (c.pos.x - cam.x);
            float y = (float) (c.pos.y - cam.y) + 0.6f; // hover above ground
            float z = (float) (c.pos.z - cam.z);
            // Line width grows with radius but never drops below 1.2; radius 200 gives 2.4.
            float th = Math.max(1.2f, c.radius * 0.012f);
            // outer ring
            ring(b, x, y, z, c.radius, th, 1f, 0.08f, 0.05f, alpha);
            // inner ring
            ring(b, x, y, z, c.radius * 0.66f, th * 0.6f, 1f, 0.15f, 0.1f, alpha * 0.6f);
            // ring shrinking as the duration elapses
            ring(b, x, y, z, c.radius * (1f - 0.7f * k), th * 0.8f, 1f, 0.35f, 0.2f, alpha * 0.8f);
            // crosshair segments
            cross(b, x, y, z, c.radius, th * 0.5f, alpha * 0.7f);
        }
        // Restores depth clamp, cull, depth mask, depth test and alpha blending.
        RenderUtil.draw(b);
        RenderUtil.depthClamp(false);
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderUtil.alphaBlend();
    }

    public static void ring(BufferBuilder b, float x, float y, float z, float r, float th,
                             float cr, float cg, float cb, float a) {
        // Segment count is radius / 4 clamped to 48-256; radius 400 gives 100, radius 2000 gives
        // 256.
        int seg = Math.max(48, Math.min(256, (int) (r / 4)));
        for (int i = 0; i < seg; i++) {
            double a0 = 2 * Math.PI * i / seg, a1 = 2 * Math.PI * (i + 1) / seg;
            float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
            float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
            // Each segment is a flat quad in the XZ plane at height y, spanning r - th to r + th
            // between two angles.
            b.addVertex(x + c0 * (r - th), y, z + s0 * (r - th)).setColor(cr, cg, cb, a);
            b.addVertex(x + c0 * (r + th), y, z + s0 * (r + th)).setColor(cr, cg, cb, a);
            b.addVertex(x + c1 * (r + th), y, z + s1 * (r + th)).setColor(cr, cg, cb, a);
            b.addVertex(x + c1 * (r - th), y, z + s1 * (r - th)).setColor(cr, cg, cb, a);
        }
    }

    private static void cross(BufferBuilder b, float x, float y, float z, float r, float th, float a) {
        // Two flat bars of half-width th through the centre, one along X and one along Z, each
        // reaching r from the centre.
        b.addVertex(x - r, y, z - th).setColor(1f, 0.1f, 0.1f, a);
        b.addVertex(x + r, y, z - th).setColor(1f, 0.1f, 0.1f, a);
        b.addVertex(x + r, y, z + th).setColor(1f, 0.1f, 0.1f, a);
        b.addVertex(x - r, y, z + th).setColor(1f, 0.1f, 0.1f, a);
        b.addVertex(x - th, y, z - r).setColor(1f, 0.1f, 0.1f, a);
        b.addVertex(x + th, y, z - r).setColor(1f, 0.1f, 0.1f, a);
        b.addVertex(x + th, y, z + r).setColor(1f, 0.1f, 0.1f, a);
        b.addVertex(x - th, y, z + r).setColor(1f, 0.1f, 0.1f, a);
    }

    /**
     * Drops every circle at once.
     */
    public static void clear() { CIRCLES.clear(); }
}
