/*
 * Holds the sky state pushed by the server (red-sky window, winter end, lingering residue list)
 * and turns it into per-frame effects. apply stores the snapshot, and red and winter derive fade
 * envelopes from the stored times and the current game time plus the partial tick. fogColor,
 * fogScale, frameTint and renderSkyDome read those envelopes each frame. tick spawns ash, sets the
 * tint and drops expired residue, while renderLingering draws the remaining residue as a storm or
 * haze. clear zeroes the times so both envelopes return 0.
 */
package com.brilalio.client.render.fx;

import com.brilalio.BrilaLio;
import com.brilalio.client.render.ModShaders;
import com.brilalio.client.render.RenderUtil;
import com.brilalio.config.CelestialClientConfig;
import com.brilalio.network.Payloads;
import com.brilalio.registry.ModParticles;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.SplittableRandom;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Server-driven sky/atmosphere state for the celestial events:
 * <ul>
 *   <li>Red sky: a deep red wash over sky, fog and tint.</li>
 *   <li>Winter: grey/ash fog and sky with drifting ash motes.</li>
 * </ul>
 * Amplitude envelopes are evaluated per frame so fade-in/out is smooth.
 */
public final class SkyEffects {
    private static final ResourceLocation SMOKE = BrilaLio.id("textures/fx/smoke.png");

    /**
     * Absolute game-time ticks; a redEnd or winterEnd of 0 or less means that effect is off.
     */
    private static long redStart, redEnd;
    private static long winterEnd;
    /**
     * Residue areas from the last SkyState, pruned by tick once their end time has passed.
     */
    private static final List<Payloads.Lingering> LINGERING = new ArrayList<>();

    private SkyEffects() {}

    /**
     * Each payload is a full snapshot: all three times are overwritten and the residue list is
     * rebuilt rather than merged.
     */
    public static void apply(Payloads.SkyState s) {
        redStart = s.redSkyStart();
        redEnd = s.redSkyEnd();
        winterEnd = s.winterEnd();
        LINGERING.clear();
        LINGERING.addAll(s.lingering());
    }

    // ---------------------------------------------------------------------
    // Amplitude envelopes
    // ---------------------------------------------------------------------

    private static double now(float partial) {
        // With no level loaded the clock reads 0, so the envelopes compare stored times against 0.
        Minecraft mc = Minecraft.getInstance();
        return mc.level == null ? 0 : (double) mc.level.getGameTime() + partial;
    }

    /**
     * Rises linearly over 200 ticks from redStart and falls over the last 1200 ticks before
     * redEnd, taking the smaller ramp; e.g. start 1000, end 5000: t=1100 gives min(0.5, 1)=0.5,
     * t=4400 gives min(1, 0.5)=0.5.
     */
    public static float red(float partial) {
        double t = now(partial);
        if (t < redStart || t > redEnd || redEnd <= 0) return 0f;
        float in = (float) Math.min(1.0, (t - redStart) / 200.0);            // 10s fade in
        float out = (float) Math.min(1.0, (redEnd - t) / 1200.0);            // 60s fade out
        return Math.min(in, out);
    }

    /**
     * Shares redStart as its start, so winter only ramps once the red-sky window has begun, then
     * fades over the 1200 ticks before winterEnd.
     */
    public static float winter(float partial) {
        double t = now(partial);
        if (t > winterEnd || winterEnd <= 0 || t < redStart) return 0f;      // ashfall follows the event
        // The 600-tick ramp makes ashfall build three times slower than the red wash.
        float in = (float) Math.min(1.0, (t - redStart) / 600.0);
        float out = (float) Math.min(1.0, (winterEnd - t) / 1200.0);
        return Math.min(in, out);
    }

    /** Fog-color override; blends the RGB toward ash and red in place. */
    public static void fogColor(float[] rgb, float partial) {
        // The colours are blended in a fixed order, ash first and red second, so red is blended
        // over the ash-shifted value and stays dominant when both envelopes are active.
        float r = red(partial);
        float w = winter(partial);
        if (r <= 0 && w <= 0) return;
        float[] redCol = {0.78f, 0.30f, 0.12f};
        float[] ash = {0.32f, 0.30f, 0.29f};
        for (int i = 0; i < 3; i++) {
            float v = rgb[i];
            // Moves each channel at most 70% toward ash; with w=1 and an input red of 1.0 this
            // gives 1 + (0.32 - 1) * 0.7 = 0.524.
            v += (ash[i] - v) * w * 0.7f;
            v += (redCol[i] - v) * r * 0.55f;
            rgb[i] = v;
        }
    }

