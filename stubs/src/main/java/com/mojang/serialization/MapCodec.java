// Stand-in for DataFixerUpper's MapCodec: only the members BrilaLio (and the stand-in) call.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public abstract class MapCodec<A> {
    /** Internal: writes the fields of value into out; returns an error result or success(null). */
    public abstract DataResult<?> encode(A value, DynamicOps<Object> ops, Map<String, Object> out);
    public abstract DataResult<A> decode(DynamicOps<Object> ops, Map<String, Object> in);

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return new RecordCodecBuilder<>(this, getter); }

    public Codec<A> codec() {
        MapCodec<A> self = this;
        return Codec.simple((o, v) -> {
            Map<String, Object> out = new LinkedHashMap<>();
            DataResult<?> r = self.encode(v, o, out);
            // This exception is caught by Codec.simple and turned back into an error result, so
            // the message gains the exception's class name in front, unlike DFU's plain message.
            if (r.isError()) throw new IllegalStateException(r.errorMessage().get());
            return o.createMap(out);
        }, (o, t) -> o.getMap(t).flatMap(m -> self.decode(o, m)));
    }

    static <A> MapCodec<A> field(Codec<A> codec, String name) {
        return new MapCodec<>() {
            public DataResult<?> encode(A value, DynamicOps<Object> ops, Map<String, Object> out) {
                DataResult<Object> r = codec.encodeStart(ops, value);
                r.result().ifPresent(t -> out.put(name, t));
                return r;
            }
            public DataResult<A> decode(DynamicOps<Object> ops, Map<String, Object> in) {
                Object t = in.get(name);
                if (t == null) return DataResult.error(() -> "No key " + name + " in MapLike" + in.keySet());
                return codec.parse(ops, t);
            }
        };
    }
}
