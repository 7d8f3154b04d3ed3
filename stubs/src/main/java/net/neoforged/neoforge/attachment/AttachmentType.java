// Stand-in for NeoForge's AttachmentType: only the members BrilaLio calls, plus what a holder needs to make and save data.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.Codec;
import java.util.function.Predicate;
import java.util.function.Supplier;

public final class AttachmentType<T> {
    private final Supplier<T> defaultValueSupplier;
    private final Codec<T> codec;
    private final Predicate<? super T> shouldSerialize;

    private AttachmentType(Builder<T> builder) {
        this.defaultValueSupplier = builder.defaultValueSupplier;
        this.codec = builder.codec;
        this.shouldSerialize = builder.shouldSerialize;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValueSupplier) { return new Builder<>(defaultValueSupplier); }

    /** A new default value, made when a holder is first asked for this data. */
    public T createDefault() { return defaultValueSupplier.get(); }

    /** The codec the data is saved with, or null when it is not saved. */
    public Codec<T> codec() { return codec; }

    public boolean shouldSerialize(T value) { return codec != null && shouldSerialize.test(value); }

    public static class Builder<T> {
        private final Supplier<T> defaultValueSupplier;
        private Codec<T> codec;
        private Predicate<? super T> shouldSerialize = t -> true;

        private Builder(Supplier<T> defaultValueSupplier) { this.defaultValueSupplier = defaultValueSupplier; }

        public Builder<T> serialize(Codec<T> codec, Predicate<? super T> shouldSerialize) {
            this.codec = codec;
            this.shouldSerialize = shouldSerialize;
            return this;
        }

        public AttachmentType<T> build() { return new AttachmentType<>(this); }
    }
}
