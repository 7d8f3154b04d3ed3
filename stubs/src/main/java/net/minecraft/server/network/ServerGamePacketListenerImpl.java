// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's server-side connection (one process:
// packets sent go to the listeners, teleport moves the player).
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

public class ServerGamePacketListenerImpl {
    /** Stand-in internal: who wants to see the packets sent to players (the launcher may print them). */
    public static final List<BiConsumer<ServerPlayer, Packet<?>>> PACKET_LISTENERS = new CopyOnWriteArrayList<>();

    public final ServerPlayer player;
    private final MinecraftServer server;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
        player.connection = this;
    }

    /**
     * Packets reach only PACKET_LISTENERS. Minecraft writes them to the player's network
     * connection.
     */
    public void send(Packet<?> packet) { for (BiConsumer<ServerPlayer, Packet<?>> l : PACKET_LISTENERS) l.accept(player, packet); }
    public void teleport(double x, double y, double z, float yRot, float xRot) { player.teleportTo(x, y, z, yRot, xRot); }
    public MinecraftServer getServer() { return server; }
}
