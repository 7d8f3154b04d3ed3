package com.brilalio.server;

import com.brilalio.client.render.fx.BlockDamageOverlay;
import com.brilalio.destruction.api.CataclysmEngine;
import com.brilalio.destruction.core.DestructionJobQueue;
import com.brilalio.destruction.effects.BlockDamageManager;
import com.brilalio.destruction.effects.SkyStateData;
import com.brilalio.destruction.material.MaterialRegistry;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * NeoForge game-bus server events for the destruction engine:
 * the shared tick, the cutscene lock, chunk load/send hooks, player block
 * breaking on damaged blocks, sky syncing and shutdown cleanup.
 */
@EventBusSubscriber(modid = "brilalio")
public final class ServerEvents {

    private ServerEvents() {}

    /** Drives strikes and the destruction engine after each server tick. */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Strikes are ticked before the engine, so anything a strike schedules this tick is
        // processed in the same tick.
        StrikeManager.tick(event.getServer());
        CataclysmEngine.tick(event.getServer());
    }

    /** Hold cutscene-locked players still. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            CutsceneLock.tick(sp);
        }
    }

    /** Cutscene-locked players take no damage. */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // The client check keeps the lock map, which only server ticks expire, from deciding
        // damage on the client side.
        if (event.getEntity() instanceof Player p && !p.level().isClientSide
                && CutsceneLock.isLocked(p)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Only full chunks in server levels are handed on; proto chunks during generation are
        // ignored.
        if (event.getLevel() instanceof ServerLevel level
                && event.getChunk() instanceof LevelChunk chunk) {
            DestructionJobQueue.onChunkLoad(level, chunk);
        }
    }

    /** Send our damage overlay for a chunk when it reaches a player. */
    @SubscribeEvent
    public static void onChunkSent(ChunkWatchEvent.Sent event) {
        BlockDamageManager.sendSnapshot(event.getPlayer(), event.getChunk());
    }

    /** A broken block leaves no damage overlay behind. */
    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        // Only clears overlays that exist, so a normal break does not write a zero entry.
        if (event.getLevel() instanceof ServerLevel level
                && BlockDamageManager.stageAt(level, event.getPos()) > 0) {
            BlockDamageManager.set(level, event.getPos(), 0);
        }
    }

    /** Damaged blocks break faster, scaled by their damage stage, on the server and the client. */
    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        event.getPosition().ifPresent(pos -> {
            // The client times the break, with the stages the server sent it.
            int stage = event.getEntity().level() instanceof ServerLevel level
                    ? BlockDamageManager.stageAt(level, pos) : BlockDamageOverlay.stageAt(pos);
            if (stage > 0) {
                // Speed is multiplied by one plus the stage, so a stage 3 block breaks four
                // times as fast.
                event.setNewSpeed(event.getNewSpeed() * (1 + stage));
            }
        });
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            // The sky state is sent on login and on every dimension change because it is stored
            // per level.
            SkyStateData.get(sp.serverLevel()).sendTo(sp);
        }
    }

    @SubscribeEvent
    public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            SkyStateData.get(sp.serverLevel()).sendTo(sp);
        }
    }

    @SubscribeEvent
    public static void onReload(AddReloadListenerEvent event) {
        // Registered as a reload listener so material data reloads with datapacks.
        event.addListener(MaterialRegistry.INSTANCE);
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Static state would otherwise survive into the next world in the same process, as happens
        // on an integrated server.
        CataclysmEngine.reset();
        StrikeManager.clear();
        CutsceneLock.clear();
    }
}
