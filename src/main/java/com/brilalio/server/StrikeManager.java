/*
 * Schedules and runs timed strikes on the server, keeping every pending strike in one static map
 * keyed by a numeric id. begin and schedule add entries and broadcast a targeting marker. tick is
 * meant to be called repeatedly: it launches a strike once its targeting time has passed, then
 * applies the impact and removes the strike once its flight time has passed. skip, cancelAll and
 * clear change that same map, and every phase time is measured against the game time of the
 * strike's own dimension.
 */
package com.brilalio.server;

import com.brilalio.celestial.CelestialBody;
import com.brilalio.config.CelestialConfig;
import com.brilalio.destruction.api.BodyType;
import com.brilalio.destruction.api.CataclysmEngine;
import com.brilalio.destruction.api.DestructionEvent;
import com.brilalio.destruction.core.UndoStore;
import com.brilalio.network.Payloads;
import com.brilalio.registry.ModSounds;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side strike scheduler. Every strike goes through two timed phases:
 * <ol>
 *   <li><b>TARGETING</b> — notify clients with a targeting marker,
 *       wait {@code TARGETING_TICKS}.</li>
 *   <li><b>IN_FLIGHT</b> — launch (fire SFX, cutscene to the shooter) and
 *       warn everyone in the dimension with an incoming-strike payload
 *       before impact.</li>
 * </ol>
 *
 * <p>{@link #schedule} can drive strikes without a player present;
 * {@link #skip} and {@link #cancelAll} shorten or drop pending strikes.
 */
public final class StrikeManager {
    /** How long before impact the "incoming" warning/flash becomes visible. */
    public static final int INCOMING_VISIBLE_TICKS = 90;
    /** Extra cutscene lock ticks after impact. */
    private static final int POST_IMPACT_LOCK = 110;
    /** Ticks left in the flight after the SKIP control. */
    private static final int SKIP_FALL_TICKS = 16;

    /**
     * tick uses the phase to decide whether a strike is waiting to launch or waiting to hit.
     */
    private enum Phase { TARGETING, IN_FLIGHT }

    /** One active strike; its fields are package-private, readable through the accessors. */
    public static final class Strike {
        final int id;
        /**
         * Null when scheduled without a player; a null shooter never matches a player in
         * hasActiveStrike or skip.
         */
        @Nullable final UUID shooter;
        final ResourceKey<Level> dim;
        final Vec3 target;
        final CelestialBody body;
        /**
         * Already clamped by schedule to the range 0.05 to 1.
         */
        final float yield;
        /**
         * True when the target block, or the block directly above or below it, holds water.
         */
        final boolean ocean;
        final boolean cinematic;
        Phase phase = Phase.TARGETING;
        /**
         * Absolute game time in the strike's dimension at which the current phase ends; launch and
         * skip rewrite it.
         */
        long phaseEnd;

        Strike(int id, @Nullable UUID shooter, ResourceKey<Level> dim, Vec3 target,
               CelestialBody body, float yield, boolean ocean, boolean cinematic, long phaseEnd) {
            this.id = id;
            this.shooter = shooter;
            this.dim = dim;
            this.target = target;
            this.body = body;
            this.yield = yield;
            this.ocean = ocean;
            this.cinematic = cinematic;
            this.phaseEnd = phaseEnd;
        }

        public CelestialBody body() {
            return body;
        }

        public Vec3 target() {
            return target;
        }

        public ResourceKey<Level> dimension() {
            return dim;
        }

        /**
         * A black hole uses the configured final crater; every other body uses its own radius.
         * Scaled by yield with a floor of 4, so a base of 20 at yield 0.1 gives 2, which is raised
         * to 4.
         */
        public float craterRadius() {
            float base = body == CelestialBody.BLACK_HOLE
                    ? CelestialConfig.BLACK_HOLE_FINAL_CRATER.get() : body.craterRadius();
            return Math.max(4f, base * yield);
        }

        /**
         * Same pattern as the crater radius, but with a floor of 8.
         */
        public float shockwaveRadius() {
            float base = body == CelestialBody.BLACK_HOLE
                    ? CelestialConfig.BLACK_HOLE_FINAL_SHOCKWAVE.get() : body.shockwaveRadius();
            return Math.max(8f, base * yield);
        }
    }

    /**
     * Ids start at 1 and only increase; clear does not reset them.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    /**
     * Insertion order makes tick and cancelAll visit older strikes first; strikes from all
     * dimensions share this map.
     */
    private static final Map<Integer, Strike> STRIKES = new LinkedHashMap<>();

    private StrikeManager() {
    }

    /**
     * Linear scan over every pending strike in any phase and any dimension.
     */
    public static boolean hasActiveStrike(ServerPlayer player) {
        for (Strike s : STRIKES.values()) {
            if (player.getUUID().equals(s.shooter)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Read-only view backed by the live map, so it reflects later additions and removals.
     */
    public static Collection<Strike> active() {
        return Collections.unmodifiableCollection(STRIKES.values());
    }

    /**
     * Schedules a full cinematic strike for the shooter and awards the
     * matching advancements.
     */
    public static void begin(ServerPlayer shooter, Vec3 target, CelestialBody body, float yield) {
        ServerLevel level = shooter.serverLevel();
        // begin always requests the cinematic form.
        Strike s = schedule(level, target, body, yield, shooter.getUUID(), true);
        level.playSound(null, shooter.getX(), shooter.getY(), shooter.getZ(),
                ModSounds.TARGET_CHARGE.get(), SoundSource.PLAYERS, 1f, 1f);
        ModAdvancements.award(shooter, "first_strike");
        // Uses the same blast-class threshold of 8 as the world-fracture check in impact.
        if (body.blastClass >= 8) {
            ModAdvancements.award(shooter, "extinction_event");
        }
        if (body == CelestialBody.BLACK_HOLE) {
            ModAdvancements.award(shooter, "event_horizon");
        }
        if (s.ocean) {
            ModAdvancements.award(shooter, "making_waves");
        }
    }

    /**
     * Schedules a strike without requiring a player client. When {@code cinematic}
     * is true the shooter, if online at launch, is locked and sent a cutscene.
     */
    public static Strike schedule(ServerLevel level, Vec3 target, CelestialBody body, float yield,
                                  @Nullable UUID shooter, boolean cinematic) {
        int id = NEXT_ID.getAndIncrement();
        // Read once here, so changing the config later does not move an already scheduled launch.
        int targetingTicks = CelestialConfig.TARGETING_TICKS.get();
        // Three stacked blocks are checked, so a target one block above or below the water surface
        // still counts as an ocean strike.
        boolean ocean = level.getFluidState(BlockPos.containing(target)).is(FluidTags.WATER)
                || level.getFluidState(BlockPos.containing(target).above()).is(FluidTags.WATER)
                || level.getFluidState(BlockPos.containing(target).below()).is(FluidTags.WATER);
        // Example: a yield of 3.0 is stored as 1, and a yield of 0 as 0.05.
        Strike s = new Strike(id, shooter, level.dimension(), target, body,
                Math.max(0.05f, Math.min(1f, yield)), ocean, cinematic,
                level.getGameTime() + targetingTicks);
        STRIKES.put(id, s);
        // Targeting marker to everyone in the dimension.
        PacketDistributor.sendToPlayersInDimension(level,
                new Payloads.Targeting(id, target, s.craterRadius(), Math.max(1, targetingTicks)));
        return s;
    }

    /**
     * Launch and impact sit in exclusive branches, so a strike launched in one call can impact no
     * earlier than a later call. A strike whose dimension no longer resolves is dropped without
     * notifying anyone.
     */
    public static void tick(MinecraftServer server) {
        Iterator<Strike> it = STRIKES.values().iterator();
        while (it.hasNext()) {
            Strike s = it.next();
            ServerLevel level = server.getLevel(s.dim);
            if (level == null) {
                it.remove();
                continue;
            }
            long now = level.getGameTime();
            if (s.phase == Phase.TARGETING && now >= s.phaseEnd) {
                // The shooter is looked up at launch time; if they are offline this passes null,
                // which skips the cutscene, but the warning is still sent.
                launch(level, s.shooter == null ? null : server.getPlayerList().getPlayer(s.shooter), s);
            } else if (s.phase == Phase.IN_FLIGHT && now >= s.phaseEnd) {
                impact(level, s);
                // Removal goes through the iterator so the loop can keep walking the map; impact
                // runs before the entry is dropped.
                it.remove();
            }
        }
    }

    /**
     * Cinematic flights use the configured delay, and all others use INCOMING_VISIBLE_TICKS. The
     * visible window sent to clients is capped at the delay: a delay of 200 gives 90, and a delay
     * of 40 gives 40.
     */
    private static void launch(ServerLevel level, @Nullable ServerPlayer shooter, Strike s) {
        int delay = s.cinematic ? CelestialConfig.IMPACT_DELAY_TICKS.get() : INCOMING_VISIBLE_TICKS;
        s.phase = Phase.IN_FLIGHT;
        s.phaseEnd = level.getGameTime() + delay;
        if (shooter != null && s.cinematic) {
            // The lock covers the whole flight plus the post-impact lock time.
            CutsceneLock.lock(shooter, delay + POST_IMPACT_LOCK);
            PacketDistributor.sendToPlayer(shooter,
                    new Payloads.StartCutscene(s.id, s.body.id(), s.target, delay, s.craterRadius()));
            level.playSound(null, shooter.getX(), shooter.getY(), shooter.getZ(),
                    ModSounds.FIRE_LAUNCH.get(), SoundSource.PLAYERS, 1.5f, 1f);
        }
        // Everyone in the dimension gets the incoming warning.
        PacketDistributor.sendToPlayersInDimension(level, incoming(s, delay, Math.min(delay, INCOMING_VISIBLE_TICKS)));
    }

    /**
     * ticks is the time until impact and flight is the visible window; the shooter is sent as
     * text, or as an empty string when there is none.
     */
    private static Payloads.IncomingStrike incoming(Strike s, int ticks, int flight) {
        return new Payloads.IncomingStrike(s.id, s.body.id(), s.target, ticks, flight,
                s.craterRadius(), s.shockwaveRadius(),
                CelestialConfig.INBOUND_WARNING.get(),
                s.shooter == null ? "" : s.shooter.toString());
    }

    private static void impact(ServerLevel level, Strike s) {
        CelestialBody body = s.body;
        // Each strike is its own UndoStore group so it can be reverted.
        long group = UndoStore.newGroup(level,
                body.id() + " @ " + (int) s.target.x + " " + (int) s.target.y + " " + (int) s.target.z);
        // The undo label truncates the coordinates toward zero, so -3.7 becomes -3. Radii use the
        // same floors as the accessors but take the body's own radii directly. World fracture
        // needs both blast class 8 or more and a yield of at least 0.5.
        DestructionEvent.Builder b = DestructionEvent.builder(level.dimension(), s.target)
                .radius(Math.max(4f, body.craterRadius() * s.yield))
                .shockwaveRadius(Math.max(8f, body.shockwaveRadius() * s.yield))
                .blastClass(body.blastClass)
                .bodyType(body.type)
                .visualId(body.id())
                .worldFracture(body.blastClass >= 8 && s.yield >= 0.5f)
                .breakVoid(CelestialConfig.BREAK_THE_VOID.get())
                .structuralCollapse(true)
                .spawnMeteors(true)
                .scale(s.yield)
                .group(group)
                .ocean(s.ocean)
                .source(s.shooter);
        // Black holes replace the shockwave with a crater-based radius (floor 4), turn off meteors
        // and sky effects, and go to triggerBlackHole instead of trigger.
        if (body.type == BodyType.BLACK_HOLE) {
            b.shape(1)
                    .shockwaveRadius(Math.max(4f, body.craterRadius() * s.yield))
                    .spawnMeteors(false)
                    .skyEffects(false);
            CataclysmEngine.triggerBlackHole(level, b.build());
        } else {
            CataclysmEngine.trigger(level, b.build());
        }
    }

    /**
     * The SKIP control: always releases the player's cutscene lock and, for the
     * shooter's in-flight strike, pulls impact in to {@link #SKIP_FALL_TICKS}.
     */
    public static void skip(ServerPlayer player, int strikeId, boolean impactNow) {
        // The unlock happens before any check, so the caller is released even for an unknown id or
        // a strike that isn't theirs.
        Strike s = STRIKES.get(strikeId);
        CutsceneLock.unlock(player);
        // Only the strike's own shooter, asking for an immediate impact, can shorten the flight.
        if (!impactNow || s == null || !player.getUUID().equals(s.shooter)) {
            return;
        }
        ServerLevel level = player.serverLevel();
        if (s.phase == Phase.IN_FLIGHT) {
            long arrive = level.getGameTime() + SKIP_FALL_TICKS;
            // The change can only bring impact earlier. If fewer than 16 ticks already remain,
            // nothing changes and no payload is sent.
            if (arrive < s.phaseEnd) {
                s.phaseEnd = arrive;
                PacketDistributor.sendToPlayersInDimension(level,
                        incoming(s, SKIP_FALL_TICKS, SKIP_FALL_TICKS));
            }
        }
    }

    /** Drops all pending strikes in a dimension, returns count. */
    public static int cancelAll(ServerLevel level) {
        // Removes strikes in both phases for this dimension without applying any destruction.
        // Online shooters are unlocked and told the cutscene ended; offline shooters are skipped.
        int n = 0;
        Iterator<Strike> it = STRIKES.values().iterator();
        while (it.hasNext()) {
            Strike s = it.next();
            if (s.dim != level.dimension()) {
                continue;
            }
            it.remove();
            n++;
            if (s.shooter != null) {
                ServerPlayer p = level.getServer().getPlayerList().getPlayer(s.shooter);
                if (p != null) {
                    CutsceneLock.unlock(p);
                    PacketDistributor.sendToPlayer(p, new Payloads.EndCutscene(s.id));
                }
            }
        }
        return n;
    }

    /**
     * Drops every strike in all dimensions without unlocking players or notifying clients.
     */
    public static void clear() {
        STRIKES.clear();
    }
}
