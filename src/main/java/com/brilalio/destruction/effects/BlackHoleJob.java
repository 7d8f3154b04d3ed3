/*
 * Runs a black-hole event as a timed job: start records the job in a shared static list and tells
 * players in the dimension to begin the swirl, then each tick call advances every job from its
 * recorded start time. During the pull phase, entities in the radius spiral inward or are consumed
 * near the center, and random surface blocks are torn off and sent as debris. Once the pull
 * duration has elapsed, a collapse notice goes to clients a single time; twenty ticks later
 * explode hands a derived final event to the cataclysm engine and the job is dropped. cancelGroup
 * and clear remove pending jobs without any explosion.
 */
package com.brilalio.destruction.effects;

import com.brilalio.config.CelestialConfig;
import com.brilalio.destruction.api.BodyType;
import com.brilalio.destruction.api.CataclysmEngine;
import com.brilalio.destruction.api.DestructionEvent;
import com.brilalio.network.Payloads;
import com.brilalio.registry.ModDamageTypes;
import com.brilalio.server.CutsceneLock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SplittableRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Black-hole consumption: a few seconds of suction (entities near the center
 * are killed, blocks ripped off the surface and sent to clients as debris)
 * followed by a short collapse and a final catastrophe detonation at the
 * center.
 *
 * <p>Blocks are ripped directly, throttled by the
 * {@code BLACK_HOLE_BLOCKS_PER_TICK} config.
 */
public final class BlackHoleJob {

    /**
     * Per-event state; the random source is seeded from the event seed combined with a fixed
     * constant, so the same event draws the same sequence of block columns.
     */
    private static final class Job {
        final ResourceKey<Level> dim;
        final DestructionEvent event;
        final long start;
        final int duration;
        final float pullRadius;
        final SplittableRandom rnd;
        /**
         * Set once when the pull duration ends; from then on the job only waits for its explosion.
         */
        boolean collapsing;

        Job(ResourceKey<Level> dim, DestructionEvent event, long start, int duration, float pullRadius) {
            this.dim = dim;
            this.event = event;
            this.start = start;
            this.duration = duration;
            this.pullRadius = pullRadius;
            this.rnd = new SplittableRandom(event.seed() ^ 0xB1AC401EL);
        }
    }

    /**
     * Shared by all dimensions and by start, tick, cancelGroup and clear; a job leaves it on
     * explosion, when its level is gone, or through cancelGroup or clear.
     */
    private static final List<Job> JOBS = new ArrayList<>();
    private static final int COLLAPSE_TICKS = 20;

    private BlackHoleJob() {
    }

    /** Start the suction for a black-hole event. */
    public static void start(ServerLevel level, DestructionEvent sphereEvent) {
        // Configured seconds become ticks at 20 per second, e.g. 8 s gives 160 ticks.
        int duration = CelestialConfig.BLACK_HOLE_PULL_SECONDS.get() * 20;
        // Scale is floored at 0.1, so a configured radius of 64 with scale 0.05 still pulls within
        // 6.4 blocks.
        float pull = CelestialConfig.BLACK_HOLE_PULL_RADIUS.get() * Math.max(0.1f, sphereEvent.scale());
        Job job = new Job(level.dimension(), sphereEvent, level.getGameTime(), duration, pull);
        JOBS.add(job);

        // Tell every player in the dimension to start the swirl (phase 0 = no
        // collapse yet).
        PacketDistributor.sendToPlayersInDimension(level, new Payloads.BlackHole(
                sphereEvent.id(), sphereEvent.center(), pull, job.start, duration, 0));
    }

    public static void tick(MinecraftServer server) {
        Iterator<Job> it = JOBS.iterator();
        while (it.hasNext()) {
            Job job = it.next();
            ServerLevel level = server.getLevel(job.dim);
            // With its dimension no longer loaded, the job is dropped without exploding.
            if (level == null) {
                it.remove();
                continue;
            }
            long age = level.getGameTime() - job.start;

            // The flag makes the phase 1 notice go out a single time even though age keeps
            // exceeding the duration.
            if (age >= job.duration && !job.collapsing) {
                job.collapsing = true;
                // Tell clients the hole is collapsing (phase 1).
                PacketDistributor.sendToPlayersInDimension(level, new Payloads.BlackHole(
                        job.event.id(), job.event.center(), job.pullRadius,
                        level.getGameTime(), 0, 1));
            }
            // With a 160 tick duration the explosion fires at age 180, after twenty collapse
            // ticks; removal follows so it cannot fire twice.
            if (age >= job.duration + COLLAPSE_TICKS) {
                explode(level, job);
                it.remove();
                continue;
            }
            if (job.collapsing) {
                continue;
            }
            // Age 30 gives half strength, and from age 60 the full strength applies to both
            // pulling and block ripping.
            float ramp = Math.min(1f, age / 60f); // ramp the suction in over 3s
            pullEntities(level, job, ramp);
            if (job.event.destroyBlocks() && CelestialConfig.BLOCK_DESTRUCTION.get()
                    && !CelestialConfig.CINEMATIC_ONLY.get()) {
                ripBlocks(level, job, ramp);
            }
        }
    }

