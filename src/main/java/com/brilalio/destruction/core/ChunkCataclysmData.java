package com.brilalio.destruction.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.longs.Long2ByteMap;
import it.unimi.dsi.fastutil.longs.Long2ByteOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.stream.LongStream;

/**
 * Per-chunk persistent record: which events have already carved this chunk, by event id, and the
 * damage-overlay stage of every block position that was dug here.
 */
public final class ChunkCataclysmData {

    /**
     * Positions and stages are written as two parallel sequences; both getters walk the same
     * unmodified map with its entry iterator, so their order lines up (a key-set stream would walk
     * it the other way).
     */
    public static final Codec<ChunkCataclysmData> CODEC = RecordCodecBuilder.create(i -> i.group(
            // Fastutil collections don't map onto vanilla Codecs, so round-trip them as long streams
            // (for `damage`, positions as a long stream and stages as a parallel byte buffer).
            Codec.LONG_STREAM.fieldOf("processed").forGetter(d -> d.processed.longStream()),
            Codec.LONG_STREAM.fieldOf("damage_pos").forGetter(d -> LongStream.of(d.damagePositions())),
            Codec.BYTE_BUFFER.fieldOf("damage_stage").forGetter(ChunkCataclysmData::stagesBuffer)
    ).apply(i, (processed, damagePos, stage) -> new ChunkCataclysmData(processed, damagePos, stage)));

    private final LongOpenHashSet processed = new LongOpenHashSet();
    private final Long2ByteOpenHashMap damage = new Long2ByteOpenHashMap();

    public ChunkCataclysmData() {}

    private ChunkCataclysmData(LongStream processed, LongStream damagePos, ByteBuffer stages) {
        processed.forEach(this.processed::add);
        long[] pos = damagePos.toArray();
        // Stops at the shorter of the two sequences, so a truncated stage buffer drops trailing
        // positions instead of throwing.
        for (int n = 0; n < pos.length && n < stages.limit(); n++) {
            damage.put(pos[n], stages.get(n));
        }
    }

    private ByteBuffer stagesBuffer() {
        // Must iterate in the same order as damagePositions() in the codec so each stage stays
        // paired with its position.
        byte[] b = new byte[damage.size()];
        int n = 0;
        for (Long2ByteMap.Entry e : damage.long2ByteEntrySet()) b[n++] = e.getByteValue();
        return ByteBuffer.wrap(b);
    }

    public boolean isEmpty() { return processed.isEmpty() && damage.isEmpty(); }

    public boolean isProcessed(long eventId) { return processed.contains(eventId); }
    public void markProcessed(long eventId) { processed.add(eventId); }

    /** Overlay stage (0 = clean .. 3) for a block position, 0 when never hit. */
    public byte getDamage(long packedPos) { return damage.get(packedPos); }

    /** Raise a block's overlay stage; returns true when it visibly changed. */
    public boolean raiseDamage(long packedPos, int stage) {
        // Clamps to 0..3, so a stage of 7 stores 3 and a negative stage can never raise anything.
        byte s = (byte) Math.max(0, Math.min(3, stage));
        byte old = damage.get(packedPos);
        // Stages only ever go up here; a lower or equal stage leaves the entry and reports no
        // change.
        if (s <= old) return false;
        damage.put(packedPos, s);
        return true;
    }

    /** Drop a block's damage; returns true when something was removed. */
    public boolean clearDamage(long packedPos) {
        // Works because stored stages are always at least 1, and the map's default return for a
        // missing key is 0.
        return damage.remove(packedPos) != 0;
    }

    /** All damaged block positions. */
    public long[] damagePositions() {
        long[] out = new long[damage.size()];
        // Stages are discarded; the array only satisfies fill's signature.
        byte[] ignored = new byte[damage.size()];
        fill(out, ignored);
        return out;
    }

    /** Parallel position/stage arrays for the chunk's damage entries (at most {@code positions.length}). */
    public void fill(long[] positions, byte[] stages) {
        int n = 0;
        for (Long2ByteMap.Entry e : damage.long2ByteEntrySet()) {
            // Callers may pass arrays shorter than the map; extra entries are silently skipped.
            if (n >= positions.length) break;
            positions[n] = e.getLongKey();
            stages[n] = e.getByteValue();
            n++;
        }
    }

    public int damageCount() { return damage.size(); }

    @Override public String toString() {
        return "ChunkCataclysmData{processed=" + Arrays.toString(processed.toLongArray())
                + ", damaged=" + damage.size() + "}";
    }
}
