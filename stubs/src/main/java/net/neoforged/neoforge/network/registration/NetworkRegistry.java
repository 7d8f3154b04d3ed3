// Stand-in for NeoForge's NetworkRegistry: the registered payload types and the two in-process "connections".
// A payload is encoded through its StreamCodec when sent, decoded and handled on the other side's next tick.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    record Entry<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {}

    public static final Map<ResourceLocation, Entry<?>> TO_SERVER = new LinkedHashMap<>();
    public static final Map<ResourceLocation, Entry<?>> TO_CLIENT = new LinkedHashMap<>();
    private static final ArrayDeque<Runnable> SERVER_QUEUE = new ArrayDeque<>();
    private static final ArrayDeque<Runnable> CLIENT_QUEUE = new ArrayDeque<>();
    private static ServerPlayer clientPlayer;
    private static Consumer<CustomPacketPayload> clientReceiveListener = p -> {};
    private static Consumer<CustomPacketPayload> serverReceiveListener = p -> {};

    private NetworkRegistry() {}

    static <T extends CustomPacketPayload> void register(Map<ResourceLocation, Entry<?>> map, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        if (map.putIfAbsent(type.id(), new Entry<>(type, codec, handler)) != null)
            throw new IllegalArgumentException("Payload type " + type.id() + " registered twice");
    }

    /** Launcher: the server player the local client plays as (null when the client has left the world). */
    public static void setClientPlayer(ServerPlayer player) { clientPlayer = player; }

    /** Launcher: told of every payload the client receives, after it was decoded and before it is handled. */
    public static void setClientReceiveListener(Consumer<CustomPacketPayload> listener) { clientReceiveListener = listener; }

    /** Launcher: told of every payload the server receives, after it was decoded and before it is handled. */
    public static void setServerReceiveListener(Consumer<CustomPacketPayload> listener) { serverReceiveListener = listener; }

    /** Client -> server: queued for the server's next tick, handled with the client's ServerPlayer. */
    public static void sendToServer(CustomPacketPayload payload) {
        ServerPlayer sender = clientPlayer;
        Runnable delivery = transfer(TO_SERVER, payload, "server", () -> sender, p -> serverReceiveListener.accept(p));
        if (sender == null) throw new IllegalStateException("Cannot send " + payload.type().id() + " to the server: not connected");
        SERVER_QUEUE.add(delivery);
    }

    /**
     * Server -> players: encoded once, even for no player (a check that it is registered and encodable). Only the local
     * client's player has a connection here; the others get nothing.
     */
    public static void sendToPlayers(List<ServerPlayer> players, CustomPacketPayload payload) {
        Runnable delivery = transfer(TO_CLIENT, payload, "client", () -> Minecraft.getInstance().player, clientReceiveListener);
        if (clientPlayer != null && players.contains(clientPlayer)) CLIENT_QUEUE.add(delivery);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> Runnable transfer(Map<ResourceLocation, Entry<?>> map, CustomPacketPayload payload,
            String side, ContextPlayer player, Consumer<CustomPacketPayload> listener) {
        Entry<T> entry = (Entry<T>) map.get(payload.type().id());
        if (entry == null)
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to be sent to the " + side);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        entry.codec().encode(buf, (T) payload);
        return () -> {
            T decoded = entry.codec().decode(buf);
            if (buf.readableBytes() > 0)
                throw new IllegalStateException("Payload " + entry.type().id() + " has " + buf.readableBytes() + " bytes left after decoding");
            listener.accept(decoded);
            entry.handler().handle(decoded, player::get);
        };
    }

    private interface ContextPlayer { Player get(); }

    /** Launcher, in the server tick: handles the payloads the client sent before this tick. */
    public static int runServerQueue() { return run(SERVER_QUEUE); }

    /** Launcher, in the client tick: handles the payloads the server sent before this tick. */
    public static int runClientQueue() { return run(CLIENT_QUEUE); }

    private static int run(ArrayDeque<Runnable> queue) {
        int n = queue.size();
        for (int i = 0; i < n; i++) queue.poll().run();
        return n;
    }

    /** Launcher: drops what is in flight (the client left, or the server stopped). */
    public static void clearQueues() {
        SERVER_QUEUE.clear();
        CLIENT_QUEUE.clear();
    }
}
