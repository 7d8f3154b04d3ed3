/*
 * Client-side game-bus handlers that drive the mod's visual effects each tick, frame and render
 * stage, plus camera, FOV, fog and hand adjustments. Each client tick advances every effect store
 * while a level is loaded and polls the selector key. Before each frame the cutscene advances. The
 * world render stages then draw the sky dome and the in-world overlays, followed by screen
 * post-FX. The static flag CinematicCamera.active gates the camera-angle, FOV and hand handlers,
 * and logging out clears every store so effects do not carry over to the next connection.
 */
package com.brilalio.client;

import com.brilalio.client.cutscene.CinematicCamera;
import com.brilalio.client.cutscene.CutsceneDirector;
import com.brilalio.client.cutscene.SpaceScene;
import com.brilalio.client.gui.CelestialSelectorScreen;
import com.brilalio.client.hud.StrikeHud;
import com.brilalio.client.render.RenderUtil;
import com.brilalio.client.render.SafeRender;
import com.brilalio.client.render.fx.BlackHoleRenderer;
import com.brilalio.client.render.fx.BlockDamageOverlay;
import com.brilalio.client.render.fx.FxState;
import com.brilalio.client.render.fx.ImpactEffectManager;
import com.brilalio.client.render.fx.IncomingStrikes;
import com.brilalio.client.render.fx.PostFxRenderer;
import com.brilalio.client.render.fx.SkyEffects;
import com.brilalio.client.render.fx.TargetingCircles;
import com.brilalio.item.CelestialGauntletItem;

import net.minecraft.Util;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.joml.Matrix4f;

/** Render-stage + tick + camera + fog interception on the game bus. */
@EventBusSubscriber(modid = "brilalio", value = Dist.CLIENT)
public final class ClientEvents {

