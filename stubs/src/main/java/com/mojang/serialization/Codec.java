// Stand-in for DataFixerUpper's Codec: only the members BrilaLio (and the stand-in) call, working for real through any DynamicOps.
package com.mojang.serialization;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.IntStream;
import java.util.stream.LongStream;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    Codec<Long> LONG = simple(DynamicOps::createLong, (o, t) -> o.getNumberValue(t).map(Number::longValue));
    Codec<Float> FLOAT = simple(DynamicOps::createFloat, (o, t) -> o.getNumberValue(t).map(Number::floatValue));
    Codec<String> STRING = simple(DynamicOps::createString, DynamicOps::getStringValue);
    Codec<ByteBuffer> BYTE_BUFFER = simple(DynamicOps::createByteList, DynamicOps::getByteBuffer);
    Codec<IntStream> INT_STREAM = simple(DynamicOps::createIntList, DynamicOps::getIntStream);
    Codec<LongStream> LONG_STREAM = simple(DynamicOps::createLongList, DynamicOps::getLongStream);

    /** Internal: a codec from two functions over untyped ops. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static <A> Codec<A> simple(BiFunction<DynamicOps<Object>, A, Object> enc, BiFunction<DynamicOps<Object>, Object, DataResult<A>> dec) {
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
                try { return DataResult.success((T) enc.apply((DynamicOps) ops, value)); }
                catch (RuntimeException e) { return DataResult.error(e::toString); }
            }
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                try { return dec.apply((DynamicOps) ops, input); }
                catch (RuntimeException e) { return DataResult.error(e::toString); }
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return simple((o, s) -> self.encodeStart(o, from.apply(s)).getOrThrow(), (o, t) -> self.parse(o, t).map(to));
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return simple((o, list) -> o.createList(list.stream().map(e -> self.encodeStart(o, e).getOrThrow())),
                (o, t) -> o.getStream(t).flatMap(s -> {
                    List<A> out = new ArrayList<>();
                    // Stops at the first bad element and drops the decoded ones, whereas DFU's
                    // list codec keeps decoding and returns the good elements as a partial result.
                    for (Object e : s.toList()) { DataResult<A> r = self.parse(o, e); if (r.isError()) return DataResult.error(() -> r.errorMessage().get()); out.add(r.getOrThrow()); }
                    return DataResult.success(out);
                }));
    }

    default MapCodec<A> fieldOf(String name) { return MapCodec.field(this, name); }
}
