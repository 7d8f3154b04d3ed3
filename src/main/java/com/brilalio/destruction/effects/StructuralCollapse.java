/*
 * Turns blocks left without support into timed collapses, using static queues shared by every
 * dimension and keyed by dimension. addCandidate feeds CANDIDATES, and each tick runs a configured
 * number of flood-fill checks; an unanchored fill becomes a Group that advance moves through
 * crack, sag and break. addSlump queues single columns that tick settles once due, at most 24 per
 * tick. VISITED is shared by addCandidate and check so resolved blocks are not filled twice, and
 * it is reset only once no checks or groups remain.
 */
package com.brilalio.destruction.effects;

import com.brilalio.config.CelestialConfig;
import com.brilalio.registry.ModSounds;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Structures that lost their support.
 *
 * Each candidate starts a flood fill over the connected solid blocks. If the
 * fill reaches near the bottom of the world, grows past the size cap, runs into
 * an unloaded chunk or touches blocks already resolved, the structure counts as
 * anchored and nothing happens.
 *
 * Unsupported structures collapse as a timed sequence: CRACK right away, SAG
 * (the whole group steps down one block if nothing outside it holds it up) and
 * BREAK, where the blocks are removed, sent as debris, and rubble is piled at
 * the foot of each column.
 */
public final class StructuralCollapse {

    /**
     * Thresholds are in ticks counted from the group's creation time.
     */
    private static final int CRACK_AT = 0;
    private static final int SAG_AT = 16;
    private static final int BREAK_AT = 34;

    private record Candidate(ResourceKey<Level> dim, long pos, long eventId) {
    }

    /**
     * Stage is -1 before cracking, 0 after cracking and 1 after the sag step; blocks is rewritten
     * in place when the group sags.
     */
    private static final class Group {
        final ResourceKey<Level> dim;
        final List<BlockPos> blocks;
        final long start;
        int stage = -1;

        Group(ResourceKey<Level> dim, List<BlockPos> blocks, long start) {
            this.dim = dim;
            this.blocks = blocks;
            this.start = start;
        }
    }

    /** A single column settling, cleared after a per-column delay. */
    private record Slump(ResourceKey<Level> dim, int x, int z, int fromY, int toY, long due) {
    }

    private static final ArrayDeque<Candidate> CANDIDATES = new ArrayDeque<>();
    /**
     * Packed BlockPos longs of every block any fill has covered, per dimension, used to stop
     * repeated fills over the same structure.
     */
    private static final Map<ResourceKey<Level>, LongOpenHashSet> VISITED = new HashMap<>();
    private static final List<Group> GROUPS = new ArrayList<>();
    private static final PriorityQueue<Slump> SLUMPS =
            new PriorityQueue<>(Comparator.comparingLong(Slump::due));
    /**
     * When a queue is at its cap, further additions are dropped without notice.
     */
    private static final int MAX_CANDIDATES = 50_000;
    private static final int MAX_SLUMPS = 30_000;

    private StructuralCollapse() {
    }

    public static void addCandidate(ServerLevel level, BlockPos pos, long eventId) {
        if (CANDIDATES.size() >= MAX_CANDIDATES) {
            return;
        }
        // Skip positions an earlier fill already resolved.
        LongOpenHashSet visited = VISITED.computeIfAbsent(level.dimension(), k -> new LongOpenHashSet());
        // The same test runs again in check, because fills done after this call is queued can
        // cover the position.
        if (visited.contains(pos.asLong())) {
            return;
        }
        CANDIDATES.add(new Candidate(level.dimension(), pos.asLong(), eventId));
    }

    public static void addSlump(ServerLevel level, int x, int z, int fromY, int toY, long eventId) {
        // A column whose top is not above its base has nothing to clear.
        if (SLUMPS.size() >= MAX_SLUMPS || toY <= fromY) {
            return;
        }
        // Deterministic delay derived from the column and event, 40 to 299 ticks.
        long h = Long.hashCode(eventId) * 31L + x * 73856093L ^ z * 19349663L;
        // The hash is (eventId term + x term) XOR z term, since + binds tighter than ^; floorMod
        // keeps the remainder in 0..259 even for negative hashes. With eventId 0, x 1 and z 0, h
        // is 73856093, the remainder is 233 and the delay is 273.
        long delay = 40 + Math.floorMod(h, 260);
        SLUMPS.add(new Slump(level.dimension(), x, z, fromY, toY, level.getGameTime() + delay));
    }

