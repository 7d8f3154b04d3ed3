/*
 * GameTests that build stone-and-grass ground in the "arena" template, fire a compact event
 * through CataclysmEngine.trigger and then check the resulting world. buildGround and small are
 * the shared setup: small fixes the seed, body type and blast class and turns off meteors, sky
 * effects, visual broadcast, entity damage and structural collapse, so each test changes only one
 * or two builder settings. Most checks use succeedWhen, which re-runs its assertions each tick
 * until they pass or the timeout runs out. The last two tests only build CraterShape objects and
 * check their math.
 */
package com.brilalio.gametest;

import com.brilalio.destruction.api.BodyType;
import com.brilalio.destruction.api.CataclysmEngine;
import com.brilalio.destruction.api.DestructionEvent;
import com.brilalio.destruction.core.ChunkCataclysmData;
import com.brilalio.destruction.core.CraterShape;
import com.brilalio.destruction.core.UndoStore;
import com.brilalio.registry.ModAttachments;
import com.brilalio.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * In-game checks that the engine removes blocks, spares deep rock, fills star
 * craters with lava, leaves meteorites, marks chunks processed, restores on
 * undo, and shapes craters deterministically.
 */
@GameTestHolder("brilalio")
@PrefixGameTestTemplate(false)
public final class CataclysmGameTests {
    /**
     * Only static test methods live here, so the class is never instantiated.
     */
    private CataclysmGameTests() {
    }

    /** Grass over stone, 32×32, from y=1 up to {@code top}. */
    private static void buildGround(final GameTestHelper h, final int top) {
        // Coordinates are relative to the test structure. With top = 12, y 1 to 11 are stone and y
        // 12 is grass, across x and z 0 to 31.
        for (int x = 0; x < 32; x++) {
            for (int z = 0; z < 32; z++) {
                for (int y = 1; y <= top; y++) {
                    h.setBlock(x, y, z, y == top ? Blocks.GRASS_BLOCK : Blocks.STONE);
                }
            }
        }
    }

    /** Compact radii with side effects off, so the crater lands well inside a 32-block arena. */
    private static DestructionEvent.Builder small(final GameTestHelper h, final BlockPos rel, final float radius) {
        // The relative position is converted to absolute and then to the centre of the block's
        // bottom face; for radius 5 the shockwave radius becomes 12.5.
        final Vec3 c = Vec3.atBottomCenterOf(h.absolutePos(rel));
        return DestructionEvent.builder(h.getLevel().dimension(), c)
                .radius(radius)
                .shockwaveRadius(radius * 2.5f)
                .blastClass(1)
                .bodyType(BodyType.ROCKY)
                .seed(12345L)
                .visualId("ceres")
                .spawnMeteors(false)
                .skyEffects(false)
                .broadcastVisuals(false)
                .damageEntities(false)
                .structuralCollapse(false);
    }

    /**
     * The 200-tick timeout bounds how long succeedWhen keeps retrying.
     */
    @GameTest(template = "arena", timeoutTicks = 200)
    public static void carvesCrater(final GameTestHelper h) {
        buildGround(h, 12);
        final BlockPos center = new BlockPos(16, 12, 16);
        final DestructionEvent e = CataclysmEngine.trigger(h.getLevel(),
                small(h, center, 5f).build(), 50f);
        // A non-null event with a non-zero id is required, because the id is used below to query
        // the chunk data.
        h.assertTrue(e != null && e.id() != 0L, "event accepted with an id");
        h.succeedWhen(() -> {
            h.assertBlockPresent(Blocks.AIR, center);
            h.assertBlockPresent(Blocks.AIR, center.below());
            h.assertBlockPresent(Blocks.AIR, center.above(5));
            // Far ring untouched, deep rock spared.
            h.assertBlockPresent(Blocks.GRASS_BLOCK, new BlockPos(1, 12, 1));
            h.assertBlockPresent(Blocks.STONE, new BlockPos(1, 6, 1));
            // The chunk is marked processed.
            final ChunkCataclysmData data = h.getLevel().getChunkAt(h.absolutePos(center))
                    .getData(ModAttachments.CHUNK_CATACLYSM);
            h.assertTrue(data.isProcessed(e.id()), "chunk marked processed so pending damage is never applied twice");
        });
    }

    @GameTest(template = "arena", timeoutTicks = 200)
    public static void starLeavesLava(final GameTestHelper h) {
        buildGround(h, 12);
        final BlockPos center = new BlockPos(16, 12, 16);
        CataclysmEngine.trigger(h.getLevel(),
                small(h, center, 7f).bodyType(BodyType.STAR).build(), 50f);
        h.succeedWhen(() -> {
            // Somewhere inside the bowl a lava sea ponds.
            boolean lava = false;
            // Scans y 2 to 11 along x 13 to 19 at z 16 and stops at the first lava block.
            for (int y = 2; y <= 11 && !lava; y++) {
                for (int dx = -3; dx <= 3 && !lava; dx++) {
                    lava = h.getBlockState(new BlockPos(16 + dx, y, 16)).is(Blocks.LAVA);
                }
            }
            h.assertTrue(lava, "crater holds a lava sea");
        });
    }

