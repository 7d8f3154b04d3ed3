// Stand-in for Minecraft's NbtOps: DataFixerUpper operations over NBT tags, only what the stand-in codecs use.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.nio.ByteBuffer;
import java.util.*;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {}

    private Tag createByte(byte v) { return new ValueTag(Tag.TAG_BYTE, v); }
    private Tag createInt(int v) { return new ValueTag(Tag.TAG_INT, v); }
    @Override public Tag createLong(long v) { return new ValueTag(Tag.TAG_LONG, v); }
    @Override public Tag createFloat(float v) { return new ValueTag(Tag.TAG_FLOAT, v); }
    @Override public Tag createString(String v) { return new ValueTag(Tag.TAG_STRING, v); }
    @Override public Tag createByteList(ByteBuffer v) { ByteBuffer b = v.duplicate().clear(); byte[] a = new byte[v.limit()]; b.get(a); return new ValueTag(Tag.TAG_BYTE_ARRAY, a); }
    @Override public Tag createIntList(IntStream v) { return new ValueTag(Tag.TAG_INT_ARRAY, v.toArray()); }
    @Override public Tag createLongList(LongStream v) { return new ValueTag(Tag.TAG_LONG_ARRAY, v.toArray()); }
    /**
     * Always gives a ListTag, and elements of differing types throw from ListTag.add, where
     * Minecraft's NbtOps turns byte, int and long elements into array tags and wraps mixed
     * elements in compounds.
     */
    @Override public Tag createList(Stream<Tag> v) { ListTag l = new ListTag(); v.forEach(l::add); return l; }
    @Override public Tag createMap(Map<String, Tag> v) { CompoundTag c = new CompoundTag(); c.tags.putAll(v); return c; }

    @Override public DataResult<Number> getNumberValue(Tag t) {
        return t instanceof ValueTag v && v.value instanceof Number n ? DataResult.success(n) : DataResult.error(() -> "Not a number: " + t);
    }
    @Override public DataResult<String> getStringValue(Tag t) {
        return t instanceof ValueTag v && v.value instanceof String s ? DataResult.success(s) : DataResult.error(() -> "Not a string: " + t);
    }
    @Override public DataResult<Stream<Tag>> getStream(Tag t) {
        if (t instanceof ListTag l) return DataResult.success(new ArrayList<>(l).stream());
        if (t instanceof ValueTag v && v.value instanceof byte[] a) return DataResult.success(IntStream.range(0, a.length).mapToObj(i -> createByte(a[i])));
        if (t instanceof ValueTag v && v.value instanceof int[] a) return DataResult.success(Arrays.stream(a).mapToObj(this::createInt));
        if (t instanceof ValueTag v && v.value instanceof long[] a) return DataResult.success(Arrays.stream(a).mapToObj(this::createLong));
        return DataResult.error(() -> "Not a list: " + t);
    }
    @Override public DataResult<Map<String, Tag>> getMap(Tag t) {
        return t instanceof CompoundTag c ? DataResult.success(new LinkedHashMap<>(c.tags)) : DataResult.error(() -> "Not a map: " + t);
    }
    @Override public DataResult<ByteBuffer> getByteBuffer(Tag t) {
        return t instanceof ValueTag v && v.value instanceof byte[] a ? DataResult.success(ByteBuffer.wrap(a.clone())) : DynamicOps.super.getByteBuffer(t);
    }
    @Override public DataResult<IntStream> getIntStream(Tag t) {
        return t instanceof ValueTag v && v.value instanceof int[] a ? DataResult.success(Arrays.stream(a)) : DynamicOps.super.getIntStream(t);
    }
    @Override public DataResult<LongStream> getLongStream(Tag t) {
        return t instanceof ValueTag v && v.value instanceof long[] a ? DataResult.success(Arrays.stream(a)) : DynamicOps.super.getLongStream(t);
    }
}
