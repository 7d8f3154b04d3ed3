package com.brilalio.client.render.fx;

import com.brilalio.client.render.PlanetRenderer;
import com.brilalio.client.render.RenderUtil;
import com.brilalio.network.Payloads;
import com.brilalio.registry.ModSounds;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Client side of the black hole: tracks the singularity sent by the server,
 * plays its sounds, draws the horizon and feeds the screen-space lensing.
 */
public final class BlackHoleRenderer {
    private record Hole(Vec3 center, float pullRadius, long start, int duration) {}

    @Nullable
    private static Hole hole;
    /**
     * -1 means no collapse; the horizon radius only scales down while this is zero or more.
     */
    private static long collapseStart = -1L;   // client game time when the collapse began
    private static long lastHum;

    private BlackHoleRenderer() {}

    public static void handle(Payloads.BlackHole p) {
        if (p.phase() == 0) {
            hole = new Hole(p.center(), p.pullRadius(), p.startGameTime(), p.durationTicks());
            // A new hole cancels any collapse still running from the previous one.
            collapseStart = -1;
        } else {
            // Collapse: the horizon shrinks over 20 ticks.
            collapseStart = Minecraft.getInstance().level == null ? 0
                    : Minecraft.getInstance().level.getGameTime();
            Minecraft.getInstance().getSoundManager().play(
                    SimpleSoundInstance.forUI(ModSounds.BLACK_HOLE_COLLAPSE.get(), 1.0F, 1.0F));
        }
    }

    /**
     * Drops the hole at once, without the 20-tick shrink that handle starts for a nonzero phase.
     */
    static void collapseNow() {
        hole = null;
        collapseStart = -1;
    }

    /** The black hole's center, or null when there is none. */
    @Nullable
    public static Vec3 attractor() {
        return hole == null ? null : hole.center;
    }

    /** Horizon radius in world units; grows over 80 ticks and shrinks during the collapse. */
    public static float horizonRadius(double gameTime) {
        if (hole == null) return 0;
        double age = gameTime - hole.start;
        // Grows linearly from 14 to 40 over 80 ticks; at age 40 the radius is 14 + 26 * 0.5 = 27.
        float r = (float) (14 + 26 * Math.min(1.0, age / 80.0));
        if (collapseStart >= 0) {
            // Floored at 2% so the horizon never reaches zero mid-collapse; 10 ticks in gives r *
            // 0.5.
            r *= (float) Math.max(0.02, 1.0 - (gameTime - collapseStart) / 20.0);
        }
        return r;
    }

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (hole == null || mc.level == null || mc.player == null) return;
        long now = mc.level.getGameTime();
        // Kept for 200 ticks past the server duration so the collapse can play out before the hole
        // is dropped.
        if (now - hole.start > hole.duration + 200) {
            hole = null;
            return;
        }
        // Periodic hum, louder the closer the player is
        double d = mc.player.position().distanceTo(hole.center);
        // At most one hum every 110 ticks, and only within four pull radii of the center.
        if (now - lastHum >= 110 && d < hole.pullRadius * 4) {
            lastHum = now;
            // Volume falls linearly with distance but never below 0.2; at two pull radii it is
            // 0.5.
            float vol = (float) Math.max(0.2, 1.0 - d / (hole.pullRadius * 4));
            mc.getSoundManager().play(SimpleSoundInstance.forUI(
                    ModSounds.BLACK_HOLE_HUM.get(), 0.9F, vol));
        }
        FxState.shake(0.015F, true);
    }

    /**
     * World-space pass: draws the horizon 40 blocks above the center and sets
     * the lensing disc for the post-processing.
     */
    public static void render(Camera camera, float partial, Matrix4f view, Matrix4f proj) {
        Minecraft mc = Minecraft.getInstance();
        if (hole == null || mc.level == null) return;
        double now = (double) mc.level.getGameTime() + partial;
        Vec3 cam = camera.getPosition();
        // Camera-relative position of a point 40 blocks above the center, kept as floats to avoid
        // precision loss far from the origin.
        Vector3f rel = new Vector3f(
                (float) (hole.center.x - cam.x),
                (float) (hole.center.y + 40 - cam.y),
                (float) (hole.center.z - cam.z));
        float rh = horizonRadius(now);
        // Fades in over the first 60 ticks and scales both the horizon draw and the lens strength.
        float ramp = (float) Math.min(1.0, (now - hole.start) / 60.0);
        float time = (float) (now / 20.0);

        // Clamping keeps the distant horizon from being cut by the far plane.
        RenderUtil.depthClamp(true);
        PlanetRenderer.renderBlackHole(rel, rh, time, 1.0F, 0.5F + 1.2F * ramp);
        RenderUtil.depthClamp(false);

        // Spacetime's lens on the backdrop
        Vector4f clip = new Vector4f(rel, 1);
        view.transform(clip);
        proj.transform(clip);
        // A point behind the camera has w at or below zero and would project to a wrong screen
        // position, so the lens is left unset.
        if (clip.w > 0) {
            // NDC to 0..1 screen units.
            float sx = (clip.x / clip.w) * 0.5F + 0.5F;
            float sy = (clip.y / clip.w) * 0.5F + 0.5F;
            float dist = rel.length();
            // Angular size of a disc 2.6 times the horizon radius, as seen from this distance.
            float angular = (float) Math.atan2(rh * 2.6, dist);
            // m11 of a perspective matrix is 1 / tan(fovY / 2), so this gives the vertical
            // half-angle.
            float fovHalf = (float) Math.atan(1.0 / proj.m11());
            FxState.lensX = sx;
            FxState.lensY = sy;
            // Converted to a fraction of the screen height and capped at 0.6.
            FxState.lensRadius = Math.min(0.6F, angular / fovHalf * 0.5F);
            FxState.lensStrength = 1.4F * ramp;
        }
    }

    public static void clear() {
        hole = null;
        collapseStart = -1;
        // A hum time kept from another world's later game time would silence the next world's hum.
        lastHum = 0;
    }
}
