/*
 * Registers a client-only /celestialpreview command that plays a strike's visuals at the point the
 * player looks at, without asking the server. run finds the target with a ray cast and queues
 * play. play registers a targeting circle, a cutscene and an incoming strike under a fresh id, and
 * stores one impact with its due game time. onTick passes that impact to the effect manager when
 * the time arrives. Only one impact is held, so a second preview started before the first lands
 * replaces it.
 */
package com.brilalio.client.dev;

import com.brilalio.celestial.CelestialBody;
import com.brilalio.client.cutscene.CutsceneDirector;
import com.brilalio.client.render.fx.ImpactEffectManager;
import com.brilalio.client.render.fx.IncomingStrikes;
import com.brilalio.client.render.fx.TargetingCircles;
import com.brilalio.network.Payloads;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

/**
 * DEV TOOL: plays the strike cinematic (targeting circle, cutscene, incoming
 * strike and impact) client-side at the point the player is looking at,
 * via the /celestialpreview command.
 */
@EventBusSubscriber(modid = "brilalio", value = Dist.CLIENT)
public final class CinematicPreview {
    private CinematicPreview() {
    }

    /**
     * Each play takes the next id counting up from this base.
     */
    private static final int PREVIEW_ID_BASE = 1_000_000;
    private static int nextId = PREVIEW_ID_BASE;
    private static Payloads.Impact pendingImpact;
    /**
     * A value of -1 together with a null pendingImpact means no impact is queued.
     */
    private static long impactAt = -1;

    @SubscribeEvent
    public static void onCommands(RegisterClientCommandsEvent event) {
        // The yield is optional and defaults to 1.0; when given, the argument type limits it to
        // 0.05 through 1.0.
        event.getDispatcher().register(Commands.literal("celestialpreview")
                .then(Commands.argument("body", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                Arrays.stream(CelestialBody.values()).map(CelestialBody::id), b))
                        .executes(c -> run(StringArgumentType.getString(c, "body"), 1.0f))
                        .then(Commands.argument("yield", FloatArgumentType.floatArg(0.05f, 1.0f))
                                .executes(c -> run(StringArgumentType.getString(c, "body"),
                                        FloatArgumentType.getFloat(c, "yield"))))));
    }

    private static int run(String id, float yield) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            return 0;
        }
        // Aim point: where the player looks, up to about the view distance.
        Vec3 eye = mc.player.getEyePosition();
        // Reach is max(48, render distance × 16 − 24): 12 chunks gives 168 blocks, and 2 chunks
        // gives 8, which is raised to 48.
        Vec3 end = eye.add(mc.player.getLookAngle()
                .scale(Math.max(48, mc.options.getEffectiveRenderDistance() * 16 - 24)));
        HitResult hit = mc.level.clip(new ClipContext(
                eye, end, ClipContext.Block.OUTLINE,
                ClipContext.Fluid.ANY, mc.player));
        // On a miss the target is the end point of the ray, possibly in mid-air.
        Vec3 target = hit.getType() == HitResult.Type.MISS
                ? end : hit.getLocation();
        // Play on the client thread's task queue.
        mc.execute(() -> play(CelestialBody.byId(id), target, yield));
        mc.player.displayClientMessage(Component.translatable(
                "message.brilalio.preview", CelestialBody.byId(id).displayName()), true);
        return 1;
    }

    public static void play(CelestialBody body, Vec3 target, float yield) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        // The 260-tick delay is shared by the cutscene, the incoming strike and the impact time,
        // which keeps them in step.
        int id = nextId++;
        int delay = 260;
        // Radii scale with yield but have floors; for example, crater radius 20 at yield 0.1 gives
        // 2, which is raised to 4, and shock cannot go below 8.
        float crater = Math.max(4, body.craterRadius() * yield);
        float shock = Math.max(8, body.shockwaveRadius() * yield);
        TargetingCircles.add(new Payloads.Targeting(id, target, crater, 20));
        CutsceneDirector.start(new Payloads.StartCutscene(id, body.id(), target, delay, crater));
        IncomingStrikes.add(new Payloads.IncomingStrike(
                id, body.id(), target, delay, 90, crater, shock, false, ""));
        // Impact is held back until the strike's delay has passed.
        int flags = Payloads.Impact.FLAG_MAJOR | Payloads.Impact.FLAG_VISUAL_ONLY | Payloads.Impact.FLAG_METEORS;
        // The impact uses the negated preview id and a seed derived from the id, and is flagged
        // visual-only.
        pendingImpact = new Payloads.Impact(
                -id, target, crater, shock, body.blastClass, body.type.ordinal(),
                id * 7919L, mc.level.getGameTime() + delay,
                body.id(), flags,
                48f, 0);
        impactAt = mc.level.getGameTime() + delay;
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (pendingImpact != null && mc.level != null) {
            // Fires once game time reaches impactAt; while the level is null, the impact stays
            // pending.
            if (mc.level.getGameTime() >= impactAt) {
                ImpactEffectManager.add(pendingImpact);
                pendingImpact = null;
            }
        }
    }
}
