/*
 * Draws a celestial body onto the GUI as a textured sphere, layered from back to front: an
 * additive halo quad, the back half of a ring band or accretion disk, the shaded sphere mesh, then
 * the front half of the ring band or disk. Each layer sets its own shader and texture, fills its
 * own quad buffer and submits it through RenderUtil.draw before the next layer starts. Depth
 * testing is off, so this drawing order alone decides what covers what. Culling and depth testing
 * are re-enabled at the end, while blending is left enabled. The spin angle turns the sphere about
 * its vertical axis and turns the disk texture at twice that rate.
 */
package com.brilalio.client.gui;

import com.brilalio.BrilaLio;
import com.brilalio.celestial.CelestialBody;
import com.brilalio.client.render.PlanetRenderer;
import com.brilalio.client.render.RenderUtil;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Renders a lit, rotating sphere into the current GUI matrix. It flushes immediately so the 3D GL state never bleeds
 * into the batched 2D GUI draws.
 */
public final class GuiSphere {

    private static final ResourceLocation HALO = BrilaLio.id("textures/planets/atmosphere.png");
    /**
     * Normalized so that its dot product with a unit surface point is the cosine of incidence.
     * Negative x and positive y put the lit side at the upper left, because screen y is drawn as
     * cy minus the sphere y, and positive z points toward the viewer.
     */
    private static final Vector3f LIGHT = new Vector3f(-0.55f, 0.45f, 0.7f).normalize();

    private GuiSphere() {}

    public static void draw(GuiGraphics g, CelestialBody body, float cx, float cy, float radius,
                            float spin, float glowBoost) {
        // Emits the GUI draws already batched before the GL state changes below, so those draws
        // are not rendered with this blend, cull and depth setup.
        g.flush();
        // Every layer uses this one pose, so any translate or scale the caller pushed before
        // calling draw applies to the whole body.
        Matrix4f m = g.pose().last().pose();
        RenderSystem.enableBlend();
        RenderSystem.disableCull();
        RenderSystem.disableDepthTest();

        // ---- Additive corona + ambient halo (glow) -------------------------------------------------------
        int gc = body.glowColor;
        // Unpacks 0xRRGGBB into 0..1 channels; for example 0xFF8000 gives r 1.0, g about 0.502 and
        // b 0.
        float gr = ((gc >> 16) & 0xFF) / 255f, gg = ((gc >> 8) & 0xFF) / 255f, gb = (gc & 0xFF) / 255f;
        float halo = body.emissive ? 2.3f : 1.35f;
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        // The half-size is radius × halo × (1 + 0.4 × glowBoost). For radius 20 on a non-emissive
        // body with boost 0, this gives a 27 px half-size at alpha 0.45; boost 1 raises it to 37.8
        // px at alpha 0.95.
        quad(m, HALO, cx, cy, radius * halo * (1f + glowBoost * 0.4f), gr, gg, gb,
                (body.emissive ? 0.9f : 0.45f) + glowBoost * 0.5f);

        // Black-hole accretion disk behind the sphere (additive).
        if (body == CelestialBody.BLACK_HOLE) disk(m, cx, cy, radius * 2.6f, spin, false);
        // Ordinary alpha blending for the rings and sphere, so they cover the glow instead of
        // adding to it.
        RenderSystem.defaultBlendFunc();

        // ---- Back of the rings (behind the planet) -------------------------------------------------------
        float tilt = 0.35f;
        // The back half is drawn before the sphere so the sphere hides the part of the ring that
        // passes behind it.
        if (body.hasRings && body != CelestialBody.BLACK_HOLE) rings(m, cx, cy, radius, tilt, false);

        // ---- The lit sphere ------------------------------------------------------------------------------
        sphere(m, body.texture(), cx, cy, radius, spin, tilt, body.emissive, body == CelestialBody.BLACK_HOLE);

        // ---- Front of the rings (over the planet) --------------------------------------------------------
        if (body.hasRings && body != CelestialBody.BLACK_HOLE) rings(m, cx, cy, radius, tilt, true);

        // Disk over the front for the black hole.
        if (body == CelestialBody.BLACK_HOLE) {
            // The front half of the disk is additive as well, so it brightens the sphere it
            // overlaps instead of hiding it.
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
            disk(m, cx, cy, radius * 2.6f, spin, true);
            RenderSystem.defaultBlendFunc();
        }

        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
    }

