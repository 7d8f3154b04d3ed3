/*
 * Accepts a destruction event, lets listeners veto it through a cancellable pre-event, stamps it
 * with an id and a start tick, then fans it out to a client packet, block jobs, entity damage,
 * meteors, sky state and a post-event. Real block effects and real entity effects each need three
 * things: the event's own flag, the matching config switch, and cinematic-only mode being off.
 * Visuals are sent regardless of those switches. Queued work advances only through tick, which is
 * called each server tick, and reset clears the in-memory job state.
 */
package com.brilalio.destruction.api;

import com.brilalio.BrilaLio;
import com.brilalio.config.CelestialConfig;
import com.brilalio.destruction.core.ChunkUpdateBatcher;
import com.brilalio.destruction.core.DestructionJobQueue;
import com.brilalio.destruction.core.PendingDamageData;
import com.brilalio.destruction.core.UndoStore;
import com.brilalio.destruction.effects.BlackHoleJob;
import com.brilalio.destruction.effects.EntityShockwave;
import com.brilalio.destruction.effects.MeteorShower;
import com.brilalio.destruction.effects.RubbleScheduler;
import com.brilalio.destruction.effects.SkyStateData;
import com.brilalio.destruction.effects.StructuralCollapse;
import com.brilalio.network.Payloads;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

/**
 * The single public entry point for triggering destruction.
 */
public final class CataclysmEngine {
    private CataclysmEngine() {}

    /**
     * Fire a destruction event. Returns the event (with its assigned id) or null if cancelled
     * or if no server or level is available.
     */
    @Nullable
    public static DestructionEvent trigger(DestructionEvent event) {
        // Returns null without posting anything when no server is running or the event's dimension
        // has no loaded level.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return null;
        ServerLevel level = server.getLevel(event.dimension());
        return level == null ? null : trigger(level, event);
    }

    @Nullable
    public static DestructionEvent trigger(ServerLevel level, DestructionEvent event) {
        return trigger(level, event, CelestialConfig.SHOCKWAVE_SPEED.get());
    }

    /** Fire a destruction event with an explicit shockwave speed. */
    @Nullable
    public static DestructionEvent trigger(ServerLevel level, DestructionEvent event, float waveSpeed) {
        // Posted before an id or start tick is set, so listeners see the caller's id, which is 0
        // for a fresh event.
        var pre = NeoForge.EVENT_BUS.post(new CataclysmEvents.Pre(level, event));
        if (pre.isCanceled()) return null;

        PendingDamageData pending = PendingDamageData.get(level);
        // An id of 0 means unassigned, and a preset id is kept. The multiplication binds before
        // the XOR, so the salt is the level seed XORed with the scaled dimension-name hash and
        // varies with the dimension.
        if (event.id() == 0) {
            event.assignId(pending.allocateId(level.getSeed() ^ level.dimension().location().hashCode() * -4417276706812531889L));
        }
        event.setStartTick(level.getGameTime());

        boolean cinematicOnly = CelestialConfig.CINEMATIC_ONLY.get();
        boolean realDestruction = event.destroyBlocks() && CelestialConfig.BLOCK_DESTRUCTION.get() && !cinematicOnly;
        boolean realEntityDamage = event.damageEntities() && CelestialConfig.DAMAGE_ENTITIES.get() && !cinematicOnly;

        // Visual packet to clients in this dimension.
        if (event.broadcastVisuals()) {
            // Bits: 1 for blast class at least 1, 2 for a black-hole crater, 4 when neither blocks
            // nor entities are really affected, 8 for meteors, 0x10 for sphere shape, 0x20 for
            // ocean. For example, a class-3 crater with meteors in cinematic-only mode gets 1|4|8
            // = 13. This layout is separate from the one DestructionEvent.save uses.
            int flags = 0;
            if (event.blastClass() >= 1) flags |= 1;
            if (event.bodyType() == BodyType.BLACK_HOLE && event.shape() == DestructionEvent.SHAPE_CRATER)
                flags |= 2;
            if (event.shape() == DestructionEvent.SHAPE_SPHERE) flags |= 0x10;
            if (!realDestruction && !realEntityDamage) flags |= 4;
            if (event.spawnMeteors()) flags |= 8;
            if (event.ocean()) flags |= 0x20;
            // Nonzero only when meteors will really spawn on the server, so clients are told the
            // same count MeteorShower.start receives.
            int realMeteors = (event.spawnMeteors() && realDestruction)
                    ? CelestialConfig.REAL_METEORS.get() : 0;

            PacketDistributor.sendToPlayersInDimension(level, new Payloads.Impact(
                    event.id(), event.center(), event.radius(), event.shockwaveRadius(),
                    event.blastClass(), event.bodyType().ordinal(), event.seed(), event.startTick(),
                    event.visualId(), flags, waveSpeed, realMeteors));
        }

        if (realDestruction) {
            pending.add(event);
            DestructionJobQueue.register(level, event, waveSpeed);
            if (event.spawnMeteors()) MeteorShower.start(level, event, CelestialConfig.REAL_METEORS.get());
        }
        if (realEntityDamage) {
            EntityShockwave.start(level, event, waveSpeed);
        }
        // Sky changes and the log line both require blast class 1 or more.
        if (event.skyEffects() && event.blastClass() >= 1) {
            SkyStateData.get(level).onImpact(level, event);
        }

        if (event.blastClass() >= 1) {
            BrilaLio.LOGGER.info("Cataclysm: {}", event);
        }
        NeoForge.EVENT_BUS.post(new CataclysmEvents.Post(level, event));
        return event;
    }

    /**
     * Trigger a black hole: the shockwave speed is derived from the configured pull duration,
     * and a pull job is started for the accepted event.
     */
    @Nullable
    public static DestructionEvent triggerBlackHole(ServerLevel level, DestructionEvent sphere) {
        // Speed is radius divided by pull ticks, floored at 1. With 10 seconds (200 ticks), radius
        // 400 gives 2, while radius 100 gives 0.5 and is raised to 1. The inner max keeps a zero
        // setting from dividing by zero.
        int pullTicks = CelestialConfig.BLACK_HOLE_PULL_SECONDS.get() * 20;
        float speed = Math.max(1.0F, sphere.radius() / Math.max(1, pullTicks));
        DestructionEvent accepted = trigger(level, sphere, speed);
        // Null here can only mean a Pre listener cancelled the event.
        if (accepted != null) {
            BlackHoleJob.start(level, accepted);
        }
        return accepted;
    }

    /** Server tick: drive all active destruction jobs. */
    public static void tick(MinecraftServer server) {
        // Subsystems advance in this fixed order each tick, with the job queue first.
        DestructionJobQueue.tick(server);
        UndoStore.tick(server);
        ChunkUpdateBatcher.tick(server);
        RubbleScheduler.tick(server);
        StructuralCollapse.tick(server);
        EntityShockwave.tick(server);
        MeteorShower.tick(server);
        BlackHoleJob.tick(server);
    }

    public static void reset() {
        // The undo store drops only its transient data, and the level's pending damage data is not
        // cleared here.
        DestructionJobQueue.clear();
        ChunkUpdateBatcher.clear();
        RubbleScheduler.clear();
        StructuralCollapse.clear();
        EntityShockwave.clear();
        MeteorShower.clear();
        BlackHoleJob.clear();
        UndoStore.clearTransient();
    }
}