    public static void tick(MinecraftServer server) {
        // While the option is off, pending checks and slumps are discarded and existing groups are
        // kept but not advanced.
        if (!CelestialConfig.STRUCTURAL_COLLAPSE.get()) {
            CANDIDATES.clear();
            SLUMPS.clear();
            return;
        }
        int checks = CelestialConfig.COLLAPSE_CHECKS_PER_TICK.get();
        // Checks run before groups advance, so a group created here cracks in this same tick, at
        // age 0.
        while (checks-- > 0 && !CANDIDATES.isEmpty()) {
            Candidate c = CANDIDATES.poll();
            ServerLevel level = server.getLevel(c.dim);
            if (level != null) {
                check(level, BlockPos.of(c.pos));
            }
        }
        // Resetting VISITED only when nothing is pending lets later events examine the same blocks
        // again without disturbing an active collapse.
        if (CANDIDATES.isEmpty() && GROUPS.isEmpty()) {
            VISITED.clear();
        }
        Iterator<Group> it = GROUPS.iterator();
        while (it.hasNext()) {
            Group g = it.next();
            ServerLevel level = server.getLevel(g.dim);
            // A group whose dimension is not loaded is dropped without finishing.
            if (level == null || advance(level, g)) {
                it.remove();
            }
        }
        int slumps = 24;
        while (slumps-- > 0 && !SLUMPS.isEmpty()) {
            Slump s = SLUMPS.peek();
            ServerLevel level = server.getLevel(s.dim);
            // An entry for an unknown dimension must be removed, or it would sit at the head of
            // the heap and block every other slump.
            if (level == null) {
                SLUMPS.poll();
                continue;
            }
            if (s.due > level.getGameTime()) {
                break; // heap ordered by due time — nothing further is ready
            }
            SLUMPS.poll();
            slump(level, s);
        }
    }

    /** Settle one column: clear the breakable blocks above fromY up to toY and send them as debris. */
    private static void slump(ServerLevel level, Slump s) {
        BlockPos base = new BlockPos(s.x, s.fromY, s.z);
        // Unloaded or protected columns are skipped with no block removed.
        if (!level.isLoaded(base) || ProtectionRules.isProtected(level, s.x, s.z)) {
            return;
        }
        DebrisCollector debris = new DebrisCollector(12, s.due);
        int removed = 0;
        BlockState first = null;
        // Top-down.
        for (int y = s.toY; y > s.fromY; y--) {
            BlockPos p = new BlockPos(s.x, y, s.z);
            BlockState st = level.getBlockState(p);
            // A negative destroy speed marks an unbreakable block, which stays in place.
            if (st.isAir() || st.getDestroySpeed(level, p) < 0) {
                continue;
            }
            if (first == null) {
                first = st;
            }
            debris.offer(st, s.x, y, s.z, false);
            // These flags omit UPDATE_NEIGHBORS, so adjacent blocks are not notified of the
            // removal.
            level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            removed++;
        }
        if (removed == 0) {
            return;
        }
        if (debris.size() > 0) {
            // The debris centre is the column's vertical midpoint.
            Vec3 c = new Vec3(s.x + 0.5, (s.fromY + s.toY) * 0.5, s.z + 0.5);
            PacketDistributor.sendToPlayersTrackingChunk(level, new ChunkPos(base),
                    debris.toPayload(c, 0.3f, 1));
        }
        // Java's % keeps the sign, so any column whose x + z is a multiple of 5, negatives
        // included, can play; with x = -3 and z = 8, x & 3 is 1 and the pitch is 0.8.
        if (removed > 6 && (s.x + s.z) % 5 == 0) {
            level.playSound(null, s.x, s.toY, s.z, ModSounds.COLLAPSE_CRUNCH.get(),
                    SoundSource.BLOCKS, 4.0f, 0.7f + (s.x & 3) * 0.1f);
        }
    }

