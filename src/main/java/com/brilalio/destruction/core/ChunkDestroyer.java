/*
 * Applies one destruction event to one loaded chunk on the server. process skips chunks already
 * marked for the event, fixes a surface height when the event needs one, and carves only if the
 * event, the config and the protection rules allow it; it marks the chunk processed either way.
 * carve snapshots the chunk for undo, builds a per-column cache of distance, edge ratio and carve
 * span, and fills whole sections in one step where it can. A per-column pass then picks crater,
 * rim, fracture or scorch work by distance band and cuts fracture-network cracks. After the editor
 * is finished it sends debris, schedules rubble, raises block damage, lights fires and queues
 * collapse candidates.
 */
package com.brilalio.destruction.core;

import com.brilalio.config.CelestialConfig;
import com.brilalio.destruction.api.BodyType;
import com.brilalio.destruction.api.DestructionEvent;
import com.brilalio.destruction.effects.BlockDamageManager;
import com.brilalio.destruction.effects.DebrisCollector;
import com.brilalio.destruction.effects.FractureNetwork;
import com.brilalio.destruction.effects.Leftovers;
import com.brilalio.destruction.effects.ProtectionRules;
import com.brilalio.destruction.effects.RubbleScheduler;
import com.brilalio.destruction.effects.StructuralCollapse;
import com.brilalio.destruction.material.MaterialProperties;
import com.brilalio.destruction.material.MaterialRegistry;
import com.brilalio.registry.ModAttachments;
import com.brilalio.registry.ModBlocks;

import it.unimi.dsi.fastutil.bytes.ByteArrayList;
import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.ArrayList;
import java.util.List;
import java.util.SplittableRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Turns a {@link DestructionEvent} into world changes for one loaded chunk:
 * carves the crater, melts and raises the rim, fractures and scorches the
 * surrounding band, then hands out debris, rubble, block damage, fires and
 * collapse candidates. Block choices come from seeded position hashes, so a
 * given event produces the same result in a given chunk.
 */
public final class ChunkDestroyer {

    /**
     * The per-column pass compares states by identity against these constants, which works because
     * Minecraft keeps one shared instance for each block state.
     */
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private static final BlockState LAVA = Blocks.LAVA.defaultBlockState();
    private static final BlockState WATER = Blocks.WATER.defaultBlockState();

    /** Fires started per chunk per event, first candidates win. */
    private static final int MAX_FIRES_PER_CHUNK = 40;

    /**
     * Holds only static helpers and is never instantiated.
     */
    private ChunkDestroyer() {}

    /**
     * Apply one event to one chunk, once per (event, chunk). Returns sections
     * touched.
     */
    public static int process(ServerLevel level, LevelChunk chunk, ActiveDestruction ad) {
        DestructionEvent e = ad.event();
        // The per-chunk attachment records which event ids have already run here, so a chunk that
        // is reloaded or visited again is not carved twice.
        ChunkCataclysmData data = chunk.getData(ModAttachments.CHUNK_CATACLYSM);
        // Skip chunks this event has already processed.
        if (data.isProcessed(e.id())) return 0;
        ChunkPos cp = chunk.getPos();

        // Surface-relative events resolve their height from a loaded column.
        if (e.surfaceRelative()) {
            // floorMod keeps the local column in 0..15 for negative coordinates; for example x =
            // -3.2 floors to -4 and maps to column 12.
            int lx = Math.floorMod((int) Math.floor(e.x()), 16);
            int lz = Math.floorMod((int) Math.floor(e.z()), 16);
            // Use the target column when it lies in this chunk, otherwise the
            // chunk's centre column.
            boolean inside = cp.equals(new ChunkPos(BlockPos.containing(e.x(), 0, e.z())));
            int h = inside
                    ? chunk.getHeight(Heightmap.Types.WORLD_SURFACE, lx, lz)
                    : chunk.getHeight(Heightmap.Types.WORLD_SURFACE, 8, 8);
            // The event takes one above the reported height as its surface, and the shape is
            // rebuilt after it because the crater geometry depends on that resolved height.
            e.resolveSurface(h + 1);
            ad.rebuildShape(level);
        }

        int touched = 0;
        // All four conditions must hold to change blocks. When they don't, the chunk is still
        // marked processed below, so it is not retried for this event.
        boolean destroy = e.destroyBlocks()
                && CelestialConfig.BLOCK_DESTRUCTION.get()
                && !CelestialConfig.CINEMATIC_ONLY.get()
                && ProtectionRules.chunkAllowed(level, cp, e);
        if (destroy) {
            touched = carve(level, chunk, ad, data);
        }

        // Exactly once per (event, chunk).
        data.markProcessed(e.id());
        // Marking the chunk unsaved makes the new processed marker persist with the chunk.
        chunk.setUnsaved(true);
        e.incrementProcessed();
        PendingDamageData.get(level).setDirty();
        return touched;
    }

