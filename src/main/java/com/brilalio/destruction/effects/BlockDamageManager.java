package com.brilalio.destruction.effects;

import com.brilalio.destruction.core.ChunkCataclysmData;
import com.brilalio.network.Payloads;
import com.brilalio.registry.ModAttachments;

import it.unimi.dsi.fastutil.bytes.ByteArrayList;
import it.unimi.dsi.fastutil.longs.LongArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side store and sync of block crack stages: stores stages on the
 * chunk, broadcasts changes to players tracking it, and serves snapshots to
 * players.
 *
 * <p>Nothing here ever sets a block.
 */
public final class BlockDamageManager {

    private BlockDamageManager() {
    }

    /**
     * Raise stages for positions in one chunk and broadcast the entries that
     * changed, with their stored stage, to everyone tracking the chunk.
     */
    public static void raise(ServerLevel level, LevelChunk chunk, ChunkCataclysmData data,
                             long[] positions, byte[] stages) {
        var changedPos = new LongArrayList();
        var changedStage = new ByteArrayList();
        for (int i = 0; i < positions.length; i++) {
            // Only entries whose stored stage actually rose are sent, and each carries the stage
            // now stored, not the stage requested.
            if (data.raiseDamage(positions[i], stages[i])) {
                changedPos.add(positions[i]);
                changedStage.add(data.getDamage(positions[i]));
            }
        }
        if (changedPos.isEmpty()) {
            return;
        }
        // Marks the chunk dirty so the attachment is saved with it.
        chunk.setUnsaved(true);
        PacketDistributor.sendToPlayersTrackingChunk(level, chunk.getPos(), new Payloads.BlockDamage(
                chunk.getPos().toLong(), false, changedPos.toLongArray(), changedStage.toByteArray()));
    }

    /**
     * Raise the stage at {@code pos} (or clear it, with {@code stage <= 0})
     * and sync the change to players tracking the chunk.
     */
    public static void set(ServerLevel level, BlockPos pos, int stage) {
        if (!level.isLoaded(pos)) {
            return;
        }
        LevelChunk chunk = level.getChunkAt(pos);
        ChunkCataclysmData data = chunk.getData(ModAttachments.CHUNK_CATACLYSM);
        long packed = pos.asLong();
        // A stage of zero or less clears the entry; otherwise the stage can only rise, so an equal
        // or lower stage reports no change and sends nothing.
        boolean changed = stage <= 0 ? data.clearDamage(packed) : data.raiseDamage(packed, stage);
        if (!changed) {
            return;
        }
        chunk.setUnsaved(true);
        PacketDistributor.sendToPlayersTrackingChunk(level, chunk.getPos(), new Payloads.BlockDamage(
                chunk.getPos().toLong(), false, new long[]{packed},
                new byte[]{(byte) Math.max(0, stage)}));
    }

    /** @return the stored stage at {@code pos}, or 0. */
    public static int stageAt(ServerLevel level, BlockPos pos) {
        if (!level.isLoaded(pos)) {
            return 0;
        }
        return level.getChunkAt(pos).getData(ModAttachments.CHUNK_CATACLYSM)
                .getDamage(pos.asLong());
    }

    /** Send a player the whole damage map of one chunk. */
    public static void sendSnapshot(ServerPlayer player, LevelChunk chunk) {
        // Chunks with no attachment are skipped before getData, so this check does not create an
        // empty attachment.
        if (!chunk.hasData(ModAttachments.CHUNK_CATACLYSM)) {
            return;
        }
        ChunkCataclysmData data = chunk.getData(ModAttachments.CHUNK_CATACLYSM);
        if (data.damageCount() == 0) {
            return;
        }
        // Arrays are sized from the current count; fill is expected to write exactly that many
        // entries.
        long[] pos = new long[data.damageCount()];
        byte[] st = new byte[pos.length];
        data.fill(pos, st);
        PacketDistributor.sendToPlayer(player, new Payloads.BlockDamage(
                chunk.getPos().toLong(), true, pos, st));
    }

    public static ChunkPos chunkOf(long packedPos) {
        BlockPos p = BlockPos.of(packedPos);
        return new ChunkPos(p);
    }
}
