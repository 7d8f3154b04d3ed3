// Stand-in for Minecraft's ByteBufCodecs: only the codecs BrilaLio uses.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.FriendlyByteBuf;

public final class ByteBufCodecs {
    private ByteBufCodecs() {}
    public static final StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    public static final StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of((b, v) -> friendly(b).writeVarLong(v), b -> friendly(b).readVarLong());
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of((b, v) -> friendly(b).writeUtf(v), b -> friendly(b).readUtf());

    /**
     * Minecraft's VAR_LONG and STRING_UTF8 work on any ByteBuf; these throw unless given a
     * FriendlyByteBuf.
     */
    private static FriendlyByteBuf friendly(ByteBuf b) {
        if (b instanceof FriendlyByteBuf f) return f;
        throw new IllegalArgumentException("ByteBufCodecs here need a FriendlyByteBuf");
    }
}
