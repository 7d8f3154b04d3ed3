// Stand-in for NeoForge's PacketDistributor: only the members BrilaLio calls. Each payload is encoded through its
// StreamCodec, then decoded and handled on the other side's next tick (see NetworkRegistry).
package net.neoforged.neoforge.network;

import java.util.List;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.sendToServer(payload);
        for (CustomPacketPayload p : payloads) NetworkRegistry.sendToServer(p);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(List.of(player), payload, payloads);
    }

    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(level.players(), payload, payloads);
    }

    /** Players of the level within radius of the point, except the excluded one. */
    public static void sendToPlayersNear(ServerLevel level, ServerPlayer excluded, double x, double y, double z, double radius,
                                         CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(level.players().stream()
                .filter(p -> p != excluded && p.distanceToSqr(x, y, z) < radius * radius)
                .toList(), payload, payloads);
    }

    /** Players that have the chunk loaded on their client. */
    public static void sendToPlayersTrackingChunk(ServerLevel level, ChunkPos chunkPos, CustomPacketPayload payload,
                                                  CustomPacketPayload... payloads) {
        send(level.getChunkSource().chunkMap.getPlayers(chunkPos, false), payload, payloads);
    }

    private static void send(List<ServerPlayer> players, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.sendToPlayers(players, payload);
        for (CustomPacketPayload more : payloads) NetworkRegistry.sendToPlayers(players, more);
    }
}
