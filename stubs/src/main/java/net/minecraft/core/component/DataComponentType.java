// Stand-in for Minecraft's DataComponentType: only the members BrilaLio calls. Item stacks are neither saved nor
// sent over a connection here, so the codecs given to the builder are not kept.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class DataComponentType<T> {
    private DataComponentType() {}

    public static <T> Builder<T> builder() { return new Builder<>(); }

    public static final class Builder<T> {
        public Builder<T> persistent(Codec<T> c) { return this; }
        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> s) { return this; }
        public DataComponentType<T> build() { return new DataComponentType<>(); }
    }
}
