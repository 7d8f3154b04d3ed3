package com.brilalio.client.render.fx;

import com.brilalio.BrilaLio;
import com.brilalio.celestial.CelestialBody;
import com.brilalio.client.render.PlanetRenderer;
import com.brilalio.client.render.RenderUtil;
import com.brilalio.network.Payloads;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Tracks live incoming celestial bodies on the client. Each body falls along a fixed axis from far
 * away down to its target, then sinks into the ground after impact.
 */
public final class IncomingStrikes {
    /** Ticks over which the body sinks into the ground after it lands. */
    public static final int SINK_TICKS = 14;

    /**
     * A strike's state is fixed at creation; updates replace the whole record, keyed by id, rather
     * than mutating it.
     */
    public record Strike(int id, CelestialBody body, Vec3 target, double impactTime,
                         int flightTicks, Vec3 fallDir, float worldRadius, double startDistance) {

        /**
         * Fraction of the flight elapsed, clamped to 0..1; flight starts flightTicks before
         * impactTime. A flightTicks of 0 is treated as 1 to avoid dividing by zero.
         */
        public float progress(double t) {
            double start = impactTime - flightTicks;
            return (float) Math.max(0, Math.min(1, (t - start) / Math.max(1, flightTicks)));
        }

        /**
         * The body's world centre. In the air it falls from {@code startDistance} down to the
         * surface, with an eased descent (far slow, close fast).
         */
        public Vec3 position(double t) {
            double round = worldRadius * 0.92; // approx-surface altitude for the planet's round body
            if (t >= impactTime) {
                // After impact the body sinks along its fall axis, capped at part of its radius.
                double sink = Math.min(worldRadius * 0.6, (t - impactTime) * worldRadius * 0.045);
                return target.add(fallDir.scale(-(round - sink)));
            }
            float p = progress(t);
            // The 1.3 exponent keeps the body far for most of the flight; at p = 0.5 it is still
            // about 41% of startDistance above the surface.
            double dist = round + startDistance * Math.pow(1.0f - p, 1.3); // ease in hard at the end
            return target.add(fallDir.scale(-dist));
        }

        /** Distance left until surface contact. */
        public double remaining(double t) { return position(t).distanceTo(target) - worldRadius * 0.92; }
    }

    private static final ResourceLocation FIRE = BrilaLio.id("textures/fx/fire.png");
    private static final Map<Integer, Strike> STRIKES = new HashMap<>();
    private IncomingStrikes() {}

    /** World-space radius that keeps the body legible but proportionate to its strike radius. */
    public static float worldRadius(float craterRadius) {
        // A crater radius of 1000 gives 220; results are held between 6 and 420.
        return Math.max(6.0f, Math.min(420.0f, craterRadius * 0.22f));
    }

    /** Fractional in-world time, so the plunge is smooth at any frame rate (not tick-quantized). */
    private static double now(float frac) {
        Minecraft mc = Minecraft.getInstance();
        // Returns 0 with no level loaded, so strikes added then get impact times relative to zero.
        return mc.level == null ? 0 : (double) mc.level.getGameTime() + frac;
    }

    // === Events (called from the client packet handler) ===

    public static void add(Payloads.IncomingStrike incoming) {
        CelestialBody body = CelestialBody.byId(incoming.bodyId());
        double now = now(0);
        // Black holes are drawn smaller and capped in size; everything else uses its full radius.
        boolean isHole = body == CelestialBody.BLACK_HOLE;
        float radius = isHole ? Math.min(40f, worldRadius(incoming.craterRadius()) * 0.2f)
                : worldRadius(incoming.craterRadius());
        Strike prev = STRIKES.get(incoming.strikeId());
        Vec3 dir;
        double startDistance;
        if (prev != null) {
            // Update of a known strike: keep its fall axis and continue from its current distance.
            dir = prev.fallDir;
            // Restart from how far the body still is from the surface, but never closer than one
            // radius, so the re-timed fall does not jump to the ground.
            startDistance = Math.max(radius, prev.remaining(now));
        } else {
            // New strike: gravity-aligned with a deterministic slight per-strike lean, and a long fall.
            double angle = (incoming.strikeId() * 2.399963) % (Math.PI * 2);
            // Horizontal parts of 0.6 against a vertical of -1 tilt the axis roughly 31 degrees
            // from straight down.
            dir = new Vec3(Math.cos(angle) * 0.6, -1.0, Math.sin(angle) * 0.6).normalize();
            startDistance = Math.max(700.0f, radius * 16.0f);
        }
        // flightTicks is clamped to the ticks left, so a late packet shortens the flight instead
        // of starting the body mid-air; at least 1 keeps progress defined.
        STRIKES.put(incoming.strikeId(), new Strike(incoming.strikeId(), body,
                incoming.target(), now + incoming.ticksUntilImpact(),
                Math.max(1, Math.min(incoming.flightTicks(), incoming.ticksUntilImpact())),
                dir, radius, startDistance));
    }

    @Nullable public static Strike get(int strikeId) { return STRIKES.get(strikeId); }