    /**
     * Builds a latitude-longitude sphere as quads and projects it orthographically by dropping z.
     * Each vertex is shaded with a Lambert term toward LIGHT plus a rim term that grows toward the
     * silhouette.
     */
    private static void sphere(Matrix4f m, ResourceLocation tex, float cx, float cy, float r,
                               float spin, float tilt, boolean emissive, boolean dark) {
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.setShaderTexture(0, tex);
        BufferBuilder b = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);

        // 18 × 36 = 648 cells; only the ones that face the viewer are emitted.
        int stacks = 18, slices = 36;
        float cs = (float) Math.cos(spin), ss = (float) Math.sin(spin);
        float ct = (float) Math.cos(tilt), st = (float) Math.sin(tilt);
        Vector3f[] p = new Vector3f[4];
        float[][] uv = new float[4][2];
        for (int i = 0; i < stacks; i++) {
            for (int j = 0; j < slices; j++) {
                // The corners go around each cell in a fixed order. At the seam, j + 1 equals
                // slices, so th reaches 2π and lands on the same position as j = 0, but u becomes
                // 0 instead of 1, which keeps the texture from wrapping backward across the last
                // column.
                int[][] idx = {{i, j}, {i + 1, j}, {i + 1, j + 1}, {i, j + 1}};
                boolean front = false;
                for (int k = 0; k < 4; k++) {
                    // phi runs from 0 at the top pole (y = 1) to π at the bottom pole; th runs
                    // around the vertical axis.
                    double phi = Math.PI * idx[k][0] / stacks;
                    double th = 2 * Math.PI * idx[k][1] / slices;
                    float x = (float) (Math.sin(phi) * Math.cos(th));
                    float y = (float) Math.cos(phi);
                    float z = (float) (Math.sin(phi) * Math.sin(th));
                    // spin about Y, then tilt about X.
                    float x1 = x * cs - z * ss;
                    float z1 = x * ss + z * cs;
                    // Tilting with a positive angle moves the top pole toward the viewer: the pole
                    // (0, 1, 0) ends up at y = cos(tilt), z = sin(tilt).
                    float y2 = y * ct - z1 * st;
                    float z2 = y * st + z1 * ct;
                    // On a unit sphere the rotated position is also the surface normal, and the
                    // shading below relies on this.
                    p[k] = new Vector3f(x1, y2, z2);
                    // Mirrored U.
                    uv[k][0] = 1f - (float) idx[k][1] / slices;
                    uv[k][1] = (float) idx[k][0] / stacks;
                    // A cell is kept if any of its corners faces the viewer, so cells on the
                    // silhouette that are partly turned away still fill the edge.
                    if (z2 > 0) front = true;
                }
                // With depth testing off, back cells would be painted over the front cells, so
                // they have to be dropped here.
                if (!front) continue; // back-face cull
                for (int k = 0; k < 4; k++) {
                    Vector3f n = p[k];
                    // The ternary binds last, so a non-emissive body gets both terms. At the
                    // centre, n = (0, 0, 1): n·LIGHT ≈ 0.70, times 1.05 ≈ 0.74, and the rim term
                    // is 0. On the silhouette, where n.z = 0, the rim adds 0.25. The 0.07 floor
                    // keeps the unlit side from going fully black.
                    float shade = emissive ? 1.1f : Math.max(0.07f, n.dot(LIGHT)) * 1.05f
                            + (float) Math.pow(1f - Math.max(0, n.z), 3) * 0.25f; // lit + limb glow
                    // The dark flag overrides every other case, including emissive, with a flat
                    // grey.
                    if (dark) shade = 0.6f;
                    // Caps brightness at 1, so the emissive 1.1 and a bright lit side plus rim
                    // both end up at full white.
                    shade = Math.min(1f, shade);
                    // y is negated because GUI y grows downward; every vertex lies flat at z = 0.
                    b.addVertex(m, cx + n.x * r, cy - n.y * r, 0f).setUv(uv[k][0], uv[k][1])
                            .setColor(shade, shade, shade, 1f);
                }
            }
        }
        RenderUtil.draw(b);
    }

    /**
     * A flat annulus from 1.25r to 2.25r in 64 segments, squashed vertically. Each call emits only
     * the segments on one side of the horizontal axis.
     */
    private static void rings(Matrix4f m, float cx, float cy, float r, float tilt, boolean frontHalf) {
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.setShaderTexture(0, PlanetRenderer.RINGS);
        BufferBuilder b = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        float inner = r * 1.25f, outer = r * 2.25f;
        // The sphere's tilt of 0.35 gives sin(0.5) ≈ 0.48, so the ring is drawn about half as tall
        // as it is wide.
        float squash = (float) Math.sin(tilt + 0.15f); // ring-plane vertical foreshortening

        int seg = 64;
        for (int i = 0; i < seg; i++) {
            double a0 = 2 * Math.PI * i / seg, a1 = 2 * Math.PI * (i + 1) / seg;
            // A positive sine at the segment's midpoint puts it below the centre on screen, which
            // is the side nearer the viewer, so it is treated as the front.
            boolean front = Math.sin((a0 + a1) / 2) > 0;
            if (front != frontHalf) continue;
            float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
            float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
            // u goes from 0 at the inner edge to 1 at the outer edge while v stays at 0.5, so the
            // texture is read as a single radial strip.
            b.addVertex(m, cx + c0 * inner, cy + s0 * inner * squash, 0f).setUv(0f, 0.5f).setColor(1f, 1f, 1f, 0.95f);
            b.addVertex(m, cx + c0 * outer, cy + s0 * outer * squash, 0f).setUv(1f, 0.5f).setColor(1f, 1f, 1f, 0.95f);
            b.addVertex(m, cx + c1 * outer, cy + s1 * outer * squash, 0f).setUv(1f, 0.5f).setColor(1f, 1f, 1f, 0.95f);
            b.addVertex(m, cx + c1 * inner, cy + s1 * inner * squash, 0f).setUv(0f, 0.5f).setColor(1f, 1f, 1f, 0.95f);
        }
        RenderUtil.draw(b);
    }

    /**
     * Fills a squashed disk with 48 angular by 6 radial quads. The geometry stays fixed while the
     * texture coordinates rotate by twice the spin, so only the texture appears to turn.
     */
    private static void disk(Matrix4f m, float cx, float cy, float r, float spin, boolean frontHalf) {
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.setShaderTexture(0, PlanetRenderer.ACCRETION);
        BufferBuilder b = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        float squash = 0.28f;
        int seg = 48;
        float cs = (float) Math.cos(spin * 2), ss = (float) Math.sin(spin * 2);
        for (int i = 0; i < seg; i++) {
            for (int ring = 0; ring < 6; ring++) {
                double a0 = 2 * Math.PI * i / seg, a1 = 2 * Math.PI * (i + 1) / seg;
                boolean front = Math.sin((a0 + a1) / 2) > 0;
                if (front != frontHalf) continue;
                // Each band is r/6 wide; in the innermost band r0 is 0, so two of its corners meet
                // at the centre.
                float r0 = r * ring / 6f, r1 = r * (ring + 1) / 6f;
                float[][] pts = {{(float) a0, r0}, {(float) a0, r1}, {(float) a1, r1}, {(float) a1, r0}};
                for (float[] pt : pts) {
                    float x = (float) Math.cos(pt[0]) * pt[1], y = (float) Math.sin(pt[0]) * pt[1];
                    // Rotates the point by 2·spin and maps radius r to an offset of 0.5 from the
                    // texture centre, so the disk covers the circle inscribed in the texture.
                    float u = 0.5f + (x * cs - y * ss) / (2 * r);
                    float v = 0.5f + (x * ss + y * cs) / (2 * r);
                    // The squash is applied only to screen y after the UVs are computed, so the
                    // texture is mapped as if the disk were round.
                    b.addVertex(m, cx + x, cy + y * squash, 0f).setUv(u, v).setColor(1f, 1f, 1f, 1f);
                }
            }
        }
        RenderUtil.draw(b);
    }

    /**
     * An axis-aligned square with side 2·half, centred on (cx, cy), showing the whole texture
     * tinted by the given colour and alpha.
     */
    private static void quad(Matrix4f m, ResourceLocation tex, float cx, float cy, float half,
                             float r, float g, float b, float a) {
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.setShaderTexture(0, tex);
        BufferBuilder bb = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        bb.addVertex(m, cx - half, cy - half, 0f).setUv(0, 0).setColor(r, g, b, a);
        bb.addVertex(m, cx - half, cy + half, 0f).setUv(0, 1).setColor(r, g, b, a);
        bb.addVertex(m, cx + half, cy + half, 0f).setUv(1, 1).setColor(r, g, b, a);
        bb.addVertex(m, cx + half, cy - half, 0f).setUv(1, 0).setColor(r, g, b, a);
        RenderUtil.draw(bb);
    }
}
