package com.brilalio.destruction.core;

import com.brilalio.BrilaLio;
import com.brilalio.config.CelestialConfig;
import com.brilalio.destruction.api.DestructionEvent;
import com.brilalio.destruction.effects.BlackHoleJob;
import com.brilalio.destruction.effects.MeteorShower;
import com.brilalio.registry.ModAttachments;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Distance-ordered, time-budget-gated destruction scheduler.
 *
 * <p>Rather than destroying chunks in AoE-sized bursts, the registration phase only enqueues the
 * jobs; the server tick drains the queue until its per-tick time AND section budgets are spent.
 *
 * <p>Ordering is by the tick at which the shockwave front reaches the chunk (distance to the
 * impact centre, less 30% of the radius, divided by the event's speed), then by distance.
 *
 * <p>Also hosts the lazy restoration of events persisted in {@link PendingDamageData}: on first
 * access per dimension, the dimension's pending events are re-registered here.
 */
public final class DestructionJobQueue {

    /** A chunk awaiting destruction. {@code ready} is the game tick from which it may be processed. */
    private record Job(long eventId, ResourceKey<Level> dim, int cx, int cz, long ready, double dist) {}

    /**
     * Identity of a queued chunk per event; the same chunk may be queued once for each event
     * covering it.
     */
    private record Key(long eventId, long chunk) {}

    /**
     * Earliest ready tick first, nearest chunk first among equal ticks, so the drain can stop at
     * the first job not yet ready.
     */
    private static final PriorityQueue<Job> QUEUE =
            new PriorityQueue<>(Comparator.comparingLong(Job::ready).thenComparingDouble(Job::dist));
    /**
     * Mirrors the keys of jobs in QUEUE so enqueue never adds a chunk twice for one event; drop
     * keeps the two in step.
     */
    private static final Set<Key> QUEUED = new HashSet<>();
    private static final Map<Long, ActiveDestruction> ACTIVE = new HashMap<>();
    private static final Map<Long, Float> SPEEDS = new HashMap<>();
    /** Per event: {@code [processed, total, lastReportedPct]}; a report is made only when a new 5% step is reached. */
    private static final Map<Long, int[]> PROGRESS = new HashMap<>();
    /**
     * Dimensions whose persisted events were already restored; cleared only by clear().
     */
    private static final Set<ResourceKey<Level>> LOADED_DIMS = new HashSet<>();

    private DestructionJobQueue() {}

    /** Start a catastrophe: enqueue every affected loaded chunk. */
    public static ActiveDestruction register(ServerLevel level, DestructionEvent event, float speed) {
        // Restore persisted events first so their ids are in ACTIVE before this one is added.
        ensureLoaded(level);
        ActiveDestruction active = new ActiveDestruction(level, event);
        ACTIVE.put(event.id(), active);
        SPEEDS.put(event.id(), speed);

        double reach = active.reach();
        int queued = 0;
        for (ChunkHolder holder : level.getChunkSource().chunkMap.getChunks()) {
            ChunkPos cp = holder.getPos();
            if (chunkDistance(event, cp) > reach) continue;
            // Chunks still loading are skipped here and picked up by onChunkLoad, so the total
            // counts only chunks queued now.
            if (level.getChunkSource().getChunkNow(cp.x, cp.z) == null) continue; // in transit: handled on load
            if (enqueue(level, active, cp)) queued++;
        }
        event.setChunksTotal(queued);
        // processed, total, and -1 so the first processed chunk always produces a report.
        PROGRESS.put(event.id(), new int[]{0, queued, -1});
        return active;
    }

    private static void ensureLoaded(ServerLevel level) {
        // Set.add returns false on a repeat, so each dimension is restored at most once.
        if (!LOADED_DIMS.add(level.dimension())) return;
        PendingDamageData data = PendingDamageData.get(level);
        for (DestructionEvent event : data.events()) {
            // An event registered in this session keeps its live state and speed.
            if (ACTIVE.containsKey(event.id())) continue;
            ACTIVE.put(event.id(), new ActiveDestruction(level, event));
            // Speed is not persisted; restored events use the configured default.
            SPEEDS.put(event.id(), (float) CelestialConfig.SHOCKWAVE_SPEED.get().intValue());
        }
    }

    /** A chunk loaded: enqueue it for every live event whose reach covers it and that has not processed it yet. */
    public static void onChunkLoad(ServerLevel level, LevelChunk chunk) {
        if (!CelestialConfig.APPLY_PENDING_ON_LOAD.get()) return;
        ensureLoaded(level);
        if (ACTIVE.isEmpty()) return;
        ChunkPos cp = chunk.getPos();
        for (ActiveDestruction active : ACTIVE.values()) {
            DestructionEvent event = active.event();
            // Reference comparison works because ResourceKey instances are interned.
            if (event.dimension() != level.dimension()) continue;
            if (chunkDistance(event, cp) > active.reach()) continue;
            // A chunk already marked processed for this event is not destroyed twice after
            // reloading.
            if (chunk.hasData(ModAttachments.CHUNK_CATACLYSM)
                    && chunk.getData(ModAttachments.CHUNK_CATACLYSM).isProcessed(event.id())) continue;
            enqueue(level, active, cp);
        }
    }

    private static boolean enqueue(ServerLevel level, ActiveDestruction active, ChunkPos cp) {
        DestructionEvent event = active.event();
        Key key = new Key(event.id(), cp.toLong());
        // Duplicate key means the chunk is already waiting for this event, so nothing is added.
        if (!QUEUED.add(key)) return false;
        double dist = chunkDistance(event, cp);
        // Speed is clamped to at least 0.1 below; with 1 block per tick, a chunk 50 blocks out
        // under radius 100 is ready at start + (50 - 30) = 20.
        float speed = SPEEDS.getOrDefault(event.id(), (float) CelestialConfig.SHOCKWAVE_SPEED.get().intValue());
        // Arrival time of the front, measured from 30% of the radius outwards.
        long ready = event.startTick() + (long) Math.max(0, (dist - event.radius() * 0.3) / Math.max(0.1f, speed));
        // Never schedule in the past: late-loaded chunks run as soon as possible.
        ready = Math.max(ready, level.getGameTime());
        QUEUE.add(new Job(event.id(), level.dimension(), cp.x, cp.z, ready, dist));
        return true;
    }

    /** Distance centre→chunk, clamped to the chunk's footprint. */
    private static double chunkDistance(DestructionEvent event, ChunkPos cp) {
        // Nearest point of the chunk square to the centre, so a centre inside the chunk gives
        // distance 0.
        double nx = Math.max(cp.getMinBlockX(), Math.min(event.x(), cp.getMaxBlockX() + 1));
        double nz = Math.max(cp.getMinBlockZ(), Math.min(event.z(), cp.getMaxBlockZ() + 1));
        return Math.sqrt((nx - event.x()) * (nx - event.x()) + (nz - event.z()) * (nz - event.z()));
    }

    // ===== Drain =====

    public static void tick(MinecraftServer server) {
        if (QUEUE.isEmpty()) return;
        long budgetNanos = CelestialConfig.MAX_MILLIS_PER_TICK.get() * 1_000_000L;
        double minTps = CelestialConfig.MIN_TPS.get();
        double mspt = server.getAverageTickTimeNanos() / 1_000_000.0;
        // With MIN_TPS 20 the threshold is 50 ms; an average above it cuts the time budget to a
        // quarter.
        if (mspt > 1000.0 / minTps) budgetNanos /= 4; // the server is already sweating: throttle hard

        int sectionBudget = CelestialConfig.SECTIONS_PER_TICK.get();
        long startNanos = System.nanoTime();
        int jobs = 0;

        // Both budgets are checked before each job, so one job may overrun either of them.
        while (!QUEUE.isEmpty() && System.nanoTime() - startNanos <= budgetNanos && sectionBudget > 0) {
            Job job = QUEUE.peek();
            ServerLevel level = server.getLevel(job.dim);
            if (level == null) {
                // A job whose dimension is gone is removed, or it would block the queue head
                // forever.
                drop(QUEUE.poll()); // dimension gone
                continue;
            }
            // Jobs are ordered by ready tick, so the first one not ready means none behind it are.
            if (job.ready > level.getGameTime()) break; // everything behind is later still
            // Polled before processing, so a failing chunk is never retried by this drain.
            drop(QUEUE.poll());

            ActiveDestruction active = ACTIVE.get(job.eventId);
            if (active == null) continue; // event already retired
            LevelChunk chunk = level.getChunkSource().getChunkNow(job.cx, job.cz);
            if (chunk == null) continue;  // unloaded meanwhile: onChunkLoad re-enqueues it

            try {
                // Each job costs at least one section, so chunks that change nothing still wear
                // the budget down.
                sectionBudget -= Math.max(1, ChunkDestroyer.process(level, chunk, active));
            } catch (RuntimeException ex) {
                // One failing chunk must not stop the drain.
                BrilaLio.LOGGER.error("Cataclysm Engine failed on chunk {} for {}",
                        new ChunkPos(job.cx, job.cz), active.event(), ex);
            }
            jobs++;
            progress(server, active);
            retireIfComplete(level, active);
        }
        // All jobs have been drained, so no key may remain; clearing drops any that fell out of
        // step.
        if (jobs > 0 && QUEUE.isEmpty()) QUEUED.clear();
    }

    private static void drop(Job job) {
        if (job != null) QUEUED.remove(new Key(job.eventId, ChunkPos.asLong(job.cx, job.cz)));
    }

    /**
     * Advance a catastrophe's progress and, on every new 5% step, show it in the action bar of
     * players with permission level 2.
     */
    private static void progress(MinecraftServer server, ActiveDestruction active) {
        int[] progress = PROGRESS.get(active.event().id());
        if (progress == null || progress[1] <= 0) return;
        progress[0]++;
        // Integer percent capped at 100; 7 of 40 chunks gives 17.
        int pct = Math.min(100, progress[0] * 100 / progress[1]);
        // Same 5% step as the last report, e.g. 17 and 19; skipped after the first report.
        if (pct / 5 == progress[2] / 5 && progress[2] >= 0) return; // not a whole 5% yet
        progress[2] = pct;
        if (!CelestialConfig.OP_PROGRESS_MESSAGES.get()) return;

        Component msg = Component.translatable("message.brilalio.progress", pct)
                .withStyle(ChatFormatting.GOLD);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.hasPermissions(2)) player.displayClientMessage(msg, true);
        }
        // Progress is dropped at 100%, so later chunks of the event report nothing.
        if (pct >= 100) PROGRESS.remove(active.event().id());
    }

    /** Retire an event once it has processed as many chunks as its reach covers. */
    private static void retireIfComplete(ServerLevel level, ActiveDestruction active) {
        DestructionEvent event = active.event();
        double reach = active.reach();
        // Larger reaches would mean scanning too many chunk positions, so such events stay in
        // ACTIVE and in saved data.
        if (reach > 256) return; // very large reach: never retired here
        // Count the chunks within reach of the centre.
        int span = (int) Math.ceil(reach / 16.0) + 1;
        int expected = 0;
        ChunkPos center = new ChunkPos(
                (int) Math.floor(event.x()) >> 4, (int) Math.floor(event.z()) >> 4);
        for (int dx = -span; dx <= span; dx++) {
            for (int dz = -span; dz <= span; dz++) {
                if (chunkDistance(event, new ChunkPos(center.x + dx, center.z + dz)) <= reach) expected++;
            }
        }
        // Compares against every chunk in reach, loaded or not, so unloaded chunks keep the event
        // alive.
        if (event.chunksProcessed() >= expected) {
            ACTIVE.remove(event.id());
            SPEEDS.remove(event.id());
            PendingDamageData.get(level).remove(event);
        }
    }

    /** Cancel every live catastrophe of the given group. */
    public static void cancelGroup(ServerLevel level, long group) {
        // Group 0 never cancels anything.
        if (group == 0) return;
        ensureLoaded(level);
        Set<Long> ids = new HashSet<>();
        // Removing through the values view also removes the ACTIVE entries.
        ACTIVE.values().removeIf(at -> {
            if (at.event().group() != group) return false;
            ids.add(at.event().id());
            return true;
        });
        dropEvents(ids);
        // Saved events of the group go in every dimension, as the ACTIVE entries above do.
        for (ServerLevel each : level.getServer().getAllLevels()) {
            PendingDamageData data = PendingDamageData.get(each);
            // Copied because events() is an unmodifiable view of the list that remove changes.
            for (DestructionEvent event : new ArrayList<>(data.events())) {
                if (event.group() == group) data.remove(event);
            }
        }
        MeteorShower.cancelGroup(group);
        BlackHoleJob.cancelGroup(group);
    }

    /** Cancel every destruction event in this level. Returns how many were alive. */
    public static int cancelAll(ServerLevel level) {
        ensureLoaded(level);
        Set<Long> ids = new HashSet<>();
        ACTIVE.values().removeIf(at -> {
            if (at.event().dimension() != level.dimension()) return false;
            ids.add(at.event().id());
            return true;
        });
        dropEvents(ids);
        PendingDamageData data = PendingDamageData.get(level);
        // Every saved event of this level goes, including ones never restored into ACTIVE.
        for (DestructionEvent event : new ArrayList<>(data.events())) data.remove(event);
        return ids.size();
    }

    private static void dropEvents(Set<Long> ids) {
        // Both the queue and its key set are purged, so no key is left behind to block
        // re-enqueuing.
        QUEUE.removeIf(job -> ids.contains(job.eventId));
        QUEUED.removeIf(key -> ids.contains(key.eventId));
        for (long id : ids) {
            SPEEDS.remove(id);
            PROGRESS.remove(id);
        }
    }

    // ===== Introspection =====

    public static int activeEvents() { return ACTIVE.size(); }

    /** True while any chunk is still queued. */
    public static boolean isBusy() { return !QUEUE.isEmpty(); }

    public static int queuedJobs() { return QUEUE.size(); }

    /**
     * Resets all static state, LOADED_DIMS included, so the next access restores saved events
     * again.
     */
    public static void clear() {
        QUEUE.clear();
        QUEUED.clear();
        ACTIVE.clear();
        SPEEDS.clear();
        PROGRESS.clear();
        LOADED_DIMS.clear();
    }
}
