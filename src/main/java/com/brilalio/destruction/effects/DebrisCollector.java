package com.brilalio.destruction.effects;

import com.brilalio.destruction.core.CataclysmNoise;
import com.brilalio.destruction.material.MaterialProperties;
import com.brilalio.destruction.material.MaterialRegistry;
import com.brilalio.network.Payloads;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Bounded reservoir sampling of destroyed blocks, so a large detonation still
 * produces a payload of at most {@code capacity} entries.
 *
 * <p>With fewer than {@code capacity} offers it keeps everything; beyond that
 * each new entry replaces a random slot with probability capacity/seen, using
 * a {@link CataclysmNoise} hash of the seed and offer count. A zero-capacity
 * collector stores nothing.
 */
public final class DebrisCollector {

    /**
     * Entries are kept in parallel arrays, with slot i describing one sampled block in each.
     */
    private final int capacity;
    private final int[] stateIds;
    private final long[] positions;
    private final byte[] styles;
    private final BlockState[] states; // kept for state(int) lookups

    private int size;
    private long seen;
    private final long seed;

    public DebrisCollector(int capacity, long seed) {
        this.capacity = Math.max(0, capacity);
        this.stateIds = new int[this.capacity];
        this.positions = new long[this.capacity];
        this.styles = new byte[this.capacity];
        this.states = new BlockState[this.capacity];
        this.seed = seed;
    }

    public void offer(BlockState state, int x, int y, int z, boolean hot) {
        // Air and liquids are never counted in seen, so the sampling odds apply only to solid
        // debris.
        if (capacity == 0 || state.isAir() || state.getBlock() instanceof LiquidBlock) {
            return;
        }
        seen++;
        int slot;
        if (size < capacity) {
            slot = size++;
        } else {
            // A hashed value modulo seen gives a slot in [0, seen); only values below capacity
            // replace, so with capacity 96 and 192 seen the chance is one half. The golden-ratio
            // multiplier spreads consecutive counts before hashing.
            long r = Long.remainderUnsigned(CataclysmNoise.mix(seed + seen * 0x9E3779B97F4A7C15L), seen);
            if (r >= capacity) {
                return;
            }
            slot = (int) r;
        }
        MaterialProperties m = MaterialRegistry.get().get(state);
        // Style byte: the low 4 bits hold the material style ordinal, 0x10 marks hot, 0x20 sparks
        // and 0x40 flammable.
        int style = m.style().ordinal() & 0x0F;
        if (hot) {
            style |= 0x10;
        }
        if (m.sparks()) {
            style |= 0x20;
        }
        if (m.flammable()) {
            style |= 0x40;
        }
        stateIds[slot] = Block.getId(state);
        positions[slot] = BlockPos.asLong(x, y, z);
        styles[slot] = (byte) style;
        states[slot] = state;
    }

    public int size() {
        return size;
    }

    public long seen() {
        return seen;
    }

    public BlockState state(int i) {
        return states[i];
    }

    public BlockPos pos(int i) {
        return BlockPos.of(positions[i]);
    }

    /**
     * Copies only the filled slots, so the payload length equals size.
     */
    public Payloads.DebrisBurst toPayload(Vec3 origin, float intensity, int kind) {
        int[] ids = new int[size];
        long[] pos = new long[size];
        byte[] st = new byte[size];
        System.arraycopy(stateIds, 0, ids, 0, size);
        System.arraycopy(positions, 0, pos, 0, size);
        System.arraycopy(styles, 0, st, 0, size);
        return new Payloads.DebrisBurst(origin, intensity, kind, ids, pos, st);
    }
}