    private static int carve(ServerLevel level, LevelChunk chunk, ActiveDestruction ad, ChunkCataclysmData data) {
        DestructionEvent e = ad.event();
        UndoStore.snapshot(level, chunk, e);   // before a single block changes

        CraterShape shape = ad.shape();
        BodyType type = e.bodyType();
        boolean sphere = e.shape() == DestructionEvent.SHAPE_SPHERE;
        long seed = e.seed();
        ChunkPos cp = chunk.getPos();
        // World coordinates of the chunk's corner; column world positions are this plus 0..15.
        int minX = cp.getMinBlockX(), minZ = cp.getMinBlockZ();
        SectionEditor ed = new SectionEditor(level, chunk);
        int minY = ed.minY(), maxY = ed.maxY();

        // Debris budget scaled by the global load dial.
        int samples = (int) Math.round(CelestialConfig.DEBRIS_SAMPLES_PER_CHUNK.get()
                * CelestialConfig.DEBRIS_AMOUNT.get());
        // Mixing the chunk position into the seed gives each chunk a different sampling that is
        // still repeatable for the same event.
        DebrisCollector debris = new DebrisCollector(samples, seed ^ cp.toLong());

        // Only crack segments within reach of this chunk's bounds are kept, so the per-column test
        // scans a short list.
        List<FractureNetwork.Segment> cracks = ad.network().isEmpty() ? List.of()
                : ad.network().near(minX, minZ, minX + 16, minZ + 16);

        int lava = shape.lavaLevel(), water = shape.waterLevel();
        // Bowl columns are cleared at least up to the higher liquid level, so the liquids settle
        // to a flat surface even above lower ground.
        int liquidTop = Math.max(lava, water);

        // ---- per-column cache (index = x | z<<4) --------------------------
        int[] floor = new int[256];      // crater floor y
        // top is the highest y to clear. It is capped at maxY - 1 for spheres and set to maxY - 1
        // for bowls, whose actual clearing height is chosen later.
        int[] top = new int[256];
        int[] surface = new int[256];
        boolean[] carve = new boolean[256];
        boolean[] prot = new boolean[256];
        double[] dist = new double[256], q = new double[256];
        boolean allCarve = true;
        for (int i = 0; i < 256; i++) {
            // Columns are indexed as x | z<<4; for example i = 37 gives lx 5, lz 2.
            int lx = i & 15, lz = i >> 4;
            double wx = minX + lx + 0.5, wz = minZ + lz + 0.5;
            surface[i] = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, lx, lz);
            dist[i] = shape.distance(wx, wz);
            double edge = shape.edgeRadius(wx, wz);
            // q is the distance as a fraction of the edge radius: below 1 is inside the crater and
            // above 1 lies in the rim and outer bands; for example distance 30 with edge 40 gives
            // 0.75.
            q[i] = dist[i] / edge;
            prot[i] = ProtectionRules.isProtected(level, minX + lx, minZ + lz);
            // A protected column is left untouched by every later step and also rules out the
            // section fast path.
            if (prot[i]) { allCarve = false; continue; }
            if (sphere) {
                floor[i] = shape.sphereBottom(wx, wz);
                top[i] = Math.min(maxY - 1, shape.sphereTop(wx, wz));
                // sphereBottom returns Integer.MAX_VALUE for columns the sphere misses; those
                // columns are not carved.
                carve[i] = floor[i] != Integer.MAX_VALUE;
            } else {
                // Columns inside the crater edge are carved down to the bowl floor.
                if (q[i] < 1) {
                    floor[i] = shape.floorY(wx, wz, q[i]);
                    top[i] = maxY - 1;
                    carve[i] = true;
                }
            }
            // allCarve stays true only when every one of the 256 columns is carved, the
            // precondition for replacing whole sections.
            if (!carve[i]) allCarve = false;
        }