    @GameTest(template = "arena", timeoutTicks = 200)
    public static void cinematicOnlyEventDoesNotDestroy(final GameTestHelper h) {
        buildGround(h, 12);
        final BlockPos center = new BlockPos(16, 12, 16);
        CataclysmEngine.trigger(h.getLevel(),
                small(h, center, 5f).destroyBlocks(false).build(), 50f);
        // A fixed delay is used here because succeedWhen would pass on its first check, since the
        // grass is present before the event has had any chance to act.
        h.runAfterDelay(40L, () -> {
            h.assertBlockPresent(Blocks.GRASS_BLOCK, center);
            h.succeed();
        });
    }

    @GameTest(template = "arena", timeoutTicks = 300)
    public static void undoRestoresTerrain(final GameTestHelper h) {
        buildGround(h, 12);
        final BlockPos center = new BlockPos(16, 12, 16);
        // The chest checks that a block entity inside the blast comes back after undo as well as
        // plain blocks.
        h.setBlock(center.above(), Blocks.CHEST); // a block entity in the blast

        // The group is created before the trigger and attached to the event through group(group);
        // the assertion treats a zero id as undo being unavailable.
        final long group = UndoStore.newGroup(h.getLevel(), "gametest");
        h.assertTrue(group != 0L, "undo enabled by default");

        CataclysmEngine.trigger(h.getLevel(),
                small(h, center, 5f).group(group).build(), 50f);
        h.runAfterDelay(30L, () -> {
            h.assertBlockPresent(Blocks.AIR, center);
            // The returned count must be positive, showing that snapshots existed for this group.
            final int n = UndoStore.undo(h.getLevel().getServer(), group, null);
            h.assertTrue(n > 0, "chunks were snapshotted (" + n + ")");
            // A nested succeedWhen waits until the restored grass, stone and chest are all
            // present.
            h.succeedWhen(() -> {
                h.assertBlockPresent(Blocks.GRASS_BLOCK, center);
                h.assertBlockPresent(Blocks.STONE, center.below(2));
                h.assertBlockPresent(Blocks.CHEST, center.above());
            });
        });
    }

    @GameTest(template = "arena", timeoutTicks = 200)
    public static void meteorLeavesMeteorite(final GameTestHelper h) {
        buildGround(h, 12);
        final BlockPos center = new BlockPos(16, 12, 16);
        CataclysmEngine.trigger(h.getLevel(),
                small(h, center, 3.5f).bodyType(BodyType.METEOR).blastClass(0).build(), 50f);
        h.succeedWhen(() -> {
            boolean found = false;
            // Search the bowl around the impact for the meteorite.
            for (int y = 4; y <= 13 && !found; y++) {
                for (int dx = -2; dx <= 2 && !found; dx++) {
                    for (int dz = -2; dz <= 2 && !found; dz++) {
                        found = h.getBlockState(new BlockPos(16 + dx, y, 16 + dz))
                                .is(ModBlocks.METEORITE.get());
                    }
                }
            }
            h.assertTrue(found, "meteorite block at the bottom of the crater");
        });
    }

    @GameTest(template = "arena")
    public static void oceanCraterFloodsToSeaLevel(final GameTestHelper h) {
        // Pure math: rocky ocean-impact craters fill to the level's sea level,
        // stars keep their lava.
        final DestructionEvent rocky = DestructionEvent.builder(h.getLevel().dimension(), new Vec3(0, 40, 0))
                .radius(200f).ocean(true).build();
        final DestructionEvent star = DestructionEvent.builder(h.getLevel().dimension(), new Vec3(0, 40, 0))
                .radius(200f).ocean(true).bodyType(BodyType.STAR).build();
        // -64 and 320 match the overworld height range. With sea level 63 a rocky ocean impact
        // must report a water level of 62, one block below it.
        h.assertTrue(new CraterShape(rocky, -64, 320, 1.0)
                        .withSeaLevel(63).waterLevel() == 62,
                "rocky ocean impact floods to sea level");
        // Integer.MIN_VALUE is the value that means no water fill, which is what a star must
        // report.
        h.assertTrue(new CraterShape(star, -64, 320, 1.0)
                        .withSeaLevel(63).waterLevel() == Integer.MIN_VALUE,
                "stars leave lava, not water");
        h.succeed();
    }

    @GameTest(template = "arena")
    public static void craterShapeIsNoisyAndDeterministic(final GameTestHelper h) {
        final DestructionEvent e = DestructionEvent.builder(h.getLevel().dimension(), new Vec3(0, 64, 0))
                .radius(400f).shockwaveRadius(1500f).seed(7L).build();
        // Two shapes built from the same event and seed must give identical edge radii.
        final CraterShape a = new CraterShape(e, -64, 320, 1.0);
        final CraterShape b = new CraterShape(e, -64, 320, 1.0);
        double min = Double.MAX_VALUE;
        double max = 0;
        // Samples the outline at every whole degree on a 400-block circle around the origin and
        // records the smallest and largest edge radius.
        for (int i = 0; i < 360; i++) {
            final double ang = Math.toRadians(i);
            final double r1 = a.edgeRadius(Math.cos(ang) * 400, Math.sin(ang) * 400);
            final double r2 = b.edgeRadius(Math.cos(ang) * 400, Math.sin(ang) * 400);
            h.assertTrue(r1 == r2, "same seed, same crater");
            min = Math.min(min, r1);
            max = Math.max(max, r1);
        }
        // The outline is noisy, not a perfect circle.
        h.assertTrue(max - min > 20, "outline varies by more than 20 blocks (was " + (max - min) + ")");
        // A big crater reaches deep rock along its axis.
        h.assertTrue(a.floorY(0, 0, 0) <= -58, "big crater reaches down to bedrock level");
        h.succeed();
    }
}
