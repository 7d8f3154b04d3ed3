package com.brilalio.client.render;

import com.brilalio.BrilaLio;
import com.brilalio.celestial.CelestialBody;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws a celestial body at a world-relative position (camera-relative:
 * "world" coordinates are Minecraft world coordinates minus the camera).
 *
 * All bodies share one sphere mesh and the {@code planet} shader,
 * differentiated by per-body uniforms (emissive, atmosphere color).
 */
public final class PlanetRenderer {

    public static final ResourceLocation RINGS =
            BrilaLio.id("textures/planets/saturn_rings.png");
    public static final ResourceLocation ACCRETION =
            BrilaLio.id("textures/planets/accretion_disk.png");
    public static final ResourceLocation FLARE =
            BrilaLio.id("textures/fx/flare.png");
    public static final ResourceLocation MINECRAFT_WORLD =
            BrilaLio.id("textures/planets/minecraft_world.png");

    private PlanetRenderer() {
    }

    /**
     * @param center    world-relative position
     * @param radius    planetary radius in world units
     * @param spin      spin angle in radians (rotation about the pole axis)
     * @param lightDir  unit vector from planet toward the sun
     * @param alpha     opacity
     */
    public static void render(CelestialBody body, Vector3f center, float radius,
                              float spin, Vector3f lightDir, float time, float alpha) {
        // The shader fields read below are null until every shader is registered.
        if (!ModShaders.ready()) {
            return; // safety: shaders not baked yet
        }
        // The black hole has its own model (shadow + disk + haze) and
        // early-returns.
        if (body == CelestialBody.BLACK_HOLE) {
            // The disk scale is fixed at 1 here, so the disk always spans 5.5 times the shadow
            // radius.
            renderBlackHole(center, radius, time, alpha, 1.0f);
            return;
        }
        // The same tilt is reused by the ring pose, which keeps the rings lying in the planet's
        // tilted equatorial frame.
        float tilt = 0.41f;
        // Translation comes first, then tilt, then spin, so the spin turns the body about its own
        // tilted pole and not the world Y axis.
        Matrix4f pose = new Matrix4f().translation(center).rotateZ(tilt).rotateY(spin);
        renderSphere(body.texture(), pose,
                radius,
                lightDir, body.emissive ? 1f : 0f,
                body.hasAtmosphere() ? body.glowColor : 0, time, alpha, 0.04f);

        if (!body.emissive) {
            if (body.hasAtmosphere()) {
                // The shell is only 4.5% larger than the surface, and a higher power (3.5) keeps
                // the glow near the limb; a star's corona uses 25% and 1.6 so it spreads wider.
                renderAtmosphere(center, radius * 1.045f, body.glowColor,
                        0.75f * alpha, 3.5f);
            }
        } else {
            // Star: corona + flare.
            renderAtmosphere(center, radius * 1.25f, body.glowColor, 0.9f * alpha, 1.6f);
            // The flare half-size is four times the radius, so the billboard fade only begins once
            // the camera is within about 5.6 radii of the star.
            renderFlare(center, radius * 4.0f, body.glowColor, 0.85f * alpha, time);
        }

        if (body.hasRings) {
            Matrix4f ringPose = new Matrix4f()
                    .translation(center)
                    .rotateZ(tilt)
                    .rotateX(0.18f);
            // The rings span 1.25 to 2.3 radii, so the inner edge leaves a gap outside the
            // surface.
            renderRings(ringPose, radius * 1.25f, radius * 2.3f, alpha, body.surfaceColor);
        }
    }

    // -------------------------------------------------------------------
    // Sphere (shared by all bodies)
    // -------------------------------------------------------------------