    private static void pullEntities(ServerLevel level, Job job, float ramp) {
        Vec3 c = job.event.center();
        List<Entity> entities = new ArrayList<>();
        // Entities are copied first, so kills and discards below happen while a separate list is
        // walked.
        level.getAllEntities().forEach(entities::add);

        for (Entity e : entities) {
            if (!e.isAlive()) {
                continue;
            }
            if (e instanceof Player p) {
                if (CutsceneLock.isLocked(p)
                        || p.isSpectator()
                        || (p.isCreative() && !CelestialConfig.AFFECT_CREATIVE.get())) {
                    continue;
                }
            }
            Vec3 to = c.subtract(e.position());
            double d = to.length();
            // The near-zero cutoff keeps the normalisation of the direction vector below from
            // dividing by almost nothing.
            if (d > job.pullRadius || d < 0.001) {
                continue;
            }
            if (d < 5.0) {
                // Close to the center: consumed outright.
                if (job.event.damageEntities() && CelestialConfig.DAMAGE_ENTITIES.get()
                        && !CelestialConfig.CINEMATIC_ONLY.get()) {
                    if (e instanceof LivingEntity living) {
                        living.hurt(ModDamageTypes.source(level, ModDamageTypes.CATACLYSM_ABSOLUTE, null),
                                Float.MAX_VALUE);
                    } else {
                        e.discard();
                    }
                }
                // Inside five blocks nothing is pulled, even when damage is disabled by the event
                // or config.
                continue;
            }
            // Pull toward the center (steeper closer in) plus a tangential
            // component, so entities spiral inward.
            Vec3 dir = to.scale(1.0 / d);
            // Rotating the direction a quarter turn in the horizontal plane gives the sideways
            // push that makes the path a spiral.
            Vec3 tangent = new Vec3(-dir.z, 0, dir.x);
            // With radius 64, distance 32 and full ramp: 0.08 + 1.6 * 0.5^2.2 ≈ 0.43 per tick
            // inward, 0.26 sideways; at the rim only 0.08.
            double strength = ramp * (0.08 + 1.6 * Math.pow(1.0 - d / job.pullRadius, 2.2));
            // Existing velocity is damped to 92 percent each tick so the added pull does not build
            // up without bound.
            e.setDeltaMovement(e.getDeltaMovement().scale(0.92)
                    .add(dir.scale(strength))
                    .add(tangent.scale(strength * 0.6)));
            // Marks the new velocity for syncing to clients, and the cleared fall distance keeps
            // the spiral from turning into fall damage.
            e.hurtMarked = true;
            e.fallDistance = 0f;
        }
    }

    private static void ripBlocks(ServerLevel level, Job job, float ramp) {
        // Config blocks per tick times ramp, truncated: 40 at ramp 0.5 gives 20, while early ticks
        // can round to zero and rip nothing.
        int count = (int) (CelestialConfig.BLACK_HOLE_BLOCKS_PER_TICK.get() * ramp);
        if (count <= 0) {
            return;
        }
        Vec3 c = job.event.center();
        // Debris payload is capped at 96 blocks per tick however many are ripped; the game time
        // seeds the reservoir sampling.
        DebrisCollector debris = new DebrisCollector(Math.min(96, count), level.getGameTime());
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int i = 0; i < count; i++) {
            // Random surface column within the pull radius, skewed toward the center.
            double ang = job.rnd.nextDouble(Math.PI * 2);
            // Raising a uniform draw to the power 1.4 biases radii inward, e.g. 0.5 becomes about
            // 0.38 of the pull radius.
            double r = job.pullRadius * Math.pow(job.rnd.nextDouble(), 1.4);
            int x = (int) Math.floor(c.x + Math.cos(ang) * r);
            int z = (int) Math.floor(c.z + Math.sin(ang) * r);
            m.set(x, 0, z);
            if (!level.isLoaded(m) || ProtectionRules.isProtected(level, x, z)) {
                continue;
            }
            // WORLD_SURFACE height minus one is the topmost non-air block; a column picked again
            // later loses the next block down.
            int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
            m.setY(y);
            BlockState st = level.getBlockState(m);
            // Air columns and blocks with negative destroy speed, which cannot be broken, are left
            // alone.
            if (st.isAir() || st.getDestroySpeed(level, m) < 0f) {
                continue;
            }
            // Offered before removal so the original state is captured for the debris payload.
            debris.offer(st, x, y, z, false);
            // The change is sent to clients and neighbour-shape updates are suppressed; block
            // updates are not triggered.
            level.setBlock(m, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
        if (debris.size() > 0) {
            // Players receive the debris within 512 blocks, or twice the pull radius if that is
            // larger.
            PacketDistributor.sendToPlayersNear(level, null, c.x, c.y, c.z,
                    Math.max(512f, job.pullRadius * 2f),
                    debris.toPayload(c, 1.0f, 2));
        }
    }

    private static void explode(ServerLevel level, Job job) {
        DestructionEvent src = job.event;
        // The final crater and shockwave use the raw event scale, unlike the pull radius, which
        // floors it at 0.1.
        DestructionEvent fin = DestructionEvent.builder(level.dimension(), src.center())
                .radius(CelestialConfig.BLACK_HOLE_FINAL_CRATER.get() * src.scale())
                .shockwaveRadius(CelestialConfig.BLACK_HOLE_FINAL_SHOCKWAVE.get() * src.scale())
                .scale(src.scale())
                .group(src.group())
                .blastClass(10)
                .bodyType(BodyType.BLACK_HOLE)
                .seed(src.seed() * 6364136223846793005L + 1442695040888963407L)
                .visualId("black_hole_final")
                .destroyBlocks(src.destroyBlocks())
                .damageEntities(src.damageEntities())
                .worldFracture(true)
                .breakVoid(src.breakVoid())
                .structuralCollapse(true)
                .spawnMeteors(true)
                .skyEffects(true)
                .broadcastVisuals(true)
                .source(src.sourceEntity())
                .build();
        CataclysmEngine.trigger(level, fin);
    }

    public static void cancelGroup(long group) {
        // Pending jobs of the group vanish without collapse notice or explosion.
        JOBS.removeIf(j -> j.event.group() == group);
    }

    public static void clear() {
        JOBS.clear();
    }
}