    /**
     * Breadth-first fill over the six face neighbours of solid blocks, stopping at the first sign
     * of anchoring.
     */
    private static void check(ServerLevel level, BlockPos start) {
        if (!isSolid(level, start)) {
            return;
        }
        LongOpenHashSet visited = VISITED.computeIfAbsent(level.dimension(), k -> new LongOpenHashSet());
        if (visited.contains(start.asLong())) {
            return;
        }
        int cap = CelestialConfig.COLLAPSE_MAX_BLOCKS.get();
        // With a minimum build height of -64, any block at y -56 or lower anchors the structure.
        int groundY = level.getMinBuildHeight() + 8;
        LongOpenHashSet seen = new LongOpenHashSet();
        LongArrayFIFOQueue queue = new LongArrayFIFOQueue();
        queue.enqueue(start.asLong());
        seen.add(start.asLong());
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        boolean grounded = false;
        while (!queue.isEmpty()) {
            long cur = queue.dequeueLong();
            int x = BlockPos.getX(cur);
            int y = BlockPos.getY(cur);
            int z = BlockPos.getZ(cur);
            // Size is tested only when a block is dequeued, so seen can pass the cap by up to six
            // entries from the last expansion.
            if (y <= groundY || seen.size() > cap) {
                // Reached the base or the size cap — treat as anchored.
                grounded = true;
                break;
            }
            for (Direction d : Direction.values()) {
                m.set(x + d.getStepX(), y + d.getStepY(), z + d.getStepZ());
                long key = m.asLong();
                if (seen.contains(key)) {
                    continue;
                }
                // This break only leaves the direction loop; the test after the loop ends the
                // outer fill.
                if (!level.isLoaded(m)) {
                    // Don't chase the structure into unloaded chunks.
                    grounded = true;
                    break;
                }
                if (isSolid(level, m)) {
                    if (visited.contains(key)) {
                        // Touching blocks an earlier fill already resolved.
                        grounded = true;
                        break;
                    }
                    seen.add(key);
                    queue.enqueue(key);
                }
            }
            if (grounded) {
                break;
            }
        }
        // Whatever we resolved, don't look at these blocks again.
        visited.addAll(seen);
        if (grounded || seen.isEmpty()) {
            return;
        }
        // Protected blocks still count during the fill but are left out of the group, so only the
        // unprotected remainder collapses.
        List<BlockPos> blocks = new ArrayList<>(seen.size());
        for (long l : seen) {
            BlockPos p = BlockPos.of(l);
            if (!ProtectionRules.isProtected(level, p)) {
                blocks.add(p);
            }
        }
        if (blocks.isEmpty()) {
            return;
        }
        GROUPS.add(new Group(level.dimension(), blocks, level.getGameTime()));
    }

    /**
     * A block counts as solid only if it is not air, holds no fluid (waterlogged blocks included)
     * and is breakable.
     */
    private static boolean isSolid(ServerLevel level, BlockPos pos) {
        BlockState s = level.getBlockState(pos);
        return !s.isAir() && s.getFluidState().isEmpty() && s.getDestroySpeed(level, pos) >= 0;
    }

    /** @return true when the group is finished (broken). */
    private static boolean advance(ServerLevel level, Group g) {
        long age = level.getGameTime() - g.start;
        // The stage tests are separate ifs, so a call can pass through several stages at once when
        // the age is already past later thresholds.
        if (g.stage < 0 && age >= CRACK_AT) {
            g.stage = 0;
            int n = 0;
            for (BlockPos p : g.blocks) {
                // The test runs before the increment, so blocks 0 to 96 are marked, 97 in all.
                if (n++ > 96) {
                    break; // only the first blocks get crack overlays
                }
                BlockDamageManager.set(level, p, 1);
            }
            Vec3 c = centroid(g.blocks);
            level.playSound(null, c.x, c.y, c.z, ModSounds.COLLAPSE_CRUNCH.get(), SoundSource.BLOCKS, 3.0f, 0.6f);
        }
        if (g.stage == 0 && age >= SAG_AT) {
            g.stage = 1;
            sag(level, g);
        }
        if (g.stage == 1 && age >= BREAK_AT) {
            breakAndFall(level, g);
            return true;
        }
        return false;
    }

