/*
 * Records the state of chunks before a destruction, so a whole destruction group can be rolled
 * back later. A caller gets a group id from newGroup and carries it in each DestructionEvent to
 * snapshot, which runs before a chunk is changed. Later, undo moves the group out of the saved
 * metadata and into the RESTORES queue, and tick must run every server tick to drain that queue.
 * Snapshot tags sit in WRITING until the IO pool has moved their files into place, and
 * restoreChunk reads that map first. This way an undo issued right after a cast still finds chunks
 * whose files are not yet on disk.
 */
package com.brilalio.destruction.core;

import com.brilalio.BrilaLio;
import com.brilalio.config.CelestialConfig;
import com.brilalio.destruction.api.DestructionEvent;
import com.brilalio.network.Payloads;
import com.brilalio.registry.ModAttachments;
import com.mojang.serialization.Codec;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ThreadedLevelLightEngine;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Undo history for destruction casts: every chunk a destruction event touches is snapshotted
 * into a per-group NBT file written on the IO pool; an undo replays those snapshots a few chunks
 * per tick. Metadata lives in one overworld {@link SavedData}; payloads live one file per
 * (group, chunk).
 */
public final class UndoStore {

    /** Group metadata. */
    public static final class Group {
        /**
         * Key in Data.groups and the name of the group's snapshot directory, taken from Data.next,
         * so ids rise in creation order.
         */
        public final long id;
        public final ResourceKey<Level> dim;
        public final String label;
        /**
         * Wall-clock milliseconds from System.currentTimeMillis at creation.
         */
        public final long time;
        /**
         * Number of chunks snapshotted so far; snapshot compares it against UNDO_MAX_CHUNKS.
         */
        public int chunks;
        /**
         * Set once the chunk cap turned away a chunk, so an undo of this group restores only part
         * of what was changed.
         */
        public boolean partial;
        /**
         * Packed ChunkPos longs already snapshotted; undo rebuilds its work list from this set.
         */
        final Set<Long> snapped = new HashSet<>();

        Group(long id, ResourceKey<Level> dim, String label, long time) {
            this.id = id; this.dim = dim; this.label = label; this.time = time;
        }
    }

    private record Restore(Group group, ServerLevel level, Deque<ChunkPos> todo, @Nullable Runnable onDone) { }

    private UndoStore() { }

    /**
     * Block-state section codec with air as the default; snapshot encodes with it and restoreChunk
     * parses with it, so both sides share one format.
     */
    private static final Codec<PalettedContainer<BlockState>> STATES = PalettedContainer.codecRW(
            Block.BLOCK_STATE_REGISTRY, BlockState.CODEC,
            PalettedContainer.Strategy.SECTION_STATES, Blocks.AIR.defaultBlockState());
    /** Chunks restored per tick, shared by all queued restores. */
    private static final int RESTORES_PER_TICK = 6;

    /**
     * In FIFO order; earlier restores use up the per-tick budget before later ones get any.
     */
    private static final List<Restore> RESTORES = new ArrayList<>();

    /** Snapshots queued for writing but not yet moved into place, keyed by target path so a
     *  restore can use them before the file exists. */
    private static final ConcurrentHashMap<Path, CompoundTag> WRITING =
            new ConcurrentHashMap<>();

    public static final class Data extends SavedData {
        /**
         * Iteration order is insertion order, which is ascending id order, so newGroup can evict
         * the oldest group by taking the first key.
         */
        final LinkedHashMap<Long, Group> groups = new LinkedHashMap<>();
        /**
         * Next id to hand out; it starts at 1 because newGroup uses 0 to mean no group.
         */
        long next = 1;

        /**
         * One instance, stored in the overworld's data storage, holds groups for every dimension.
         */
        static Data get(MinecraftServer server) {
            return server.overworld().getDataStorage().computeIfAbsent(
                    new SavedData.Factory<>(Data::new, Data::load), "brilalio_undo");
        }

        static Data load(CompoundTag tag, HolderLookup.Provider provider) {
            Data d = new Data();
            // A missing "next" reads as 0; Math.max lifts it to 1 so id 0 is never issued after a
            // load.
            d.next = Math.max(1, tag.getLong("next"));
            ListTag list = tag.getList("groups", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag g = list.getCompound(i);
                Group group = new Group(g.getLong("id"),
                        ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(g.getString("dim"))),
                        g.getString("label"), g.getLong("time"));
                group.chunks = g.getInt("chunks");
                group.partial = g.getBoolean("partial");
                // Restoring the snapped set lets an undo after a restart still find every recorded
                // chunk.
                for (long k : g.getLongArray("snapped")) group.snapped.add(k);
                d.groups.put(group.id, group);
            }
            return d;
        }