    public static void renderSphere(ResourceLocation texture, Matrix4f pose, float radius,
                                     Vector3f lightDir, float emissive, int atmoColor,
                                     float time, float alpha, float ambient) {
        ShaderInstance s = ModShaders.planet;
        // The texture is bound before the shader is set, so the sampler already points at this
        // body's texture when the draw happens.
        RenderSystem.setShaderTexture(0, texture);
        ModShaders.set(s, "LightDir", lightDir.x, lightDir.y, lightDir.z);
        ModShaders.set(s, "LightColor", 1.10f, 1.05f, 1.00f);
        ModShaders.set(s, "Ambient", ambient);
        ModShaders.set(s, "Emissive", emissive);
        // An atmoColor of 0 gives black with alpha 0.9; emissive bodies and bodies without an
        // atmosphere receive 0.
        ModShaders.set(s, "AtmoColor",
                ((atmoColor >> 16) & 255) / 255f,
                ((atmoColor >> 8) & 255) / 255f,
                (atmoColor & 255) / 255f, 0.9f);
        ModShaders.set(s, "Time", time);
        ModShaders.set(s, "Alpha", alpha);
        RenderSystem.setShader(() -> s);
        // Fully opaque spheres turn blending off so that they write solid depth; fading spheres
        // blend instead.
        if (alpha < 1.0f) {
            RenderUtil.alphaBlend();
        } else {
            RenderSystem.disableBlend();
        }
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();

        // High resolution: no chunky facets even when close.
        BufferBuilder b = RenderUtil.beginPTN();
        // With 32 stacks and 64 slices, one sphere emits 32 × 64 × 6 = 12,288 vertices.
        RenderUtil.sphere(b, pose, radius, 32, 64);
        RenderUtil.draw(b);
    }

    /** Fresnel glow shell drawn with a slightly larger radius. */
    public static void renderAtmosphere(Vector3f center, float radius, int rgb,
                                         float alpha, float power) {
        ShaderInstance s = ModShaders.glowShell;
        ModShaders.set(s, "Color",
                ((rgb >> 16) & 255) / 255f,
                ((rgb >> 8) & 255) / 255f,
                (rgb & 255) / 255f, alpha);
        ModShaders.set(s, "Power", power);
        ModShaders.set(s, "Inner", 0f);
        RenderSystem.setShader(() -> s);
        // The shell is additive and does not write depth, so it brightens what lies behind it
        // without hiding later geometry. Culling is off so that both faces glow.
        RenderUtil.additive();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();

        BufferBuilder b = RenderUtil.beginPTN();
        RenderUtil.sphere(b, new Matrix4f().translation(center), radius, 24, 48);
        RenderUtil.draw(b);

        // Depth writes, culling and the default blend mode are restored for whatever draws next.
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderUtil.alphaBlend();
    }

    /**
     * Star flare: two additive billboards, slowly rotating and pulsing.
     * {@link RenderUtil#billboard} already fades a billboard out up close,
     * so the flare stays unobtrusive near the star.
     */
    public static void renderFlare(Vector3f center, float size, int rgb,
                                    float alpha, float time) {
        RenderSystem.setShaderTexture(0, FLARE);
        RenderUtil.additive();
        RenderSystem.depthMask(false);

        BufferBuilder b = RenderUtil.beginBillboards();
        // Camera-facing basis derived from the camera->star direction.
        Vector3f toCam = new Vector3f(center).negate().normalize();
        // The right vector is world-up crossed with the view direction. It degenerates when the
        // star lies straight above or below the camera, and the X axis is then used as a fallback.
        Vector3f right = new Vector3f(0, 1, 0).cross(toCam);
        if (right.lengthSquared() < 1e-6) {
            right.set(1, 0, 0);
        }
        right.normalize();
        Vector3f up = new Vector3f(toCam).cross(right).normalize();

        float r = ((rgb >> 16) & 255) / 255f;
        float g = ((rgb >> 8) & 255) / 255f;
        float bl = (rgb & 255) / 255f;
        // The size pulses by ±5% at about 0.37 Hz, since 2.3 rad/s divided by 2π is about 0.37.
        float pulse = 1.0f + 0.05f * (float) Math.sin(time * 2.3);
        RenderUtil.billboard(b, center.x, center.y, center.z,
                size * pulse, time * 0.05f, right, up, r, g, bl, alpha);
        // A smaller white core turns the other way, faster, so the two layers never line up.
        RenderUtil.billboard(b, center.x, center.y, center.z,
                size * 0.55f, -time * 0.08f, right, up, 1f, 1f, 1f, alpha * 0.7f);

        RenderUtil.draw(b);
        RenderSystem.depthMask(true);
        RenderUtil.alphaBlend();
    }

    // -------------------------------------------------------------------
    // Rings: procedural PTC ring in the pose's XZ plane
    // -------------------------------------------------------------------

    public static void renderRings(Matrix4f pose, float inner, float outer,
                                    float alpha, int tint) {
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.setShaderTexture(0, RINGS);
        RenderUtil.alphaBlend();
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);