    /**
     * The cracked group moves down bodily: every block steps down one, as long
     * as nothing outside the group is directly below it.
     */
    private static void sag(ServerLevel level, Group g) {
        Set<BlockPos> set = new HashSet<>(g.blocks);
        for (BlockPos p : g.blocks) {
            BlockPos below = p.below();
            // Any non-air block below that is outside the group, fluids included, cancels the
            // whole step, so the group either moves together or not at all.
            if (!set.contains(below) && !level.getBlockState(below).isAir()) {
                return; // resting on something; leave it for the break stage
            }
        }
        List<BlockPos> sorted = new ArrayList<>(g.blocks);
        // Bottom-up so destinations are already empty when we get there.
        sorted.sort(Comparator.<BlockPos>comparingInt(Vec3i::getY));
        List<BlockPos> moved = new ArrayList<>(sorted.size());
        for (BlockPos p : sorted) {
            BlockState s = level.getBlockState(p);
            level.setBlock(p.below(), s, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            // Positions are recorded one lower so the break stage and the damage marks act where
            // the blocks now are.
            moved.add(p.below());
        }
        g.blocks.clear();
        g.blocks.addAll(moved);
        int n = 0;
        for (BlockPos p : g.blocks) {
            if (n++ > 96) {
                break; // only the first blocks get crack overlays
            }
            BlockDamageManager.set(level, p, 2);
        }
    }

    private static void breakAndFall(ServerLevel level, Group g) {
        DebrisCollector debris = new DebrisCollector(48, g.start ^ g.blocks.size());
        Long2IntOpenHashMap columns = new Long2IntOpenHashMap();
        Map<Long, BlockState> columnState = new HashMap<>();
        Map<Long, Integer> lowest = new HashMap<>();
        for (BlockPos p : g.blocks) {
            BlockState s = level.getBlockState(p);
            if (s.isAir()) {
                continue;
            }
            debris.offer(s, p.getX(), p.getY(), p.getZ(), false);
            // ChunkPos.asLong here just packs block x and z into one key; getX and getZ below
            // unpack them.
            long col = ChunkPos.asLong(p.getX(), p.getZ());
            columns.addTo(col, 1);
            // The first non-air state met in the group's list order becomes the column's rubble
            // material.
            columnState.putIfAbsent(col, s);
            lowest.merge(col, p.getY(), Math::min);
            BlockDamageManager.set(level, p, 0);
            level.setBlock(p, Blocks.AIR.defaultBlockState(),
                    Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
        // Pile rubble on the ground below each column.
        for (long col : columns.keySet()) {
            int x = ChunkPos.getX(col);
            int z = ChunkPos.getZ(col);
            // The ground search starts one block under the lowest block removed from that column.
            int y = lowest.get(col) - 1;
            BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos(x, y, z);
            int limit = 320;
            // Stops at the first non-air block, the minimum build height or 320 steps, leaving m
            // on the block the pile rests on.
            while (limit-- > 0 && m.getY() > level.getMinBuildHeight() && level.getBlockState(m).isAir()) {
                m.move(Direction.DOWN);
            }
            // One rubble block per four removed, clamped to 1 to 3: 2 removed gives 1, 10 gives 2
            // and 20 gives 3.
            int pile = Math.min(3, Math.max(1, columns.get(col) / 4));
            BlockState s = columnState.get(col);
            // A state without a full collision shape is piled as gravel instead.
            BlockState rubble = s.isCollisionShapeFullBlock(level, m) ? s : Blocks.GRAVEL.defaultBlockState();
            for (int k = 1; k <= pile; k++) {
                BlockPos at = m.above(k);
                // Only air positions are filled, so the pile never overwrites existing blocks.
                if (level.getBlockState(at).isAir()) {
                    level.setBlock(at, rubble, Block.UPDATE_ALL);
                }
            }
        }
        // The centroid uses the removed positions, which is where the sound plays and whose chunk
        // receives the debris packet.
        Vec3 c = centroid(g.blocks);
        level.playSound(null, c.x, c.y, c.z, ModSounds.COLLAPSE_CRUNCH.get(), SoundSource.BLOCKS, 6.0f, 0.8f);
        if (debris.size() > 0) {
            PacketDistributor.sendToPlayersTrackingChunk(level, new ChunkPos(BlockPos.containing(c)),
                    debris.toPayload(c, 0.4f, 1));
        }
    }

    private static Vec3 centroid(List<BlockPos> blocks) {
        double x = 0;
        double y = 0;
        double z = 0;
        for (BlockPos p : blocks) {
            x += p.getX();
            y += p.getY();
            z += p.getZ();
        }
        // An empty list yields (0.5, 0.5, 0.5) instead of dividing by zero.
        int n = Math.max(1, blocks.size());
        return new Vec3(x / n + 0.5, y / n + 0.5, z / n + 0.5);
    }

    /**
     * Drops every pending check, resolved set, active group and slump in every dimension.
     */
    public static void clear() {
        CANDIDATES.clear();
        VISITED.clear();
        GROUPS.clear();
        SLUMPS.clear();
    }
}
