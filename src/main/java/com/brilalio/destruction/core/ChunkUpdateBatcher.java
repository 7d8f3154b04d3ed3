package com.brilalio.destruction.core;

import com.brilalio.config.CelestialConfig;

import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Coalesces chunk re-sends to clients. Each changed chunk is queued once and re-sent to the players
 * tracking it, with a bounded number of sends per tick shared across all levels.
 */
public final class ChunkUpdateBatcher {

    /**
     * Linked set keeps insertion order and drops duplicates, so a chunk changed many times is sent
     * once, oldest first.
     */
    private static final Map<ResourceKey<Level>, LongLinkedOpenHashSet> PENDING = new HashMap<>();

    private ChunkUpdateBatcher() {}

    public static void queue(ServerLevel level, ChunkPos pos) {
        PENDING.computeIfAbsent(level.dimension(), k -> new LongLinkedOpenHashSet()).add(pos.toLong());
    }

    public static void tick(MinecraftServer server) {
        // One budget spans every level, so an early level with a long queue can take the whole
        // tick's sends.
        int budget = CelestialConfig.CHUNK_RESENDS_PER_TICK.get();
        for (ServerLevel level : server.getAllLevels()) {
            LongLinkedOpenHashSet set = PENDING.get(level.dimension());
            if (set == null || set.isEmpty()) continue;
            while (budget > 0 && !set.isEmpty()) {
                long packed = set.removeFirstLong();
                ChunkPos cp = new ChunkPos(packed);
                LevelChunk chunk = level.getChunkSource().getChunkNow(cp.x, cp.z);
                // Unloaded chunks are dequeued without spending budget.
                if (chunk == null) continue; // Not loaded any more; nothing to send.
                budget--;
                // Wait for pending light updates on this chunk, then build and send the packet on
                // the server thread.
                level.getChunkSource().getLightEngine().waitForPendingTasks(cp.x, cp.z)
                        .thenRunAsync(() -> send(level, chunk), server);
            }
        }
    }

    private static void send(ServerLevel level, LevelChunk chunk) {
        List<ServerPlayer> players = level.getChunkSource().chunkMap.getPlayers(chunk.getPos(), false);
        // No packet is built when no player tracks the chunk.
        if (players.isEmpty()) return;
        ClientboundLevelChunkWithLightPacket packet =
                new ClientboundLevelChunkWithLightPacket(chunk, level.getLightEngine(), null, null);
        for (ServerPlayer p : players) p.connection.send(packet);
    }

    public static void clear() { PENDING.clear(); }
}
