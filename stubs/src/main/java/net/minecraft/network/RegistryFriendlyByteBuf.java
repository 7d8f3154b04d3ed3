// Stand-in for Minecraft's RegistryFriendlyByteBuf: the buffer type BrilaLio's payload codecs name (registries are
// global here, so it carries no registry access).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    /**
     * Minecraft's constructor also takes a RegistryAccess.
     */
    public RegistryFriendlyByteBuf(ByteBuf source) { super(source); }
}
