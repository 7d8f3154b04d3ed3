/*
 * Holds client-side state for gauntlet targeting and incoming strikes, and draws both. onIncoming
 * stores warnings by strike id with an absolute impact tick. tick prunes expired warnings, repeats
 * a siren while the player is near any warning, and recomputes the sneak-aim point by raycast.
 * renderWorld and the HUD methods only read the static fields that tick last wrote, so they show
 * the aim from the latest tick. clear resets all of this state.
 */
package com.brilalio.client.hud;

import com.brilalio.BrilaLio;
import com.brilalio.celestial.CelestialBody;
import com.brilalio.client.cutscene.CutsceneDirector;
import com.brilalio.client.render.RenderUtil;
import com.brilalio.client.render.SafeRender;
import com.brilalio.client.render.fx.TargetingCircles;
import com.brilalio.config.CelestialConfig;
import com.brilalio.item.CelestialGauntletItem;
import com.brilalio.network.Payloads;
import com.brilalio.registry.ModSounds;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side presentation for the gauntlet: the targeting reticle shown while sneak-aiming (forecasting the crater),
 * and incoming-strike warnings in the HUD with a looping siren when one threatens you.
 */
public final class StrikeHud {

    private static final ResourceLocation ARROW = BrilaLio.id("textures/fx/warning_arrow.png");

    /**
     * impactTime is an absolute game tick, not a countdown; crater and shock are radii measured in
     * the horizontal plane.
     */
    private record Warning(CelestialBody body, Vec3 target, double impactTime, float crater, float shock) {}

    /** Active warnings keyed by strike id; pruned shortly after impact. */
    private static final Map<Integer, Warning> WARNINGS = new HashMap<>();
    /**
     * Game tick of the last siren; at 0, the first siren can play as soon as the game time reaches
     * 40.
     */
    private static long lastSiren;

    /** The live aim point while sneaking with the gauntlet, for the reticle. */
    @Nullable private static Vec3 aim;
    /**
     * Defaults used until the first tick that sets an aim point.
     */
    private static CelestialBody aimBody = CelestialBody.MOON;
    private static float aimYield = 1f;

    private StrikeHud() {}

    // ---- Incoming-strike warnings ----
    public static void onIncoming(Payloads.IncomingStrike p) {
        Minecraft mc = Minecraft.getInstance();
        // Payloads with warn false are ignored. A repeated strike id replaces the earlier warning.
        if (!p.warn() || mc.player == null || mc.level == null) return;
        double now = mc.level.getGameTime();
        WARNINGS.put(p.strikeId(), new Warning(CelestialBody.byId(p.bodyId()), p.target(),
                now + p.ticksUntilImpact(), p.craterRadius(), p.shockwaveRadius()));
    }