        public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
            tag.putLong("next", next);
            ListTag list = new ListTag();
            for (Group g : groups.values()) {
                CompoundTag c = new CompoundTag();
                c.putLong("id", g.id);
                c.putString("dim", g.dim.location().toString());
                c.putString("label", g.label);
                c.putLong("time", g.time);
                c.putInt("chunks", g.chunks);
                c.putBoolean("partial", g.partial);
                // The set is written as a flat long array and rebuilt entry by entry in load.
                c.putLongArray("snapped", g.snapped.stream().mapToLong(Long::longValue).toArray());
                list.add(c);
            }
            tag.put("groups", list);
            return tag;
        }
    }

    private static Path root(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT).resolve("brilalio_undo");
    }

    /**
     * Layout is <world>/brilalio_undo/<group>/<x>_<z>.nbt; for example, chunk (-2, 5) in group 7
     * maps to brilalio_undo/7/-2_5.nbt.
     */
    private static Path file(MinecraftServer server, long group, ChunkPos pos) {
        return root(server).resolve(Long.toString(group)).resolve(pos.x + "_" + pos.z + ".nbt");
    }

    /** Registers a new group and prunes beyond the history cap; 0 = unavailable. */
    public static long newGroup(ServerLevel level, String label) {
        // Either cap at zero turns undo off; the caller gets 0, and snapshot ignores events
        // carrying group 0.
        if (CelestialConfig.UNDO_MAX_CHUNKS.get() <= 0 || CelestialConfig.UNDO_HISTORY.get() <= 0) return 0L;
        Data data = Data.get(level.getServer());
        long id = data.next++;
        data.groups.put(id, new Group(id, level.dimension(), label, System.currentTimeMillis()));
        // With a history cap of 5, adding a sixth group removes the first key (the lowest id), and
        // its files are deleted on the IO pool.
        while (data.groups.size() > CelestialConfig.UNDO_HISTORY.get()) {
            long oldest = data.groups.keySet().iterator().next();
            data.groups.remove(oldest);
            deleteFiles(level.getServer(), oldest);
        }
        data.setDirty();
        return id;
    }

    /**
     * Copies and reverses the creation-ordered map, so the newest group comes first.
     */
    public static List<Group> history(MinecraftServer server) {
        List<Group> list = new ArrayList<>(Data.get(server).groups.values());
        Collections.reverse(list);
        return list;
    }

    @Nullable
    public static Group latest(MinecraftServer server, ResourceKey<Level> dim) {
        for (Group g : history(server)) {
            // Since history is newest first, the first match is the most recent group for this
            // dimension.
            if (g.dim == dim) return g;
        }
        return null;
    }

    @Nullable
    public static Group find(MinecraftServer server, long id) {
        return Data.get(server).groups.get(id);
    }

    /** Snapshots the pre-mutation state of one chunk into the event's group (once per chunk). */
    public static void snapshot(ServerLevel level, LevelChunk chunk, DestructionEvent event) {
        long gid = event.group();
        if (gid == 0) return;
        Data data = Data.get(level.getServer());
        Group g = data.groups.get(gid);
        if (g == null) return; // evicted mid-flight
        long key = chunk.getPos().toLong();
        // Only the first snapshot of a chunk is kept, because later mutations in the same group
        // would overwrite the true pre-destruction state.
        if (g.snapped.contains(key)) return;
        // Over the cap, the chunk is not recorded and the group is marked partial; setDirty runs
        // only when the flag actually changes.
        if (g.chunks >= CelestialConfig.UNDO_MAX_CHUNKS.get()) {
            if (!g.partial) {
                g.partial = true;
                data.setDirty();
            }
            return;
        }
        CompoundTag tag = new CompoundTag();
        ListTag sections = new ListTag();
        LevelChunkSection[] secs = chunk.getSections();
        for (int i = 0; i < secs.length; i++) {
            if (secs[i].hasOnlyAir()) continue; // sections left out are reset to air on restore
            CompoundTag s = new CompoundTag();
            s.putInt("i", i);
            // If encoding fails, the exception leaves snapshot before the group is updated, so the
            // chunk stays unrecorded.
            s.put("states", STATES.encodeStart(NbtOps.INSTANCE, secs[i].getStates()).getOrThrow());
            sections.add(s);
        }
        tag.put("sections", sections);
        tag.putInt("count", secs.length);
        ListTag bes = new ListTag();
        for (BlockPos bePos : chunk.getBlockEntitiesPos()) {
            // Positions whose block entity yields no NBT are skipped.
            CompoundTag be = chunk.getBlockEntityNbtForSaving(bePos, level.registryAccess());
            if (be != null) bes.add(be);
        }
        tag.put("block_entities", bes);

        g.snapped.add(key);
        g.chunks++;
        data.setDirty();

        Path out = file(level.getServer(), gid, chunk.getPos());
        WRITING.put(out, tag); // restore reads the in-memory twin until the rename lands
        // Written off the world thread into a tmp file, then moved atomically into place so a
        // crash mid-write never leaves a half-written snapshot behind.
        Util.ioPool().execute(() -> {
            try {
                Files.createDirectories(out.getParent());
                // The temporary file is a sibling in the same directory, which lets the move below
                // be atomic.
                Path tmp = out.resolveSibling(out.getFileName() + ".tmp");
                NbtIo.writeCompressed(tag, tmp);
                Files.move(tmp, out, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException e) {
                BrilaLio.LOGGER.error("Undo snapshot write failed for {}", out, e);
            } finally {
                // The two-argument remove drops the entry only if it still maps to this tag, so it
                // never removes a different tag stored under the same path.
                WRITING.remove(out, tag);
            }
        });
    }

    /** Queues a group rollback; returns chunks queued, or -1 if unknown. */
    public static int undo(MinecraftServer server, long gid, @Nullable Runnable onDone) {
        Data data = Data.get(server);
        Group g = data.groups.get(gid);
        if (g == null) return -1;
        // If the dimension is not loaded, the method returns -1 before the group is removed, so
        // the undo can be retried.
        ServerLevel level = server.getLevel(g.dim);
        if (level == null) return -1;
        DestructionJobQueue.cancelGroup(level, gid); // no resumable chunk may clobber the rollback
        Deque<ChunkPos> todo = new ArrayDeque<>();
        // Chunks are queued in the HashSet's iteration order, not in snapshot order.
        for (long k : g.snapped) todo.add(new ChunkPos(k));
        RESTORES.add(new Restore(g, level, todo, onDone));
        // The group leaves the metadata at once, so history, find and a second undo no longer see
        // it; the queued Restore keeps its own reference.
        data.groups.remove(gid);
        data.setDirty();
        return todo.size();
    }

    /**
     * Shares a budget of 6 chunks across all restores each tick. For example, if the first restore
     * has 4 chunks left and the second has 10, the first finishes, the second gets 2, and the loop
     * stops at zero budget.
     */
    public static void tick(MinecraftServer server) {
        if (RESTORES.isEmpty()) return;
        int budget = RESTORES_PER_TICK;
        Iterator<Restore> it = RESTORES.iterator();
        while (it.hasNext() && budget > 0) {
            Restore r = it.next();
            while (budget > 0 && !r.todo.isEmpty()) {
                ChunkPos cp = r.todo.poll();
                try {
                    restoreChunk(r.level, r.group.id, cp);
                } catch (Exception e) {
                    BrilaLio.LOGGER.error("Undo failed for chunk {}", cp, e);
                }
                budget--;
            }
            // Only a fully drained restore deletes its files, runs its callback and leaves the
            // queue; otherwise it resumes next tick.
            if (r.todo.isEmpty()) {
                deleteFiles(server, r.group.id);
                if (r.onDone != null) r.onDone.run();
                it.remove();
            }
        }
    }

    private static void restoreChunk(ServerLevel level, long gid, ChunkPos cp) throws IOException {
        Path file = file(level.getServer(), gid, cp);
        // The in-memory tag of a write still in flight takes priority over the file on disk.
        CompoundTag tag = WRITING.get(file);
        if (tag == null) {
            // A chunk with neither an in-flight tag nor a file is skipped without changes.
            if (!Files.exists(file)) return;
            tag = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        }
        LevelChunk chunk = level.getChunk(cp.x, cp.z);
        LevelChunkSection[] secs = chunk.getSections();
        // Snapshot sections whose index falls outside the chunk's current section range are skipped.
        boolean[] present = new boolean[secs.length];
        ListTag sections = tag.getList("sections", Tag.TAG_COMPOUND);
        for (int i = 0; i < sections.size(); i++) {
            CompoundTag s = sections.getCompound(i);
            int idx = s.getInt("i");
            if (idx < 0 || idx >= secs.length) continue;
            PalettedContainer<BlockState> states =
                    STATES.parse(NbtOps.INSTANCE, s.get("states")).getOrThrow();
            // Only block states come from the snapshot; the section keeps its current biomes.
            secs[idx] = new LevelChunkSection(states, secs[idx].getBiomes());
            present[idx] = true;
        }
        // Sections absent from the snapshot (all air when snapped) are reset to air.
        for (int i = 0; i < secs.length; i++) {
            if (!present[i] && !secs[i].hasOnlyAir()) {
                secs[i] = new LevelChunkSection(new PalettedContainer<>(Block.BLOCK_STATE_REGISTRY,
                        Blocks.AIR.defaultBlockState(), PalettedContainer.Strategy.SECTION_STATES),
                        secs[i].getBiomes());
            }
        }
        // Iterates over a copy because removing block entities changes the set being walked.
        for (BlockPos bePos : new ArrayList<>(chunk.getBlockEntitiesPos())) {
            chunk.removeBlockEntity(bePos); // mutation-added containers must not survive the rollback
        }
        ListTag bes = tag.getList("block_entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < bes.size(); i++) {
            CompoundTag be = bes.getCompound(i);
            BlockPos bePos = BlockEntity.getPosFromTag(be);
            // The block state is read after the sections were replaced, so each block entity loads
            // against its restored block.
            BlockEntity loaded = BlockEntity.loadStatic(bePos, chunk.getBlockState(bePos), be, level.registryAccess());
            if (loaded != null) chunk.addAndRegisterBlockEntity(loaded);
        }
        // Clear the stored block damage and tell tracking clients to drop their crack overlays.
        if (chunk.hasData(ModAttachments.CHUNK_CATACLYSM)) {
            ChunkCataclysmData cataclysm = chunk.getData(ModAttachments.CHUNK_CATACLYSM);
            for (long pos : cataclysm.damagePositions()) cataclysm.clearDamage(pos);
            // One clear packet is sent per chunk to every player tracking it, after the stored
            // damage has been cleared.
            Payloads.BlockDamage clear = new Payloads.BlockDamage(cp.toLong(), true, new long[0], new byte[0]);
            PacketDistributor.sendToPlayersTrackingChunk(level, cp, clear);
        }
        // Recompute heightmaps, then lift living entities stuck inside restored blocks to the top
        // of their column.
        Heightmap.primeHeightmaps(chunk, EnumSet.of(Heightmap.Types.WORLD_SURFACE, Heightmap.Types.MOTION_BLOCKING,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Heightmap.Types.OCEAN_FLOOR));
        // The box covers the whole chunk column from the minimum to the maximum build height.
        AABB box = new AABB(cp.getMinBlockX(), level.getMinBuildHeight(), cp.getMinBlockZ(),
                cp.getMaxBlockX() + 1, level.getMaxBuildHeight(), cp.getMaxBlockZ() + 1);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box)) {
            // Entities that collide with nothing are not stuck and stay where they are.
            if (level.noCollision(e)) continue;
            // The & 15 mask gives local column coordinates (block x = -3 gives 13); +1 puts the
            // entity on top of the highest motion-blocking block.
            int top = chunk.getHeight(Heightmap.Types.MOTION_BLOCKING, e.getBlockX() & 15, e.getBlockZ() & 15) + 1;
            // Entities already at or above that height are left alone.
            if (top <= e.getY()) continue;
            // Fall distance is reset so the upward teleport cannot lead to fall damage.
            e.resetFallDistance();
            e.teleportTo(e.getX(), top, e.getZ());
        }
        // Recount blocks and resync POIs and light section status for every section, then relight
        // the chunk and queue the client update.
        ThreadedLevelLightEngine light = level.getChunkSource().getLightEngine();
        for (int i = 0; i < secs.length; i++) {
            secs[i].recalcBlockCounts();
            // Turns the section array index into the section's Y coordinate, giving the SectionPos
            // for POI and light updates.
            SectionPos sp = SectionPos.of(cp, chunk.getSectionYFromSectionIndex(i));
            level.getPoiManager().checkConsistencyWithBlocks(sp, secs[i]);
            // Tells the light engine whether the section is now empty, since restored sections may
            // have switched between air and solid.
            light.updateSectionStatus(sp, secs[i].hasOnlyAir());
        }
        light.propagateLightSources(cp);
        // Marks the chunk as changed, so the restored blocks are written at the next save.
        chunk.setUnsaved(true);
        ChunkUpdateBatcher.queue(level, cp);
    }

    /**
     * Runs on the IO pool: failures on single files are ignored, the directory is removed only
     * after its files, and a listing failure only logs a warning.
     */
    private static void deleteFiles(MinecraftServer server, long gid) {
        Path dir = root(server).resolve(Long.toString(gid));
        Util.ioPool().execute(() -> {
            if (!Files.isDirectory(dir)) return;
            try (Stream<Path> files = Files.list(dir)) {
                files.forEach(p -> {
                    try {
                        Files.deleteIfExists(p);
                    } catch (IOException ignored) {
                    }
                });
                Files.deleteIfExists(dir);
            } catch (IOException e) {
                BrilaLio.LOGGER.warn("Could not delete undo data {}", dir);
            }
        });
    }

    /**
     * True while any rollback still has work queued or is waiting to finish.
     */
    public static boolean restoring() {
        return !RESTORES.isEmpty();
    }

    /** Drops in-flight restores; their snapshot files are left on disk. */
    public static void clearTransient() {
        // The groups behind these restores were already removed from the metadata by undo, so the
        // dropped rollbacks cannot be queued again.
        RESTORES.clear();
    }
}
