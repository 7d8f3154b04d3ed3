// Stand-in for Minecraft's PalettedContainer: 16x16x16 values over a palette; single-valued until the
// first write of a different value, then one palette index per cell. codecRW stores {palette, data}.
package net.minecraft.world.level.chunk;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.IntStream;

public class PalettedContainer<T> {
    /** Numeric ids of the values (Block.BLOCK_STATE_REGISTRY for block states). */
    public interface Ids<T> { int getId(T value); T byId(int id); }

    public enum Strategy { SECTION_STATES, SECTION_BIOMES }

    private final List<T> palette = new ArrayList<>();
    private final Map<T, Integer> index = new IdentityHashMap<>();
    /**
     * Indices take one short per cell and are never packed, whereas Minecraft packs them into
     * longs and resizes its palette.
     */
    private short[] data; // null while single-valued

    /**
     * The registry and strategy arguments are ignored, whereas Minecraft uses them to choose
     * palette kinds and bit widths.
     */
    public PalettedContainer(Ids<T> registry, T initial, Strategy strategy) { idOf(initial); }

    private PalettedContainer(List<T> palette, int[] cells) {
        for (T v : palette) { index.put(v, this.palette.size()); this.palette.add(v); }
        if (palette.size() > 1 && cells.length == 4096) {
            data = new short[4096];
            for (int i = 0; i < 4096; i++) data[i] = (short) Math.max(0, Math.min(palette.size() - 1, cells[i]));
        }
    }

    private static int cell(int x, int y, int z) { return (y & 15) << 8 | (z & 15) << 4 | (x & 15); }

    private int idOf(T value) {
        Integer i = index.get(value);
        if (i != null) return i;
        index.put(value, palette.size());
        palette.add(value);
        return palette.size() - 1;
    }

    public T get(int x, int y, int z) { return palette.get(data == null ? 0 : data[cell(x, y, z)]); }

    public T getAndSet(int x, int y, int z, T value) {
        int c = cell(x, y, z);
        T old = palette.get(data == null ? 0 : data[c]);
        if (old == value) return old;
        int id = idOf(value);
        if (data == null) data = new short[4096]; // first write of a second value: allocate
        data[c] = (short) id;
        return old;
    }

    public int count(Predicate<T> p) {
        if (data == null) return p.test(palette.get(0)) ? 4096 : 0;
        boolean[] match = new boolean[palette.size()];
        for (int i = 0; i < match.length; i++) match[i] = p.test(palette.get(i));
        int n = 0;
        for (short s : data) if (match[s]) n++;
        return n;
    }

    private List<T> usedPalette(int[] remap) {
        List<T> used = new ArrayList<>();
        Map<T, Integer> seen = new IdentityHashMap<>();
        for (int i = 0; i < palette.size(); i++) {
            if (data != null && !usedIndex(i)) { remap[i] = 0; continue; }
            T v = palette.get(i);
            Integer n = seen.get(v);
            if (n == null) { n = used.size(); seen.put(v, n); used.add(v); }
            remap[i] = n;
        }
        return used;
    }

    private boolean usedIndex(int i) { for (short s : data) if (s == i) return true; return false; }

    private int[] cells(int[] remap) {
        if (data == null) return new int[0];
        int[] out = new int[4096];
        for (int i = 0; i < 4096; i++) out[i] = remap[data[i]];
        return out;
    }

    private record Stored<T>(List<T> palette, IntStream data) {}

    /** A codec writing {palette: [values], data: [one palette index per cell, empty when single-valued]}. */
    public static <T> Codec<PalettedContainer<T>> codecRW(Ids<T> registry, Codec<T> codec, Strategy strategy, T defaultValue) {
        // Stores data as one int per cell, whereas Minecraft's codec packs palette indices into a
        // long array, so the saved form differs from Minecraft's chunk files.
        Codec<Stored<T>> stored = RecordCodecBuilder.create(i -> i.group(
                codec.listOf().fieldOf("palette").forGetter(Stored<T>::palette),
                Codec.INT_STREAM.fieldOf("data").forGetter(Stored<T>::data)
        ).apply(i, Stored<T>::new));
        return stored.xmap(s -> {
            List<T> pal = s.palette().isEmpty() ? List.of(defaultValue) : s.palette();
            return new PalettedContainer<>(pal, s.data().toArray());
        }, c -> {
            int[] remap = new int[c.palette.size()];
            List<T> used = c.usedPalette(remap);
            int[] cells = used.size() > 1 ? c.cells(remap) : new int[0];
            return new Stored<>(used, IntStream.of(cells));
        });
    }
}