    /** Fog distance scale; shrinks during winter and red sky. */
    public static float fogScale(float partial) {
        // Both envelopes at full strength give 1 - 0.35 - 0.10 = 0.55, the smallest scale this
        // returns.
        return 1f - 0.35f * winter(partial) - 0.10f * red(partial);
    }

    // ---------------------------------------------------------------------
    // Per-tick: ash motes + expiry of lingering residue
    // ---------------------------------------------------------------------

    public static void tick() {
        // Skipped while paused so no motes pile up and no residue is pruned while game time stands
        // still.
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || mc.isPaused()) return;
        float w = winter(0f);
        if (w > 0) {
            var rnd = mc.level.random;
            // Mote count scales with the envelope and the particle setting; w=0.5 with a setting
            // of 1 spawns 13 per tick, scattered over a 48x48 square centred on the player, 6 to
            // 26 blocks above them.
            int n = (int) (w * 26 * CelestialClientConfig.particles());
            var p = mc.player.position();
            for (int i = 0; i < n; i++) {
                double x = p.x + (rnd.nextDouble() - 0.5) * 48;
                double z = p.z + (rnd.nextDouble() - 0.5) * 48;
                double y = p.y + 6 + rnd.nextDouble() * 20;
                mc.level.addParticle(ModParticles.ASH.get(),
                        x, y, z, 0, -0.03, 0);
            }
        }
        // warm tint under an active red sky
        if (red(0f) > 0) {
            // Only RGB is set here; the alpha channel of the tint comes from frameTint.
            FxState.tint[0] = 1f; FxState.tint[1] = 0.78f; FxState.tint[2] = 0.62f;
        }
        // Entries past their end are removed here, so renderLingering never sees them after the
        // next tick.
        LINGERING.removeIf(l -> mc.level.getGameTime() > l.endGameTime());
    }

    /** Subtle screen tint under a red sky, skipped in low-end mode. */
    public static void frameTint(float partial) {
        // Tint alpha follows the envelope, so at full red sky the overlay is 0.2 opaque.
        float r = red(partial);
        if (r > 0 && !CelestialClientConfig.lowEnd()) {
            FxState.tint[0] = 1f; FxState.tint[1] = 0.80f; FxState.tint[2] = 0.65f;
            FxState.tint[3] = 0.2f * r;
        }
    }

    /** Tinted sky dome for red sky and winter, drawn without depth testing. */
    public static void renderSkyDome(Matrix4f view, float partial) {
        // The dome is drawn only while at least one envelope is positive, so it costs nothing
        // outside events.
        float r = red(partial);
        float w = winter(partial);
        if (r <= 0 && w <= 0) return;
        RenderUtil.beginWorld(view);
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        RenderUtil.alphaBlend();
        // Depth test and writes are off so the dome never hides terrain depth; culling is off
        // because the camera sits inside the sphere.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        var b = Tesselator.getInstance().begin(
                VertexFormat.Mode.TRIANGLES,
                DefaultVertexFormat.POSITION_COLOR);
        // A full sphere of 12 x 32 cells, each split into two triangles, for 2304 vertices per
        // frame.
        int stacks = 12, slices = 32;
        float radius = 64f;
        for (int i = 0; i < stacks; i++) {
            for (int j = 0; j < slices; j++) {
                // Corner order gives triangles (i,j),(i+1,j),(i+1,j+1) and
                // (i,j),(i+1,j+1),(i,j+1), covering each stack/slice cell once.
                float[][] pts = {{i, j}, {i + 1, j}, {i + 1, j + 1}, {i, j}, {i + 1, j + 1}, {i, j + 1}};
                for (float[] pt : pts) {
                    double phi = Math.PI * pt[0] / stacks;            // 0 = zenith
                    double th = 2 * Math.PI * pt[1] / slices;
                    float x = (float) (Math.sin(phi) * Math.cos(th));
                    float y = (float) Math.cos(phi);
                    float z = (float) (Math.sin(phi) * Math.sin(th));
                    float horizon = 1f - Math.abs(y);
                    // Red weights winter by (1 - r), so at full red sky the ash colour drops out
                    // of the dome entirely.
                    float cr = 0.85f * r + 0.33f * w * (1 - r);
                    float cg = (0.28f + 0.25f * horizon) * r + 0.31f * w * (1 - r);
                    float cb = 0.10f * r + 0.30f * w * (1 - r);
                    // horizon is 1 at y=0 and 0 at the poles, brightening green and alpha toward
                    // the horizon; alpha is capped at 0.92 so the sky never goes fully opaque.
                    float a = Math.min(0.92f, r * (0.45f + 0.30f * horizon) + w * 0.55f);
                    b.addVertex(x * radius, y * radius, z * radius).setColor(cr, cg, cb, a);
                }
            }
        }
        RenderUtil.draw(b);
        // Restores cull, depth mask and depth test so later world rendering is not left in the
        // dome's state.
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderUtil.endWorld();
    }

    // ---------------------------------------------------------------------
    // Lingering residue
    // ---------------------------------------------------------------------

    public static void renderLingering(Camera camera, float partial) {
        if (LINGERING.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        double now = (double) mc.level.getGameTime() + partial;
        Vec3 cam = camera.getPosition();
        // The camera gives its left vector, so it is negated to get screen-right for billboard
        // orientation.
        Vector3f right = new Vector3f(camera.getLeftVector()).negate();
        Vector3f up = new Vector3f(camera.getUpVector());
        RenderUtil.depthClamp(true);
        for (var l : LINGERING) {
            // Fades linearly over the last 1200 ticks before the entry's end; an entry 600 ticks
            // from expiry draws at half opacity.
            float fade = (float) Math.min(1.0, (l.endGameTime() - now) / 1200.0); // 60s trailing fade
            if (fade <= 0) continue;
            if (l.kind() == Payloads.Lingering.GAS_STORM) renderStorm(l, cam, now, fade, right, up);
            else if (l.kind() == Payloads.Lingering.HEAT_HAZE) renderHaze(l, cam, now, fade, right, up);
        }
        RenderUtil.depthClamp(false);
    }

    /** Storm vortex: smoke billboards arranged along a rotating logarithmic spiral. */
    private static void renderStorm(Payloads.Lingering l, Vec3 cam, double now, float fade,
                                    Vector3f right, Vector3f up) {
        // Sets texture, blending and depth mask before the billboards are built; the mask is
        // turned back on after the draw.
        RenderSystem.setShaderTexture(0, SMOKE);
        RenderUtil.alphaBlend();
        RenderSystem.depthMask(false);
        BufferBuilder b = RenderUtil.beginBillboards();
        // Seeding from the entry makes every frame draw the same sequence, so particles keep
        // identity and only move through t; each iteration takes five draws in a fixed order, and
        // reordering them reshuffles the whole layout.
        var rnd = new SplittableRandom(l.seed());
        int col = l.color();
        // Unpacks 0xRRGGBB into 0-1 channels; the top byte is ignored.
        float cr = ((col >> 16) & 0xff) / 255f, cg = ((col >> 8) & 0xff) / 255f, cb = (col & 0xff) / 255f;
        // Converts ticks to seconds at 20 ticks per second.
        float t = (float) (now / 20.0);
        // sample a churning spiral field (static seed → positions rotate, hue varies)
        int n = (int) (260 * Math.max(0.3f, CelestialClientConfig.particles()));
        // The particle setting is floored at 0.3, so at least 78 billboards are drawn.
        for (int i = 0; i < n; i++) {
            // The square root spreads points evenly by area; radii run from 12% to 100% of the
            // entry radius.
            float rr = (float) (0.12 + 0.88 * Math.sqrt(rnd.nextDouble())) * l.radius();
            // Angular speed is divided by max(30, rr), so points within 30 blocks share one speed
            // and farther points turn more slowly.
            float ang = (float) (rnd.nextDouble() * Math.PI * 2 + t * 18.0 / Math.max(30.0f, rr));
            // logarithmic spiral bend
            float spiral = ang + (float) Math.log(rr + 1) * 1.6f;
            float x = (float) (l.pos().x - cam.x + Math.cos(spiral) * rr);
            float z = (float) (l.pos().z - cam.z + Math.sin(spiral) * rr);
            // Billboards sit 90 to 250 blocks above the entry position, bobbing by up to 10 blocks
            // with a per-index phase.
            float y = (float) (l.pos().y - cam.y + 90 + rnd.nextDouble() * 160 + Math.sin(t * 0.3 + i) * 10);
            float shade = 0.75f + 0.35f * (float) rnd.nextDouble();
            float band = (float) Math.sin(rr * 0.02 + i) * 0.15f;
            // Sizes range from 40 to 130; band shifts red up and blue down per ring, and each
            // channel is capped at 1.
            RenderUtil.billboard(b, x, y, z, (float) (40 + rnd.nextDouble() * 90), spiral, right, up,
                    Math.min(1f, cr * shade + band), Math.min(1f, cg * shade),
                    Math.min(1f, cb * shade - band * 0.5f), 0.55f * fade);
        }
        RenderUtil.draw(b);
        RenderSystem.depthMask(true);
    }

    /** Heat shimmer drawn with the refraction shader. */
    private static void renderHaze(Payloads.Lingering l, Vec3 cam, double now, float fade,
                                   Vector3f right, Vector3f up) {
        var s = ModShaders.refract;
        // Returns with nothing drawn when the shader is absent, low-end mode is on or
        // post-processing is disabled.
        if (s == null || CelestialClientConfig.lowEnd()
                || !CelestialClientConfig.POST_PROCESSING.get()) return;
        // distance cull
        double dist = cam.distanceTo(l.pos());
        // Skips haze more than 300 blocks beyond the residue radius.
        if (dist > l.radius() + 300) return;
        // The refraction shader samples this scene copy, so it is bound before the quads are
        // drawn.
        int tex = PostFxRenderer.sceneCopyForRefraction();
        var win = Minecraft.getInstance().getWindow();
        RenderSystem.setShaderTexture(0, tex);
        ModShaders.set(s, "ScreenSize", win.getWidth(), win.getHeight());
        ModShaders.set(s, "Time", (float) now);
        ModShaders.set(s, "Mode", 1f);
        ModShaders.set(s, "Strength", 0.006f * fade);
        ModShaders.set(s, "Tint", 1f, 0.5f, 0.2f, 0.04f * fade);
        RenderSystem.setShader(() -> s);
        RenderUtil.alphaBlend(); RenderSystem.depthMask(false); RenderSystem.disableCull();
        BufferBuilder b = RenderUtil.beginPTN();
        // The XOR gives the haze a different random stream from the storm for the same residue.
        var rnd = new SplittableRandom(l.seed() ^ 0x4dL);
        // Every quad gets the same normal, perpendicular to camera right and up.
        Vector3f n = new Vector3f(right).cross(up).normalize();
        for (int i = 0; i < 40; i++) {
            double a = rnd.nextDouble() * Math.PI * 2;
            double rr = Math.sqrt(rnd.nextDouble()) * l.radius();
            float x = (float) (l.pos().x - cam.x + Math.cos(a) * rr);
            float z = (float) (l.pos().z - cam.z + Math.sin(a) * rr);
            float y = (float) (l.pos().y - cam.y - 10);
            float w = 24f, h = 30f;
            // Each row is x-sign, height factor, u, v; the quad spans 48 blocks along the
            // horizontal part of screen-right and 60 blocks upward, starting 10 blocks below the
            // entry position.
            float[][] q = {{-1, 0, 0, 1}, {1, 0, 1, 1}, {1, 1, 1, 0}, {-1, 0, 0, 1}, {1, 1, 1, 0}, {-1, 1, 0, 0}};
            for (var v : q) b.addVertex(x + right.x * w * v[0], y + h * v[1] * 2, z + right.z * w * v[0])
                    .setUv(v[2], v[3]).setNormal(n.x, n.y, n.z);
        }
        RenderUtil.draw(b);
        // Restores the cull and depth-mask state changed before the draw.
        RenderSystem.enableCull(); RenderSystem.depthMask(true);
    }

    /**
     * Zeroing the end times makes both envelopes return 0 until the next apply.
     */
    public static void clear() {
        redStart = redEnd = winterEnd = 0;
        LINGERING.clear();
    }
}
