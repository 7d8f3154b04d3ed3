package com.brilalio.destruction.effects;

import com.brilalio.config.CelestialConfig;
import com.brilalio.destruction.api.DestructionEvent;
import com.brilalio.registry.ModBlocks;

import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.SplittableRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Schedules rubble flights from broken blocks: each lands outward from the
 * blast centre, along a line roughly away from it, after a random delay.
 * Placement is capped per tick, and columns in protected areas are skipped.
 */
public final class RubbleScheduler {

    /**
     * Coordinates are stored as x/z only; the landing height is read from the heightmap at
     * placement time, so terrain changes before then are respected.
     */
    private record Rubble(ResourceKey<Level> dim, BlockState state, int x, int z, long due) {
    }

    /**
     * Ordered by due game time, so tick() can stop at the first entry that is not yet due.
     */
    private static final PriorityQueue<Rubble> QUEUE = new PriorityQueue<>(Comparator.comparingLong(r -> r.due));
    /**
     * Hard cap on pending flights; schedule() drops new rubble silently once it is reached.
     */
    private static final int MAX_QUEUED = 20_000;

    private RubbleScheduler() {
    }

    /**
     * Queue a rubble flight from a broken block. The landing block depends on
     * what was broken: non-full blocks become gravel, stellar events turn
     * overworld stone into molten rock and everything else into magma.
     */
    public static void schedule(ServerLevel level, BlockState broken, BlockPos from, DestructionEvent event, long seed) {
        // A full queue discards the new flight, so a large blast loses its later blocks rather
        // than growing memory without bound.
        if (QUEUE.size() >= MAX_QUEUED) {
            return;
        }
        BlockState rubble = rubbleFor(broken, event);
        if (rubble == null) {
            return;
        }
        // Seeded per call, so the same seed always gives the same angle, distance and delay for a
        // given block and event.
        SplittableRandom rnd = new SplittableRandom(seed);
        double dx = from.getX() + 0.5 - event.x();
        double dz = from.getZ() + 0.5 - event.z();
        double len = Math.sqrt(dx * dx + dz * dz);
        // A block almost exactly at the centre has no usable direction, so it gets a fully random
        // angle; otherwise the angle is away from the centre, jittered by up to ±0.35 rad (about
        // ±20°).
        double ang = len < 1.0e-3 ? rnd.nextDouble(Math.PI * 2) : Math.atan2(dz, dx) + rnd.nextDouble(-0.35, 0.35);
        // Land between the rim and about 1.7 radii out, at least two blocks beyond the origin.
        double r = event.radius();
        // Squaring the random value biases landings toward the rim. Example: radius 10, block 3
        // out: landR ranges over 9.8..16.8, and max(5, ...) keeps the larger. Near the rim (len
        // 12) the floor of len + 2 = 14 wins whenever the random value is smaller.
        double landR = Math.max(len + 2, r * (0.98 + Math.pow(rnd.nextDouble(), 2.0) * 0.7));
        int x = (int) Math.floor(event.x() + Math.cos(ang) * landR);
        int z = (int) Math.floor(event.z() + Math.sin(ang) * landR);
        // Delay of 20..99 ticks after the current game time.
        long due = level.getGameTime() + 20 + rnd.nextInt(80);
        QUEUE.add(new Rubble(level.dimension(), rubble, x, z, due));
    }

    /**
     * Returns null for blocks that leave no rubble: air, leaves, anything holding fluid, and
     * anything with a block entity.
     */
    private static BlockState rubbleFor(BlockState broken, DestructionEvent event) {
        if (broken.isAir() || broken.is(BlockTags.LEAVES) || !broken.getFluidState().isEmpty()
                || broken.hasBlockEntity()) {
            return null;
        }
        // Shape is tested against an empty world at the origin, so only the block's own shape
        // matters, not its surroundings.
        if (!broken.isCollisionShapeFullBlock(EmptyBlockGetter.INSTANCE, BlockPos.ZERO)) {
            return Blocks.GRAVEL.defaultBlockState();
        }
        // Transmute by what was actually hit.
        if (event.bodyType().isStellar()) {
            return broken.is(BlockTags.BASE_STONE_OVERWORLD)
                    ? ModBlocks.MOLTEN_ROCK.get().defaultBlockState()
                    : Blocks.MAGMA_BLOCK.defaultBlockState();
        }
        if (broken.is(BlockTags.LOGS)) {
            return Blocks.COAL_BLOCK.defaultBlockState();
        }
        if (broken.is(Blocks.GRASS_BLOCK)) {
            return Blocks.COARSE_DIRT.defaultBlockState();
        }
        if (broken.is(Blocks.STONE) || broken.is(Blocks.DEEPSLATE)) {
            return Blocks.COBBLESTONE.defaultBlockState();
        }
        return broken; // Rubble is still recognisably what it was.
    }

    public static void tick(MinecraftServer server) {
        // The budget counts only blocks actually placed; dropped or blocked flights do not use it
        // up.
        int budget = CelestialConfig.MAX_RUBBLE_PER_TICK.get();
        while (budget > 0 && !QUEUE.isEmpty()) {
            Rubble next = QUEUE.peek();
            ServerLevel level = server.getLevel(next.dim);
            // Flights for a dimension that is no longer available are discarded rather than
            // retried.
            if (level == null) {
                QUEUE.poll();
                continue;
            }
            // Heap head is the earliest due, so nothing behind it is ready either.
            if (next.due > level.getGameTime()) {
                break;
            }
            QUEUE.poll();
            BlockPos column = new BlockPos(next.x, 0, next.z);
            // Unloaded or protected columns lose their rubble permanently; it is not requeued.
            if (!level.isLoaded(column) || ProtectionRules.isProtected(level, next.x, next.z)) {
                continue; // dropped silently
            }
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, next.x, next.z);
            // A column already at the top of the world has no room for a block.
            if (y >= level.getMaxBuildHeight() - 1) {
                continue;
            }
            BlockPos at = new BlockPos(next.x, y, next.z);
            BlockState there = level.getBlockState(at);
            // Rubble never overwrites a solid block; a flight landing on one is dropped without
            // using the budget.
            if (there.isAir() || there.canBeReplaced()) {
                level.setBlock(at, next.state, Block.UPDATE_ALL);
                budget--;
            }
        }
    }

    public static void clear() {
        QUEUE.clear();
    }
}