        BufferBuilder b = Tesselator.getInstance().begin(
                VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        int seg = 96;
        Vector3f p = new Vector3f();
        // Tint the ring strip toward the body's surface color so bodies differ.
        float r = 0.85f + ((tint >> 16) & 255) / 255f * 0.15f;
        float g = 0.85f + ((tint >> 8) & 255) / 255f * 0.15f;
        float bl = 0.85f + (tint & 255) / 255f * 0.15f;
        for (int i = 0; i < seg; i++) {
            double a0 = Math.PI * 2.0 * i / seg;
            double a1 = Math.PI * 2.0 * (i + 1) / seg;
            float c0 = (float) Math.cos(a0);
            float s0 = (float) Math.sin(a0);
            float c1 = (float) Math.cos(a1);
            float s1 = (float) Math.sin(a1);
            // U runs radially from inner to outer edge.
            pose.transformPosition(c0 * inner, 0, s0 * inner, p);
            // V is fixed at 0.5, so only one horizontal line of the ring texture is sampled, and U
            // runs from the inner edge (0) to the outer edge (1).
            b.addVertex(p.x, p.y, p.z).setUv(0.0f, 0.5f).setColor(r, g, bl, alpha);
            pose.transformPosition(c0 * outer, 0, s0 * outer, p);
            b.addVertex(p.x, p.y, p.z).setUv(1.0f, 0.5f).setColor(r, g, bl, alpha);
            pose.transformPosition(c1 * outer, 0, s1 * outer, p);
            b.addVertex(p.x, p.y, p.z).setUv(1.0f, 0.5f).setColor(r, g, bl, alpha);
            pose.transformPosition(c1 * inner, 0, s1 * inner, p);
            b.addVertex(p.x, p.y, p.z).setUv(0.0f, 0.5f).setColor(r, g, bl, alpha);
        }
        RenderUtil.draw(b);
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
    }

    // -------------------------------------------------------------------
    // Black hole: shadow + accretion disk
    // -------------------------------------------------------------------

    /**
     * The black hole drawn as the event-horizon shadow plus a tilted,
     * slowly spinning additive accretion disk and a thin glow shell.
     */
    public static void renderBlackHole(Vector3f center, float radius, float time,
                                       float alpha, float diskScale) {
        // Accretion disk: generous, flattened, tilted so it reads as a ring
        // around the shadow.
        Matrix4f diskPose = new Matrix4f().translation(center)
                .rotateX(0.32f).rotateZ(0.12f).rotateY(time * 0.6f);

        // Event-horizon shadow: drawn opaque, without blending.
        ShaderInstance s = ModShaders.blackHole;
        ModShaders.set(s, "RingColor", 1.0f, 0.62f, 0.28f);
        ModShaders.set(s, "Time", time);
        RenderSystem.setShader(() -> s);
        // Blending is turned off so that the shadow is fully opaque, even when alpha is below 1.
        RenderSystem.disableBlend();
        RenderSystem.enableDepthTest();
        BufferBuilder b = RenderUtil.beginPTN();
        RenderUtil.sphere(b, new Matrix4f().translation(center), radius, 24, 48);
        RenderUtil.draw(b);
        // The disk is drawn after the opaque shadow and does not write depth, so the depth test
        // hides only the part of the disk behind the shadow.
        renderDisk(diskPose, radius * 5.5f * diskScale, alpha);
        // Thin photon-ring haze hugging the shadow edge.
        renderAtmosphere(center, radius * 1.35f, 0xFF9A40, 0.8f * alpha, 2.5f);
        RenderUtil.alphaBlend();
    }

    private static void renderDisk(Matrix4f pose, float r, float alpha) {
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.setShaderTexture(0, ACCRETION);
        RenderUtil.additive();
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        BufferBuilder b = Tesselator.getInstance().begin(
                VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        Vector3f p = new Vector3f();
        // Each row holds x, z, u and v for one corner of a flat square, taken in winding order.
        float[][] c = {{-1, -1, 0, 0}, {1, -1, 1, 0}, {1, 1, 1, 1}, {-1, 1, 0, 1}};
        for (float[] v : c) {
            pose.transformPosition(v[0] * r, 0, v[1] * r, p);
            b.addVertex(p.x, p.y, p.z).setUv(v[2], v[3]).setColor(1f, 1f, 1f, alpha);
        }
        RenderUtil.draw(b);
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderUtil.alphaBlend();
    }
}
