// Stand-in for Minecraft's ChunkMap: every chunk of a server level, generated on demand as flat terrain
// (bedrock y -64, stone to 59, dirt 60..62, grass_block 63) and kept in memory (changed chunks are saved with
// the world and read back); chunks within the players'
// view distance (and forced ones) are loaded (ChunkEvent.Load) and sent to each player seeing them
// (ChunkWatchEvent.Sent), the rest unloaded (ChunkEvent.Unload).
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.storage.ChunkSerializer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class ChunkMap {
    public static final int BEDROCK_Y = -64, STONE_TOP = 59, DIRT_TOP = 62, GRASS_Y = 63;
    /** How long (ticks) a chunk asked for directly stays loaded out of every player's view. */
    private static final int KEEP_TICKS = 40;

    private final ServerLevel level;
    /**
     * Holders stay in this map after their chunk unloads, so every chunk ever visited stays in
     * memory. In Minecraft, unloaded holders are dropped.
     */
    private final Long2ObjectLinkedOpenHashMap<ChunkHolder> holders = new Long2ObjectLinkedOpenHashMap<>();
    private final LongSet forced = new LongOpenHashSet();
    private final Map<ServerPlayer, LongSet> seen = new IdentityHashMap<>();

    ChunkMap(ServerLevel level) { this.level = level; }

    /** Holders of the loaded chunks. */
    public Iterable<ChunkHolder> getChunks() {
        List<ChunkHolder> out = new ArrayList<>();
        for (ChunkHolder h : holders.values()) if (h.getTickingChunk() != null) out.add(h);
        return out;
    }

    /** Players that see the chunk (onlyOnWatchDistanceEdge: only those at the edge of their view). */
    public List<ServerPlayer> getPlayers(ChunkPos pos, boolean onlyOnWatchDistanceEdge) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : level.players()) {
            LongSet s = seen.get(p);
            if (s == null || !s.contains(pos.toLong())) continue;
            if (onlyOnWatchDistanceEdge) {
                ChunkPos pc = new ChunkPos(p.blockPosition());
                if (pc.getChessboardDistance(pos) != viewDistance(p)) continue;
            }
            out.add(p);
        }
        return out;
    }

    /** The player's view: its requested distance, clamped to 2..the server's view distance. */
    int viewDistance(ServerPlayer p) { return Math.max(2, Math.min(p.requestedViewDistance(), level.getServer().getPlayerList().getViewDistance())); }

    LevelChunk loadedChunk(int x, int z) {
        ChunkHolder h = holders.get(ChunkPos.asLong(x, z));
        return h == null ? null : h.getTickingChunk();
    }

    /** The chunk at x, z: generated when new, loaded (ChunkEvent.Load) when not loaded. */
    LevelChunk load(int x, int z) {
        long key = ChunkPos.asLong(x, z);
        ChunkHolder h = holders.get(key);
        boolean fresh = h == null;
        if (fresh) {
            LevelChunk stored = read(new ChunkPos(x, z));
            fresh = stored == null;
            h = new ChunkHolder(fresh ? generate(new ChunkPos(x, z)) : stored);
            holders.put(key, h);
        }
        h.keepUntil = Math.max(h.keepUntil, level.getServer().getTickCount() + KEEP_TICKS);
        if (!h.chunk.loaded) {
            h.chunk.loaded = true;
            NeoForge.EVENT_BUS.post(new ChunkEvent.Load(level, h.chunk, fresh));
        }
        return h.chunk;
    }

    /** Stand-in internal: keep a chunk loaded whatever the players (game-test arenas). */
    public void setForced(int x, int z, boolean force) {
        if (force) { forced.add(ChunkPos.asLong(x, z)); load(x, z); } else forced.remove(ChunkPos.asLong(x, z));
    }

    /**
     * Each chunk gets its own file here. Minecraft stores chunks in region files, each holding 32
     * by 32 chunks.
     */
    private Path chunkFile(ChunkPos pos) { return level.getFolder().resolve("chunks").resolve("c." + pos.x + "." + pos.z + ".dat"); }

    private LevelChunk read(ChunkPos pos) {
        Path file = chunkFile(pos);
        if (!Files.exists(file)) return null;
        try {
            return ChunkSerializer.read(level, pos, NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read chunk " + file, e);
        }
    }

    /** Writes every changed chunk to <dimension folder>/chunks/c.<x>.<z>.dat (gzip NBT). */
    void saveChunks() {
        for (ChunkHolder h : holders.values()) {
            if (!h.chunk.isUnsaved()) continue;
            Path file = chunkFile(h.getPos());
            try {
                Files.createDirectories(file.getParent());
                NbtIo.writeCompressed(ChunkSerializer.write(level, h.chunk), file);
                h.chunk.setUnsaved(false);
            } catch (IOException e) {
                throw new UncheckedIOException("Could not save chunk " + file, e);
            }
        }
    }

    private LevelChunk generate(ChunkPos pos) {
        int count = level.getSectionsCount(), minSection = level.getMinBuildHeight() >> 4;
        LevelChunkSection[] sections = new LevelChunkSection[count];
        for (int i = 0; i < count; i++) {
            int bottom = (minSection + i) << 4, top = bottom + 15;
            if (bottom > GRASS_Y) sections[i] = LevelChunkSection.empty();
            else if (bottom > BEDROCK_Y && top <= STONE_TOP) sections[i] = LevelChunkSection.filled(Blocks.STONE.defaultBlockState());
            else {
                LevelChunkSection s = LevelChunkSection.empty();
                for (int y = bottom; y <= top; y++) {
                    BlockState st = flat(y);
                    if (st.isAir()) continue;
                    for (int lx = 0; lx < 16; lx++) for (int lz = 0; lz < 16; lz++) s.setBlockState(lx, y & 15, lz, st, false);
                }
                sections[i] = s;
            }
        }
        return new LevelChunk(level, pos, sections);
    }

    private static BlockState flat(int y) {
        if (y == BEDROCK_Y) return Blocks.BEDROCK.defaultBlockState();
        if (y < BEDROCK_Y || y > GRASS_Y) return Blocks.AIR.defaultBlockState();
        if (y <= STONE_TOP) return Blocks.STONE.defaultBlockState();
        return y <= DIRT_TOP ? Blocks.DIRT.defaultBlockState() : Blocks.GRASS_BLOCK.defaultBlockState();
    }

    /** Loads the chunks players see (and forced ones), sends new ones to each player, unloads the rest. */
    void updateViews() {
        LongSet wanted = new LongOpenHashSet(forced);
        List<ServerPlayer> players = level.players();
        seen.keySet().removeIf(p -> !players.contains(p));
        for (ServerPlayer p : players) {
            int r = viewDistance(p);
            ChunkPos c = new ChunkPos(p.blockPosition());
            LongSet view = new LongOpenHashSet();
            for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) view.add(ChunkPos.asLong(c.x + dx, c.z + dz));
            wanted.addAll(view);
            LongSet s = seen.computeIfAbsent(p, k -> new LongOpenHashSet());
            s.retainAll(view);
            for (long k : view) {
                if (s.contains(k)) continue;
                LevelChunk chunk = load(ChunkPos.getX(k), ChunkPos.getZ(k));
                s.add(k);
                NeoForge.EVENT_BUS.post(new ChunkWatchEvent.Sent(p, chunk, level));
            }
        }
        for (long k : forced) load(ChunkPos.getX(k), ChunkPos.getZ(k));
        long now = level.getServer().getTickCount();
        for (ChunkHolder h : new ArrayList<>(holders.values())) {
            if (!h.chunk.loaded || wanted.contains(h.getPos().toLong()) || now <= h.keepUntil) continue;
            h.chunk.loaded = false;
            NeoForge.EVENT_BUS.post(new ChunkEvent.Unload(level, h.chunk));
        }
    }
}