    private ClientEvents() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // With no level loaded, nothing below runs: no effect store advances and the selector key
        // is not polled.
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        FxState.tick();
        ImpactEffectManager.tick();
        TargetingCircles.tick();
        // IncomingStrikes is the only store here that is given the level's game time rather than
        // ticking on its own.
        IncomingStrikes.tick(mc.level.getGameTime());
        BlackHoleRenderer.tick();
        SkyEffects.tick();
        StrikeHud.tick();
        // Selector keybind: open the selector for the first hand holding the gauntlet.
        while (ClientSetup.OPEN_SELECTOR.consumeClick()) {
            // The while loop drains every queued click. A click is dropped if there is no player
            // or a screen is already open. InteractionHand.values() yields the main hand before
            // the off hand, so the main hand wins when both hold a gauntlet.
            if (mc.player != null && mc.screen == null) {
                for (InteractionHand h : InteractionHand.values()) {
                    if (mc.player.getItemInHand(h).getItem() instanceof CelestialGauntletItem) {
                        mc.setScreen(new CelestialSelectorScreen(h));
                        break;
                    }
                }
            }
        }
    }

    /** Advance the cutscene at frame rate, just before rendering. */
    @SubscribeEvent
    public static void onFrame(RenderFrameEvent.Pre event) {
        if (CutsceneDirector.active()) {
            // The partial tick is the fraction of the current tick already elapsed, which lets the
            // cutscene move smoothly between ticks.
            CutsceneDirector.frame(event.getPartialTick().getGameTimeDeltaPartialTick(true));
        }
    }

    /**
     * Fires once per render stage, but only AFTER_SKY and AFTER_LEVEL do any work. Camera, partial
     * tick and both matrices are read once up front so the lambdas below can capture them.
     */
    @SubscribeEvent
    public static void onRenderStage(RenderLevelStageEvent event) {
        Camera camera = event.getCamera();
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        Matrix4f view = event.getModelViewMatrix();
        Matrix4f proj = event.getProjectionMatrix();

        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
            SafeRender.run("sky", () -> SkyEffects.renderSkyDome(view, partial));
        } else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            // beginWorld and endWorld bracket all in-world draws, and the finally block guarantees
            // endWorld still runs if anything escapes the block. Each draw goes through
            // SafeRender.run under its own label, in this fixed order. Only the black hole and
            // impact effects also take the view and projection matrices.
            RenderUtil.beginWorld(view);
            try {
                SafeRender.run("damage_overlay", () -> BlockDamageOverlay.render(camera));
                SafeRender.run("lingering", () -> SkyEffects.renderLingering(camera, partial));
                SafeRender.run("targeting", () -> TargetingCircles.render(camera, partial));
                SafeRender.run("aim_preview", () -> StrikeHud.renderWorld(camera, partial));
                SafeRender.run("incoming", () -> IncomingStrikes.render(camera, partial));
                SafeRender.run("black_hole", () -> BlackHoleRenderer.render(camera, partial, view, proj));
                SafeRender.run("impact", () -> ImpactEffectManager.render(camera, partial, view, proj));
            } finally {
                RenderUtil.endWorld();
            }
            // The frame tint is applied after endWorld and outside SafeRender, before the post-FX
            // decision.
            SkyEffects.frameTint(partial);
            // During the space phase screen post-FX is skipped; the per-frame inputs are still
            // reset so they don't carry over into later frames.
            if (!CutsceneDirector.spacePhase()) {
                SafeRender.run("post", () -> PostFxRenderer.apply(proj, view));
            } else {
                FxState.resetFrameInputs();
            }
        }
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        // While the cinematic camera is active, shake is not applied at all.
        if (CinematicCamera.active) return; // cinematic owns orientation
        // Shake is driven by wall-clock seconds, not game ticks; for example, 1500 ms gives 1.5.
        // The offsets are yaw, pitch and roll in that order, each added to the angle the game
        // computed.
        float[] s = FxState.shakeOffsets(Util.getMillis() / 1000.0);
        // An all-zero offset means no shake, so the event is left untouched.
        if (s[0] == 0 && s[1] == 0 && s[2] == 0) return;
        event.setYaw(event.getYaw() + s[0]);
        event.setPitch(event.getPitch() + s[1]);
        event.setRoll(event.getRoll() + s[2]);
    }

    @SubscribeEvent
    public static void onFov(ViewportEvent.ComputeFov event) {
        // The FOV is replaced only while the cinematic camera runs; otherwise the game's own value
        // stands.
        if (CinematicCamera.active) {
            event.setFOV(CinematicCamera.fov);
        }
    }

    @SubscribeEvent
    public static void onFogColor(ViewportEvent.ComputeFogColor event) {
        // The current fog colour is packed into an array that fogColor modifies in place, and the
        // result is written back channel by channel.
        float[] rgb = {event.getRed(), event.getGreen(), event.getBlue()};
        SkyEffects.fogColor(rgb, (float) event.getPartialTick());
        event.setRed(rgb[0]);
        event.setGreen(rgb[1]);
        event.setBlue(rgb[2]);
    }

    @SubscribeEvent
    public static void onFog(ViewportEvent.RenderFog event) {
        float scale = SkyEffects.fogScale((float) event.getPartialTick());
        // A scale of 0.999 or more counts as no change. Otherwise the far plane is scaled by the
        // full factor and the near plane by 60% of it; for scale 0.5, far is halved and near
        // becomes 0.3 of its value. Cancelling the event is what makes the game use the changed
        // distances.
        if (scale < 0.999F) {
            event.scaleFarPlaneDistance(scale);
            event.scaleNearPlaneDistance(scale * 0.6F);
            event.setCanceled(true);
        }
    }

    /** Hide the first-person hand while the cinematic camera is active. */
    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        if (CinematicCamera.active) event.setCanceled(true);
    }

    /** Fully unwind the visual layers on disconnect so nothing leaks across servers. */
    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        CutsceneDirector.clear();
        // The cinematic flag is cleared directly because the camera-angle, FOV and hand handlers
        // above all read it.
        CinematicCamera.active = false;
        FxState.clear();
        ImpactEffectManager.clear();
        TargetingCircles.clear();
        IncomingStrikes.clear();
        BlackHoleRenderer.clear();
        SkyEffects.clear();
        BlockDamageOverlay.clear();
        SpaceScene.clear();
        StrikeHud.clear();
    }
}
