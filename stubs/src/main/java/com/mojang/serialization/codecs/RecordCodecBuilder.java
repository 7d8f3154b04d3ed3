// Stand-in for DataFixerUpper's RecordCodecBuilder: only the members BrilaLio (and the stand-in) call.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.Function3;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    final MapCodec<F> codec;
    final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> codec, Function<O, F> getter) { this.codec = codec; this.getter = getter; }

    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) { return mapCodec(builder).codec(); }
    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) { return builder.apply(new Instance<>()).codec; }

    public static final class Instance<O> {
        /**
         * Only two- and three-field groups exist here; DFU's Instance.group goes up to sixteen
         * fields.
         */
        public <A, B> P2<O, A, B> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b) { return new P2<>(a, b); }
        public <A, B, C> P3<O, A, B, C> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c) { return new P3<>(a, b, c); }
    }

    public record P2<O, A, B>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> i, BiFunction<A, B, O> f) { return build(List.of(a, b), v -> f.apply((A) v[0], (B) v[1])); }
    }
    public record P3<O, A, B, C>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function3<A, B, C, O> f) { return build(List.of(a, b, c), v -> f.apply((A) v[0], (B) v[1], (C) v[2])); }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <O> RecordCodecBuilder<O, O> build(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> make) {
        MapCodec<O> mc = new MapCodec<>() {
            public DataResult<?> encode(O value, DynamicOps<Object> ops, Map<String, Object> out) {
                for (RecordCodecBuilder f : fields) { DataResult<?> r = f.codec.encode(f.getter.apply(value), ops, out); if (r.isError()) return r; }
                return DataResult.success(null);
            }
            public DataResult<O> decode(DynamicOps<Object> ops, Map<String, Object> in) {
                Object[] v = new Object[fields.size()];
                for (int n = 0; n < v.length; n++) {
                    DataResult<?> r = fields.get(n).codec.decode(ops, in);
                    if (r.isError()) return DataResult.error(() -> r.errorMessage().get());
                    v[n] = r.getOrThrow();
                }
                return DataResult.success(make.apply(v));
            }
        };
        return new RecordCodecBuilder<>(mc, Function.identity());
    }
}
