// Stand-in for DataFixerUpper's DynamicOps: the operations the stand-in codecs need (map keys are plain strings here).
package com.mojang.serialization;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T createLong(long v);
    T createFloat(float v);
    T createString(String v);
    T createByteList(ByteBuffer v);
    T createIntList(IntStream v);
    T createLongList(LongStream v);
    T createList(Stream<T> v);
    T createMap(Map<String, T> v);

    DataResult<Number> getNumberValue(T t);
    DataResult<String> getStringValue(T t);
    DataResult<Stream<T>> getStream(T t);
    DataResult<Map<String, T>> getMap(T t);

    default DataResult<ByteBuffer> getByteBuffer(T t) {
        return getStream(t).flatMap(s -> {
            Object[] a = s.map(this::getNumberValue).toArray();
            ByteBuffer b = ByteBuffer.allocate(a.length);
            for (Object o : a) { DataResult<?> r = (DataResult<?>) o; if (r.isError()) return DataResult.error(() -> "Not a byte list: " + t); b.put(((Number) r.getOrThrow()).byteValue()); }
            return DataResult.success(b.flip());
        });
    }
    default DataResult<IntStream> getIntStream(T t) {
        // Elements are checked only when the stream is consumed, throwing IllegalStateException;
        // DFU checks them first and returns an error result.
        return getStream(t).map(s -> s.mapToInt(e -> getNumberValue(e).getOrThrow().intValue()));
    }
    default DataResult<LongStream> getLongStream(T t) {
        return getStream(t).map(s -> s.mapToLong(e -> getNumberValue(e).getOrThrow().longValue()));
    }
}