        // ---- section fast path --------------------------------------------
        boolean[] bulk = new boolean[chunk.getSectionsCount()];
        // A section qualifies only when every column's floor lies below its bottom and every
        // column's top reaches its top, so nothing inside it is kept. For a bowl the floor block
        // itself must lie below the section.
        if (allCarve) {
            for (int s = 0; s < bulk.length; s++) {
                int bottom = ed.sectionBottom(s), sTop = bottom + 15;
                boolean inside = true;
                for (int i = 0; i < 256 && inside; i++)
                    if (floor[i] >= bottom || top[i] < sTop) inside = false;
                if (!inside) continue;
                BlockState fill;
                // Bowls leave standing liquid below the liquid levels; the
                // sphere clears everything to air.
                if (!sphere && sTop <= lava) fill = LAVA;
                else if (!sphere && sTop <= water && bottom > lava) fill = WATER;
                else {
                    // With lava at 40 and water at 60, sections 32..47 and 48..63 cross a liquid
                    // level and are skipped here, while 64..79 becomes air; the skipped sections
                    // are handled column by column.
                    if (!sphere && bottom <= liquidTop) continue; // section straddles a liquid boundary
                    fill = AIR;
                }
                // Sampling must happen before the fill, which discards the section's contents.
                // All-air sections have nothing to sample.
                if (!ed.section(s).hasOnlyAir()) sampleSection(ed, s, debris, seed, type.isStellar());
                ed.fillSection(s, fill);
                // Marked sections are jumped over in the per-column pass.
                bulk[s] = true;
            }
        }

        // ---- per-column pass ----------------------------------------------
        LongArrayList damagePos = new LongArrayList();
        ByteArrayList damageStage = new ByteArrayList();
        List<BlockPos> fires = new ArrayList<>();
        List<BlockPos> collapse = new ArrayList<>();
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        // Radius of the star-core pillar at the centre of stellar craters.
        double coreR = Math.max(2, Math.min(8, shape.radius() * 0.012));
        // Keeps the strongest effect seen in this chunk: 1 once any column is carved, otherwise up
        // to 0.9 for the rim or the fracture intensity. It sets the intensity and kind of the
        // debris payload.
        float intensity = 0;

        for (int i = 0; i < 256; i++) {
            if (prot[i]) continue;
            int lx = i & 15, lz = i >> 4;
            int wx = minX + lx, wz = minZ + lz;
            double d = dist[i];

            if (carve[i]) {
                intensity = 1;
                // Bowls keep the floor block itself; spheres carve their full span.
                int from = sphere ? floor[i] : floor[i] + 1;
                // For a bowl with surface 70 and water at 75, clearing runs from floor + 1 to 75,
                // so the water fills above the old ground.
                int to = sphere ? top[i] : Math.min(maxY - 1, Math.max(surface[i], liquidTop));
                for (int y = Math.max(minY, from); y <= to; y++) {
                    int sIdx = chunk.getSectionIndex(y);
                    // Setting y to the section's top makes the loop increment land on the next
                    // section's bottom, skipping a section that was already filled.
                    if (bulk[sIdx]) { y = ed.sectionBottom(sIdx) + 15; continue; }
                    BlockState target = sphere ? AIR
                            : y <= lava ? LAVA : y <= water ? WATER : AIR;
                    BlockState old = ed.get(lx, y, lz);
                    // Blocks that already hold the target state are not rewritten and are not
                    // offered as debris.
                    if (old == target) continue;
                    // A negative destroy speed marks an unbreakable block. In bowls it is kept
                    // unless the event breaks the void layer; spheres always clear it.
                    if (!old.isAir() && old.getDestroySpeed(level, mp.set(wx, y, wz)) < 0
                            && !e.breakVoid() && !sphere) continue; // bedrock/barrier survives
                    ed.set(lx, y, lz, target);
                    debris.offer(old, wx, y, wz, type.isStellar());
                }
                // The floor is dressed only for bowls whose floor lies inside the world and only
                // when the void layer is not being broken.
                if (!sphere && !e.breakVoid() && floor[i] >= minY) {
                    dressFloor(ed, lx, lz, wx, wz, floor[i], type, seed, d, coreR, shape);
                }
            } else if (!sphere && q[i] < CraterShape.RIM_END) {
                intensity = Math.max(intensity, 0.9f);
                meltAndRim(ed, lx, lz, wx, wz, surface[i], q[i], shape, type, seed, fires);
                // Slumping needs a column within 6% past the edge whose surface is more than 12
                // blocks above the crater centre, and an event that allows structural collapse.
                if (q[i] < 1.06 && surface[i] > shape.centerY() + 12
                        && e.structuralCollapse()) {
                    // High ground just outside the edge slumps into the crater.
                    StructuralCollapse.addSlump(level, wx, wz,
                            (int) shape.centerY() + 6, surface[i], e.id());
                }
            } else if (d < shape.fractureEnd()) {
                // The fracture band is also scorched, so the outer scorch-only band continues from
                // it without a gap.
                double fi = shape.fractureIntensity(d);
                intensity = Math.max(intensity, (float) fi);
                fracture(ed, lx, lz, wx, wz, surface[i], fi, seed, debris, damagePos, damageStage, collapse);
                scorch(ed, lx, lz, wx, wz, surface[i], shape.scorchIntensity(d), seed, fires, shape, debris);
            } else if (d < shape.scorchEnd()) {
                scorch(ed, lx, lz, wx, wz, surface[i], shape.scorchIntensity(d), seed, fires, shape, debris);
            }

            // Fracture-network cracks cut through the columns they cross.
            if (!cracks.isEmpty()) {
                FractureNetwork.Hit hit = FractureNetwork.test(cracks, wx + 0.5, wz + 0.5);
                if (hit != null) crackColumn(ed, lx, lz, wx, wz,
                        carve[i] ? floor[i] : columnTop(ed, lx, lz, surface[i]), hit, shape, seed, debris);
            }
        }