    // ---- Per-tick: aim reticle, warning prune, looping siren ----
    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) return;
        long now = mc.level.getGameTime();
        // A warning is kept two ticks past impact; one due at tick 1000 is removed at tick 1003.
        WARNINGS.values().removeIf(w -> now > w.impactTime + 2);

        // Looping siren while anything is inbound within range.
        Warning near = nearest(player.position());
        // The siren sounds at most once every 40 ticks, and never during a cutscene.
        if (near != null && !CutsceneDirector.active() && now - lastSiren >= 40) {
            lastSiren = now;
            mc.getSoundManager().play(SimpleSoundInstance.forUI(
                    ModSounds.IMPACT_SIREN.get(), 1f, 0.7f));
        }

        // Sneak-aim raycast for the reticle.
        aim = null;
        ItemStack gaunt = gauntlet(player);
        if (!gaunt.isEmpty() && player.isShiftKeyDown() && mc.screen == null && !CutsceneDirector.active()) {
            int chunks = mc.options.getEffectiveRenderDistance();
            int range = CelestialConfig.RAYCAST_RANGE.get();
            // Caps the ray at the visible distance. At 12 chunks, 12 × 16 − 24 = 168 blocks. At 2
            // chunks the result would be 8, so the floor of 48 applies.
            if (CelestialConfig.LIMIT_RANGE_TO_VIEW.get()) range = Math.min(range, Math.max(48, chunks * 16 - 24));
            Vec3 eye = player.getEyePosition();
            Vec3 end = eye.add(player.getLookAngle().scale(range));
            // With the OUTLINE shape and ANY fluid, the ray stops at block outlines and at water
            // or lava surfaces.
            HitResult hit = mc.level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE,
                    ClipContext.Fluid.ANY, player));
            // On a miss, the point at the full ray length in open air is used as the aim point.
            aim = hit.getType() == HitResult.Type.MISS ? end : hit.getLocation();
            aimBody = CelestialGauntletItem.selected(gaunt);
            aimYield = CelestialGauntletItem.yieldOf(gaunt);
        }
    }

    /**
     * Returns the first gauntlet found; the main hand comes before the off hand in
     * InteractionHand.values().
     */
    private static ItemStack gauntlet(LocalPlayer p) {
        for (InteractionHand h : InteractionHand.values()) {
            ItemStack s = p.getItemInHand(h);
            if (s.getItem() instanceof CelestialGauntletItem) return s;
        }
        return ItemStack.EMPTY;
    }

    @Nullable
    private static Warning nearest(Vec3 pos) {
        Warning best = null;
        double bd = Double.MAX_VALUE;
        for (Warning w : WARNINGS.values()) {
            // Only horizontal distance counts, so height differences are ignored.
            double d = Math.sqrt(Math.pow(pos.x - w.target.x, 2) + Math.pow(pos.z - w.target.z, 2));
            // A warning counts as a threat only within 1.2 times its shockwave radius. The result
            // is the closest threat, or null if there is none.
            if (d > w.shock * 1.2) continue;
            if (d < bd) { bd = d; best = w; }
        }
        return best;
    }

    // ---- In-world targeting reticle: the would-be crater + blast rings at the aim point ----
    public static void renderWorld(Camera camera, float partial) {
        if (aim == null) return;
        Vec3 cam = camera.getPosition();
        // The floors of 4 and 8 keep the rings visible at low yields, while the HUD readout shows
        // the unclamped crater value.
        float crater = Math.max(4, aimBody.craterRadius() * aimYield);
        float shock = Math.max(8, aimBody.shockwaveRadius() * aimYield);
        // Coordinates are relative to the camera and lifted 0.4 above the hit point.
        float x = (float) (aim.x - cam.x), y = (float) (aim.y - cam.y) + 0.4f, z = (float) (aim.z - cam.z);
        // pulse swings between 0.2 and 1.0 with a period of about 1.13 s (2π × 180 ms).
        float pulse = 0.6f + 0.4f * (float) Math.sin(Util.getMillis() / 180.0);

        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        RenderUtil.additive();
        // With depth testing off and no depth writes, the rings show through terrain and leave the
        // depth buffer untouched for later draws.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderUtil.depthClamp(true);
        BufferBuilder b = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        // The line thickness is 0.6% of the crater radius with a floor of 0.4; for example, a
        // crater of 100 gives 0.6.
        float th = Math.max(0.4f, crater * 0.006f);
        TargetingCircles.ring(b, x, y, z, crater, th, 1f, 0.75f, 0.2f, 0.75f * pulse);    // crater
        TargetingCircles.ring(b, x, y, z, shock, th * 0.6f, 1f, 0.4f, 0.1f, 0.25f * pulse); // shockwave
        TargetingCircles.ring(b, x, y, z, Math.max(1.5f, crater * 0.03f), th, 1f, 1f, 1f, 0.9f); // center
        RenderUtil.draw(b);
        RenderUtil.depthClamp(false);
        // State is restored in reverse order, ending with a switch from additive blending back to
        // alpha blending.
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderUtil.alphaBlend();
    }

    // ---- HUD ----
    public static void renderHud(GuiGraphics g, DeltaTracker delta) {
        SafeRender.run("hud",
                () -> drawHud(g, delta));
    }

    private static void drawHud(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || mc.options.hideGui) return;
        int w = g.guiWidth(), h = g.guiHeight();
        Font font = mc.font;

        // Targeting readout: the body, its class, and the crater + distance the impact would carve.
        if (aim != null) {
            double dist = mc.player.getEyePosition().distanceTo(aim);
            // The crater size is rounded and the distance truncated. The yield percentage appears
            // only below full yield; for example, 0.5 shows as 50%.
            Component line = Component.literal("⌖ ").append(aimBody.displayName())
                    .append("  ·  ").append(Component.translatable("hud.brilalio.class", aimBody.blastClassNumeral()))
                    .append("  ·  ").append(Component.translatable("hud.brilalio.aim",
                            Math.round(aimBody.craterRadius() * aimYield), (int) dist))
                    .append(aimYield < 0.999f ? Component.literal("  ·  " + Math.round(aimYield * 100) + "%") : Component.empty());
            g.drawCenteredString(font, line, w / 2, h / 2 + 14, 0xFFFFC040);
            g.drawCenteredString(font, Component.translatable("hud.brilalio.aim_hint"), w / 2, h / 2 + 26, 0xA0FFFFFF);
            // Standing inside the would-be crater/blast — warn you're about to eat it.
            Vec3 me = mc.player.position();
            double flat = Math.sqrt(Math.pow(me.x - aim.x, 2) + Math.pow(me.z - aim.z, 2));
            // The crater warning has a 1.35× margin; for a crater of 30 at full yield it shows
            // within 40.5 blocks horizontally. Outside that, the shockwave warning covers the rest
            // of the shockwave radius.
            if (flat < aimBody.craterRadius() * aimYield * 1.35) {
                // Alternates between two colours every 350 ms.
                boolean blink = (Util.getMillis() / 350) % 2 == 0;
                g.drawCenteredString(font, Component.translatable("hud.brilalio.aim_inside_crater"),
                        w / 2, h / 2 + 40, blink ? 0xFFFF3030 : 0xFFFFA0A0);
            } else if (flat < aimBody.shockwaveRadius() * aimYield) {
                g.drawCenteredString(font, Component.translatable("hud.brilalio.aim_inside_shock"),
                        w / 2, h / 2 + 40, 0xFFFFB040);
            }
        }

        // Incoming-strike banner + side pointer toward the nearest threat.
        Warning warn = nearest(mc.player.position());
        // The banner is drawn only when some warning is within 1.2 shockwave radii, and not during
        // a cutscene. The aim readout above is drawn either way.
        if (warn == null || CutsceneDirector.active()) return;
        // Adding the partial tick makes the countdown move smoothly between ticks.
        double now = (double) mc.level.getGameTime() + delta.getGameTimeDeltaPartialTick(true);
        // Converts ticks to seconds at 20 per second, clamped so the countdown holds at T-0.0
        // during the two ticks after impact before pruning.
        double secs = Math.max(0, (warn.impactTime - now) / 20.0);
        boolean blink = (Util.getMillis() / 300) % 2 == 0;
        Vec3 p = mc.player.position();
        double dist = Math.sqrt(Math.pow(p.x - warn.target.x, 2) + Math.pow(p.z - warn.target.z, 2));
        // The player counts as at ground zero when their horizontal distance is inside the crater
        // radius.
        boolean zero = dist < warn.crater;

        int bg = blink ? 0xB0A00000 : 0x90500000;
        g.fill(0, 6, w, 46, bg);
        Component title = Component.translatable(zero ? "hud.brilalio.ground_zero" : "hud.brilalio.inbound")
                .withStyle(ChatFormatting.BOLD);
        g.pose().pushPose();
        // Scaling happens after moving to the centre point, so the title is centred at x = 0 in
        // scaled space.
        g.pose().translate(w / 2f, 12, 0);
        g.pose().scale(1.6f, 1.6f, 1f);
        g.drawCenteredString(font, title, 0, 0, 0xFFFFFFFF);
        g.pose().popPose();
        Component sub = warn.body.displayName().copy().append(
                String.format("  ·  T-%.1fs  ·  %d m", secs, (int) dist));
        g.drawCenteredString(font, sub, w / 2, 32, 0xFFFFD0D0);

        // Two identical arrows are drawn, 110 px to each side of the centre, both pointing the
        // same way.
        drawArrow(g, w / 2 - 110, 26, warn, mc);
        drawArrow(g, w / 2 + 110, 26, warn, mc);
    }

    private static void drawArrow(GuiGraphics g, int cx, int cy, Warning warn, Minecraft mc) {
        Vec3 p = mc.player.position();
        // atan2 gives the target's angle in the XZ plane. A yaw of 0 looks along +Z, which is
        // atan2 angle yaw + 90°, so subtracting that makes ang zero when the target lies straight
        // ahead.
        double ang = Math.atan2(warn.target.z - p.z, warn.target.x - p.x) - Math.toRadians(mc.player.getYRot() + 90);
        g.pose().pushPose();
        g.pose().translate(cx, cy, 0);
        g.pose().mulPose(Axis.ZP.rotation((float) ang + (float) Math.PI / 2));
        RenderSystem.enableBlend();
        // The whole 64 × 64 texture is scaled into an 18 × 18 square centred on the origin, so the
        // arrow rotates about its own centre.
        g.blit(ARROW, -9, -9, 18, 18, 0, 0, 64, 64, 64, 64);
        g.pose().popPose();
    }

    /**
     * Drops all warnings and the aim point, and resets the siren timer: a timer kept from another
     * world's later game time would silence the siren in the next world.
     */
    public static void clear() { WARNINGS.clear(); aim = null; lastSiren = 0; }
}
