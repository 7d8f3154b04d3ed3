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

    Codec<Boolean> BOOL = simple(DynamicOps::createBoolean, DynamicOps::getBooleanValue);
    Codec<Byte> BYTE = simple(DynamicOps::createByte, (o, t) -> o.getNumberValue(t).map(Number::byteValue));
    Codec<Short> SHORT = simple(DynamicOps::createShort, (o, t) -> o.getNumberValue(t).map(Number::shortValue));
    Codec<Integer> INT = simple(DynamicOps::createInt, (o, t) -> o.getNumberValue(t).map(Number::intValue));
    Codec<Long> LONG = simple(DynamicOps::createLong, (o, t) -> o.getNumberValue(t).map(Number::longValue));
    Codec<Float> FLOAT = simple(DynamicOps::createFloat, (o, t) -> o.getNumberValue(t).map(Number::floatValue));
    Codec<Double> DOUBLE = simple(DynamicOps::createDouble, (o, t) -> o.getNumberValue(t).map(Number::doubleValue));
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
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }
    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }
    @SuppressWarnings("unchecked")
    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return simple((o, s) -> from.apply(s).flatMap(a -> self.encodeStart(o, (A) a)).getOrThrow(),
                (o, t) -> self.parse(o, t).flatMap(a -> (DataResult<S>) to.apply(a)));
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return simple((o, list) -> o.createList(list.stream().map(e -> self.encodeStart(o, e).getOrThrow())),
                (o, t) -> o.getStream(t).flatMap(s -> {
                    List<A> out = new ArrayList<>();
                    for (Object e : s.toList()) { DataResult<A> r = self.parse(o, e); if (r.isError()) return DataResult.error(() -> r.errorMessage().get()); out.add(r.getOrThrow()); }
                    return DataResult.success(out);
                }));
    }

    default MapCodec<A> fieldOf(String name) { return MapCodec.field(this, name, null, false); }
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) { return MapCodec.field(this, name, defaultValue, true); }
}