        // The steps below read and write the world through level rather than through the editor,
        // so they come after finish.
        ed.finish();

        // ---- showers ------------------------------------------------------
        if (debris.size() > 0) {
            // kind is 0 when any column here was carved and 3 otherwise.
            int kind = intensity >= 1f ? 0 : 3;
            PacketDistributor.sendToPlayersTrackingChunk(level, cp,
                    debris.toPayload(e.center(), intensity, kind));
            // A separate seeded generator keeps the rubble rolls repeatable per event and chunk
            // without disturbing the other hashes.
            SplittableRandom rnd = new SplittableRandom(seed ^ cp.toLong() ^ 0xDEB815L);
            // Each debris entry rolls once against this chance; for example 0.1 × 0.5 gives 5%.
            // nextLong is drawn only on a hit, so later rolls depend on earlier outcomes.
            double chance = CelestialConfig.RUBBLE_CHANCE.get() * CelestialConfig.DEBRIS_AMOUNT.get();
            for (int k = 0; k < debris.size(); k++) {
                if (rnd.nextDouble() < chance)
                    RubbleScheduler.schedule(level, debris.state(k), debris.pos(k), e, rnd.nextLong());
            }
        }
        if (!damagePos.isEmpty())
            BlockDamageManager.raise(level, chunk, data, damagePos.toLongArray(), damageStage.toByteArray());
        // Candidates are tried in list order, which follows the column order, and at most
        // MAX_FIRES_PER_CHUNK are lit. A spot that isn't empty or lacks a sturdy top face below
        // doesn't use up the cap.
        int fireCount = 0;
        for (BlockPos p : fires) {
            if (fireCount >= MAX_FIRES_PER_CHUNK) break;
            if (level.isEmptyBlock(p) && level.getBlockState(p.below())
                    .isFaceSturdy(level, p.below(), Direction.UP)) {
                level.setBlock(p, BaseFireBlock.getState(level, p), Block.UPDATE_ALL_IMMEDIATE);
                fireCount++;
            }
        }
        // Collapse candidates need both the event flag and the global config switch.
        if (e.structuralCollapse() && CelestialConfig.STRUCTURAL_COLLAPSE.get())
            for (BlockPos p : collapse) StructuralCollapse.addCandidate(level, p, e.id());
        return ed.sectionsTouched();
    }

    /** A few hashed block samples from a section that is about to become one palette fill. */
    private static void sampleSection(SectionEditor ed, int s, DebrisCollector debris, long seed, boolean hot) {
        int bottom = ed.sectionBottom(s);
        int cx = ed.chunk().getPos().getMinBlockX(), cz = ed.chunk().getPos().getMinBlockZ();
        for (int k = 0; k < 6; k++) {
            double h = CataclysmNoise.hash01(seed, cx + k, bottom, cz - k);
            int idx = (int) (h * 4096);
            int lx = idx & 15, lz = (idx >> 4) & 15, ly = idx >> 8;
            BlockState st = ed.section(s).getBlockState(lx, ly, lz);
            debris.offer(st, cx + lx, bottom + ly, cz + lz, hot);
        }
    }

    /**
     * Walks down from the heightmap surface past air and returns the first non-air y, or minY if
     * the column is air all the way down.
     */
    private static int columnTop(SectionEditor ed, int lx, int lz, int surface) {
        int y = surface;
        while (y > ed.minY() && ed.get(lx, y, lz).isAir()) y--;
        return y;
    }

    private static void dressFloor(SectionEditor ed, int lx, int lz, int wx, int wz, int floorY,
                                    BodyType type, long seed, double d, double coreR, CraterShape shape) {
        // One hash per column picks the floor block and also drives the white dwarf and impact
        // glass choices below.
        double h = CataclysmNoise.hash01(seed, wx, floorY, wz);
        ed.set(lx, floorY, lz, Leftovers.floor(type, h));
        // Up to three blocks below the floor are relined, stopping at the first air or unbreakable
        // block. Adding k to the seed changes the hash for each depth.
        for (int k = 1; k <= 3; k++) {
            BlockState below = ed.get(lx, floorY - k, lz);
            if (below.isAir() || below.getDestroySpeed(ed.chunk().getLevel(), BlockPos.ZERO) < 0) break;
            ed.set(lx, floorY - k, lz, Leftovers.lining(type, CataclysmNoise.hash01(seed + k, wx, floorY - k, wz)));
        }
        if (type.isStellar() && d < coreR) {
            // Pillar height grows toward the centre; with coreR 4 and d 1.3 it is ceil(2.7) + 1 =
            // 4 blocks.
            int height = (int) Math.ceil(coreR - d) + 1;
            for (int k = 1; k <= height; k++)
                ed.set(lx, floorY + k, lz, ModBlocks.STAR_CORE.get().defaultBlockState());
        }
        if (type == BodyType.NEUTRON_STAR) {
            // Crystal spires grow in sparse 12x12 cells; hashing per cell keeps
            // them clustered instead of scattered per column.
            int cellX = Math.floorDiv(wx, 12), cellZ = Math.floorDiv(wz, 12);
            double ch = CataclysmNoise.hash01(seed ^ 0xC12757L, cellX, 0, cellZ);
            // About 35% of cells get a spire, centred 2..10 blocks into the cell. A low cell hash
            // gives a small radius (up to 3.6) and a short spire.
            if (ch < 0.35) {
                double sx = cellX * 12 + 2 + CataclysmNoise.hash01(seed, cellX, 1, cellZ) * 8;
                double sz = cellZ * 12 + 2 + CataclysmNoise.hash01(seed, cellX, 2, cellZ) * 8;
                double rad = 1.5 + ch * 6.0;
                double sd = Math.sqrt((wx + 0.5 - sx) * (wx + 0.5 - sx) + (wz + 0.5 - sz) * (wz + 0.5 - sz));
                if (sd < rad) {
                    // Height tapers linearly to zero at the spire's radius; with ch 0.2 at the
                    // spire centre it is 6 + 10 = 16 blocks.
                    int height = (int) ((1.0 - sd / rad) * (6 + ch * 50));
                    for (int k = 1; k <= height; k++)
                        ed.set(lx, floorY + k, lz, ModBlocks.NEUTRON_CRYSTAL.get().defaultBlockState());
                }
            }
        }
        // This replaces the floor block set above for about 30% of columns.
        if (type == BodyType.WHITE_DWARF && h < 0.3)
            ed.set(lx, floorY, lz, ModBlocks.GLOWING_OBSIDIAN.get().defaultBlockState());
        // Meteors place a meteorite block over the centre columns, two high within 0.8 blocks.
        // Other meteor columns can still get the rare impact glass below.
        if (type == BodyType.METEOR && d < 1.6) {
            ed.set(lx, floorY + 1, lz, ModBlocks.METEORITE.get().defaultBlockState());
            if (d < 0.8) ed.set(lx, floorY + 2, lz, ModBlocks.METEORITE.get().defaultBlockState());
        } else if (!type.isStellar() && h > 0.985) {
            ed.set(lx, floorY + 1, lz, ModBlocks.IMPACT_GLASS.get().defaultBlockState());
        }
    }

    private static void meltAndRim(SectionEditor ed, int lx, int lz, int wx, int wz, int surface,
                                   double q, CraterShape shape, BodyType type, long seed, List<BlockPos> fires) {
        // Strip water and replaceable blocks down to solid ground, then melt
        // the top few ground blocks.
        int y = surface;
        // At most 24 blocks are stripped. y ends on the first solid block, or 24 below the surface
        // if none is found.
        for (int k = 0; k < 24 && y > ed.minY(); k++, y--) {
            BlockState st = ed.get(lx, y, lz);
            if (st.getFluidState().is(FluidTags.WATER)) { ed.set(lx, y, lz, AIR); continue; }
            if (st.isAir() || st.canBeReplaced()) { if (!st.isAir()) ed.set(lx, y, lz, AIR); continue; }
            break;
        }
        int ground = y;
        // Heat falls linearly from 1600 at the edge (q = 1) to 0 at RIM_END, plus 2500 for stellar
        // bodies; halfway across the rim a stellar event reaches 3300.
        double temp = 1600 * (1.0 - (q - 1.0) / (CraterShape.RIM_END - 1.0)) + (type.isStellar() ? 2500 : 0);
        for (int k = 0; k < 4; k++) {
            BlockState old = ed.get(lx, ground - k, lz);
            if (old.isAir()) continue;
            MaterialProperties m = MaterialRegistry.get().get(old);
            // Only the top four blocks from the found ground down are considered; unbreakable
            // blocks and those whose melting point is above the heat stay.
            if (m.unbreakable() || m.meltingPoint() > temp) continue;
            BlockState melted = m.pickMelt(CataclysmNoise.hash01(seed, wx, ground - k, wz));
            // A melt result of null clears the block to air.
            ed.set(lx, ground - k, lz, melted == null ? AIR : melted);
        }
        int rim = shape.rimHeight(wx + 0.5, wz + 0.5, q);
        // Rim blocks stack on the found ground. The last flag tells Leftovers which block forms
        // the rim's top.
        for (int k = 1; k <= rim; k++)
            ed.set(lx, ground + k, lz, Leftovers.rim(type, CataclysmNoise.hash01(seed, wx, ground + k, wz), k == rim));
        if (rim > 0) ed.addLightCheck(new BlockPos(wx, ground + rim, wz));
        // Rare basalt columns on top of the rim; a few other columns catch fire.
        double h = CataclysmNoise.hash01(seed ^ 0xBA5A17, wx, 0, wz);
        if (h < 0.0035) {
            int base = ground + rim;
            int extra = 2 + (int) (CataclysmNoise.hash01(seed, wx, 7, wz) * 6);
            for (int k = 1; k <= extra; k++) ed.set(lx, base + k, lz, Leftovers.basaltColumn());
        } else if (h > 0.970) {
            fires.add(new BlockPos(wx, ground + rim + 1, wz));
        }
    }

    private static void fracture(SectionEditor ed, int lx, int lz, int wx, int wz, int surface,
                                 double intensity, long seed, DebrisCollector debris,
                                 LongArrayList damagePos, ByteArrayList damageStage, List<BlockPos> collapse) {
        // Break or damage the upper solid blocks of the column, weakening with
        // each solid block passed.
        int solidSeen = 0;
        // Scans at most 12 blocks down from the surface and stops after the ninth solid block. Air
        // and fluids don't count as solid.
        for (int y = surface; y > surface - 12 && y > ed.minY(); y--) {
            BlockState old = ed.get(lx, y, lz);
            if (old.isAir()) continue;
            if (old.getFluidState().is(FluidTags.WATER)) {
                // Water is cleared only above intensity 0.6 and never counts toward solidSeen.
                if (intensity > 0.6) ed.set(lx, y, lz, AIR);
                continue;
            }
            if (!old.getFluidState().isEmpty()) continue; // other fluids are left alone
            MaterialProperties m = MaterialRegistry.get().get(old);
            // Each solid block passed weakens the effect by 7%; intensity 0.8 on the third solid
            // gives 0.8 × 0.86 = 0.688.
            double ei = intensity * (1.0 - solidSeen * 0.07);
            double h = CataclysmNoise.hash01(seed, wx, y, wz);
            // A block breaks only if its material allows it at this intensity and the hash falls
            // below 55% of the intensity.
            if (m.breaksAt(ei) && h < ei * 0.55) {
                ed.set(lx, y, lz, AIR);
                debris.offer(old, wx, y, wz, false);
                BlockState above = ed.get(lx, y + 1, lz);
                // A solid, non-fluid block left over the new gap becomes a collapse candidate.
                if (!above.isAir() && above.getFluidState().isEmpty())
                    collapse.add(new BlockPos(wx, y + 1, wz));
            } else if (solidSeen <= 2 && ei > 0.12 && !m.unbreakable()) {
                // Surviving blocks near the top get a damage stage instead.
                int stage = Math.min(3, 1 + (int) (ei * 2.999 * (0.4 + h)));
                damagePos.add(BlockPos.asLong(wx, y, wz));
                damageStage.add((byte) stage);
            }
            if (++solidSeen > 8) break;
        }
    }

    private static void scorch(SectionEditor ed, int lx, int lz, int wx, int wz, int surface,
                               double s, long seed, List<BlockPos> fires, CraterShape shape, DebrisCollector debris) {
        // Intensity at or below zero leaves the column untouched.
        if (s <= 0) return;
        int steps = 0;
        for (int y = surface; y > ed.minY() && steps < 24; y--, steps++) {
            BlockState st = ed.get(lx, y, lz);
            if (st.isAir()) continue;
            if (st.is(BlockTags.LEAVES)) {
                ed.set(lx, y, lz, AIR);
                // steps counts every block visited, including air, so only leaves within the top
                // two steps become debris.
                if (steps < 2) debris.offer(st, wx, y, wz, true);
                continue;
            }
            if (st.is(BlockTags.LOGS)) {
                // Knock the trunk flat, pointing away from ground zero.
                if (s > 0.12) {
                    // flattenTree returns the trunk base, and the loop decrement then resumes the
                    // scan at that base, now cleared, so the whole trunk counts as one step.
                    y = flattenTree(ed, lx, lz, wx, wz, y, shape) + 1;
                    continue;
                }
                // A weak blast leaves the tree standing and the ground under it undressed.
                return;
            }
            if (st.getFluidState().is(FluidTags.WATER)) {
                // Clears floor(s × 4) water blocks downward, for example 3 at s 0.9; scorching
                // stops at water either way.
                if (s > 0.45)
                    for (int k = 0, n = (int) (s * 4); k < n; k++)
                        if (ed.get(lx, y - k, lz).getFluidState().is(FluidTags.WATER))
                            ed.set(lx, y - k, lz, AIR);
                return;
            }
            if (st.is(Blocks.SNOW) || st.is(Blocks.POWDER_SNOW) || st.canBeReplaced()
                    || st.is(BlockTags.FLOWERS) || st.is(BlockTags.SAPLINGS) || st.is(BlockTags.CROPS)) {
                // A replaceable block holding fluid, such as a waterlogged plant, ends the scan
                // untouched.
                if (!st.getFluidState().isEmpty()) return;
                ed.set(lx, y, lz, AIR);
                if (CataclysmNoise.hash01(seed, wx, y, wz) < s * 0.2)
                    fires.add(new BlockPos(wx, y, wz));
                continue;
            }
            // Solid ground: scorch soil, fuse hot sand, melt snow and ice.
            BlockState next = st;
            // Only the first solid block found is converted, and each branch applies only above
            // its own threshold.
            if (st.is(Blocks.GRASS_BLOCK) || st.is(Blocks.PODZOL) || st.is(Blocks.MYCELIUM) || st.is(Blocks.MOSS_BLOCK))
                next = s > 0.35 ? Blocks.COARSE_DIRT.defaultBlockState() : Blocks.DIRT.defaultBlockState();
            else if (st.is(Blocks.DIRT_PATH) || st.is(Blocks.FARMLAND))
                next = Blocks.COARSE_DIRT.defaultBlockState();
            else if ((st.is(Blocks.SAND) || st.is(Blocks.RED_SAND)) && s > 0.55)
                next = s > 0.8 ? ModBlocks.IMPACT_GLASS.get().defaultBlockState() : Blocks.GLASS.defaultBlockState();
            else if (st.is(Blocks.SNOW_BLOCK) && s > 0.4)
                next = AIR;
            else if ((st.is(Blocks.ICE) || st.is(Blocks.PACKED_ICE)) && s > 0.4)
                next = s > 0.6 ? AIR : WATER;
            if (next != st) ed.set(lx, y, lz, next);
            // Ash settles on solid ground where the heat is highest.
            if (s > 0.7 && !next.isAir() && next.isSolid()
                    && CataclysmNoise.hash01(seed ^ 0xA5, wx, y, wz) < (s - 0.7) * 2.2
                    && ed.get(lx, y + 1, lz).isAir())
                ed.set(lx, y + 1, lz, ModBlocks.ASH_BLOCK.get().defaultBlockState());
            // Otherwise an occasional fire on top of the ground.
            else if (!next.isAir() && CataclysmNoise.hash01(seed ^ 0xF17E, wx, y, wz) < s * 0.05)
                fires.add(new BlockPos(wx, y + 1, wz));
            return; // only the topmost ground block is dressed
        }
    }

    /**
     * Clears the whole vertical log run that ends at topY and lays it flat at its base height,
     * pointing away from the event centre.
     */
    private static int flattenTree(SectionEditor ed, int lx, int lz, int wx, int wz, int topY, CraterShape shape) {
        int base = topY;
        while (base - 1 > ed.minY() && ed.get(lx, base - 1, lz).is(BlockTags.LOGS)) base--;
        int length = topY - base + 1;
        BlockState log = ed.get(lx, base, lz);
        for (int y = base; y <= topY; y++) ed.set(lx, y, lz, AIR);
        if (length < 2) return base; // a single log just vanishes
        double dx = wx + 0.5 - shape.event().x(), dz = wz + 0.5 - shape.event().z();
        double len = Math.max(1e-6, Math.sqrt(dx * dx + dz * dz));
        dx /= len; dz /= len;
        // The axis follows the larger horizontal component; on ties the Z axis is used.
        Direction.Axis axis = Math.abs(dx) > Math.abs(dz) ? Direction.Axis.X : Direction.Axis.Z;
        BlockState lying = log.hasProperty(RotatedPillarBlock.AXIS)
                ? log.setValue(RotatedPillarBlock.AXIS, axis) : log;
        for (int k = 1; k <= length; k++) {
            // Positions step along the rounded unit direction; direction (0.6, 0.8) gives offsets
            // (1,1), (1,2), (2,2).
            int tx = lx + (int) Math.round(dx * k), tz = lz + (int) Math.round(dz * k);
            // The fallen trunk is cut at the chunk border and at the first block that isn't air,
            // replaceable or leaves.
            if (tx < 0 || tx > 15 || tz < 0 || tz > 15) break;
            BlockState there = ed.get(tx, base, tz);
            if (there.isAir() || there.canBeReplaced() || there.is(BlockTags.LEAVES))
                ed.set(tx, base, tz, lying);
            else break;
        }
        return base;
    }

    private static void crackColumn(SectionEditor ed, int lx, int lz, int wx, int wz, int top,
                                    FractureNetwork.Hit hit, CraterShape shape, long seed, DebrisCollector debris) {
        if (hit.wall()) {
            // Wall hits re-skin breakable solid blocks without carving.
            int depth = hit.deep() ? 40 : 4;
            for (int y = top; y > top - depth && y > ed.minY(); y--) {
                BlockState old = ed.get(lx, y, lz);
                if (old.isAir() || !old.getFluidState().isEmpty()
                        || old.getDestroySpeed(ed.chunk().getLevel(), BlockPos.ZERO) < 0) continue;
                ed.set(lx, y, lz, Leftovers.crackWall(CataclysmNoise.hash01(seed, wx, y, wz)));
            }
            return;
        }
        if (hit.deep()) {
            // Deep cracks reach toward the crater floor, deeper with a higher
            // depth factor, and the bottom five blocks fill with lava.
            int bottom = shape.floorMin() + (int) ((1.0 - hit.depthFactor())
                    * Math.max(0, top - shape.floorMin()) * 0.85);
            int lavaTop = bottom + 5;
            for (int y = top; y >= bottom && y > ed.minY(); y--) {
                BlockState old = ed.get(lx, y, lz);
                // Unbreakable blocks stay in place inside the crack.
                if (!old.isAir() && old.getDestroySpeed(ed.chunk().getLevel(), BlockPos.ZERO) < 0) continue;
                BlockState target = y <= lavaTop ? LAVA : AIR;
                if (old == target) continue;
                ed.set(lx, y, lz, target);
                // Only blocks at y divisible by 8 are offered as debris, which keeps long cracks
                // from crowding the collector.
                if ((y & 7) == 0) debris.offer(old, wx, y, wz, true);
            }
            // The crack is capped with a wall block under its bottom when that lies above minY.
            if (bottom - 1 > ed.minY())
                ed.set(lx, bottom - 1, lz, Leftovers.crackWall(CataclysmNoise.hash01(seed, wx, bottom, wz)));
        } else {
            // depthFactor 0 to 1 gives depth 2 to 4; at 0.5 the top block becomes air, the next
            // two lava, and the one below that a wall block.
            int depth = 2 + (int) Math.round(hit.depthFactor() * 2);
            for (int k = 0; k < depth; k++) {
                int y = top - k;
                ed.set(lx, y, lz, k >= depth - 2 ? LAVA : AIR);
            }
            ed.set(lx, top - depth, lz, Leftovers.crackWall(CataclysmNoise.hash01(seed, wx, top, wz)));
        }
    }
}
