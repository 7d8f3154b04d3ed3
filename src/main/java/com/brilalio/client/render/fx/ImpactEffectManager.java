/*
 * Holds the active impact effects in one list: add queues an effect from a network payload, tick
 * advances each and drops the finished ones, and render draws them all inside a single depth-clamp
 * span.
 */
package com.brilalio.client.render.fx;

import com.brilalio.client.render.RenderUtil;
import com.brilalio.network.Payloads;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

import org.joml.Matrix4f;

/**
 * Registry for active {@link ImpactEffect} instances.
 */
public final class ImpactEffectManager {
    private static final List<ImpactEffect> EFFECTS = new ArrayList<>();

    private ImpactEffectManager() {}

    public static void add(Payloads.Impact p) {
        // Each effect starts once the strike makes contact.
        Minecraft mc = Minecraft.getInstance();
        double now = mc.level == null ? 0 : mc.level.getGameTime();
        // The effect's start time is the current game time plus the strike's contact delay; with
        // no level loaded the base time is 0.
        EFFECTS.add(new ImpactEffect(p, now + IncomingStrikes.contactDelay(p.center(), p.radius())));
        // The final impact of a black hole ends it.
        if (p.has(Payloads.Impact.FLAG_BLACK_HOLE_FINAL)) {
            // The black hole's state is cleared immediately, not shrunk over the collapse ticks.
            BlackHoleRenderer.collapseNow();
        }
    }

    public static void tick() {
        Camera cam = Minecraft.getInstance().gameRenderer.getMainCamera();
        // Effects whose tick returns false are removed here.
        EFFECTS.removeIf(e -> !e.tick(cam));
    }

    /** World-space pass with depth clamping enabled. */
    public static void render(Camera camera, float partial, Matrix4f view, Matrix4f proj) {
        if (EFFECTS.isEmpty()) return;
        RenderUtil.depthClamp(true);
        for (ImpactEffect e : EFFECTS) e.render(camera, partial, view, proj);
        RenderUtil.depthClamp(false);
    }

    public static boolean any() {
        return !EFFECTS.isEmpty();
    }

    public static void clear() {
        EFFECTS.clear();
    }
}