    /**
     * Ticks (clamped to 0..40) until the latest impact among strikes near {@code center}.
     * 0 when nothing's in flight there.
     */
    public static double contactDelay(Vec3 center, double radius) {
        double now = now(0);
        double nearest = 0;
        for (Strike s : STRIKES.values()) {
            // Strikes count within at least 48 blocks even when the given radius is smaller.
            if (s.target.distanceTo(center) > Math.max(48, radius)) continue;
            // Takes the latest impact, not the soonest; already landed strikes give negative
            // values and are floored to 0 below.
            nearest = Math.max(nearest, s.impactTime - now);
        }
        return Math.max(0, Math.min(40, nearest));
    }

    public static void tick(long gameTime) {
        // Kept until SINK_TICKS past impact so the sinking phase still renders.
        STRIKES.values().removeIf(s -> gameTime > s.impactTime + SINK_TICKS);
    }

    public static void clear() { STRIKES.clear(); }

    /** Draws the fire trail behind a falling body. */
    private static void renderTrail(Camera camera, Strike s, double now, Vec3 cam, float p) {
        RenderSystem.setShaderTexture(0, FIRE);
        // Additive blending with depth writes off lets overlapping puffs brighten without hiding
        // each other; both are restored at the end.
        RenderUtil.additive();
        RenderSystem.depthMask(false);
        BufferBuilder buf = RenderUtil.beginBillboards();
        // The camera's left vector is negated to get the right vector for billboards.
        Vector3f right = new Vector3f(camera.getLeftVector()).negate();
        Vector3f up = new Vector3f(camera.getUpVector());
        boolean comet = s.body == CelestialBody.COMET;
        int puffs = comet ? 48 : 24;
        for (int i = 0; i < puffs; i++) {
            float t = (float) i / puffs;
            // Each puff samples the body's earlier position, up to 60 ticks back for comets and 30
            // for others, then is pushed further up the fall axis.
            Vec3 pos = s.position(now - t * (comet ? 60 : 30))
                    .add(s.fallDir.scale(-s.worldRadius * (0.5 + t * (comet ? 6 : 3))));
            float sz = s.worldRadius * (1.1f + t * 2.2f);
            // Quadratic fade toward the tail, brighter as the body nears the ground.
            float fade = (1 - t) * (1 - t) * (0.12f + 0.30f * p);
            float warm = 0.75f - t * 0.55f;
            // Comets burn blue-white; other bodies burn orange-red, cooling toward the tail.
            float cr = comet ? 0.55f : 1.0f, cg = comet ? 0.85f : Math.max(0.12f, warm * 0.7f),
                    cb = comet ? 1.0f : 0.08f;
            fade *= 0.6f; // keep the flame translucent so the body it trails stays readable
            RenderUtil.billboard(buf, (float) (pos.x - cam.x), (float) (pos.y - cam.y),
                    (float) (pos.z - cam.z), sz, t * 9 + (float) now * 0.05f, right, up, cr, cg, cb, fade);
        }
        RenderUtil.draw(buf);
        RenderSystem.depthMask(true);
        RenderUtil.alphaBlend();
    }

    /** Render every live approaching body at its current position. */
    public static void render(Camera camera, float partial) {
        if (STRIKES.isEmpty() || Minecraft.getInstance().level == null) return;
        double now = now(partial);
        Vec3 cam = camera.getPosition();
        float spin = (float) (now / 20.0);
        RenderUtil.depthClamp(true); // keep huge bodies from being cut off by the clip planes
        for (Strike s : STRIKES.values()) {
            float p = s.progress(now);
            // Bodies whose flight has not begun are skipped entirely.
            if (p <= 0) continue;
            Vec3 world = s.position(now);
            Vector3f off = new Vector3f((float) (world.x - cam.x), (float) (world.y - cam.y), (float) (world.z - cam.z));
            // Light direction mixes the direction toward the camera with a fixed upward bias, so
            // the visible face is lit.
            Vector3f sun = new Vector3f(off).negate().normalize().mul(0.6f).add(0.25f, 0.75f, 0.1f).normalize();
            float r = s.worldRadius;
            boolean landed = now >= s.impactTime;
            if (s.body == CelestialBody.BLACK_HOLE) {
                PlanetRenderer.render(s.body, off, r, spin * 0.4f, sun, spin, 1.0f);
                continue; // dark body: no trail, no atmosphere glow
            }
            if (!landed) renderTrail(camera, s, now, cam, p);
            PlanetRenderer.render(s.body, off, r, spin * 0.4f, sun, spin, 1.0f);
            float fire = landed ? 1.2f : 0.3f + 0.7f * p; // glow brightens along the descent
            PlanetRenderer.renderAtmosphere(off, r * (1.08f + 0.10f * p), 0xFF7A20, fire, 1.4f);
            PlanetRenderer.renderAtmosphere(off, r * 1.35f, 0xFFC060, fire * 0.5f, 2.2f);
        }
        RenderUtil.depthClamp(false);
    }
}
