// Stand-in for Minecraft's PlayerList: the players on the server; only the members BrilaLio calls plus
// placing and removing a player.
package net.minecraft.server.players;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    /**
     * This is fixed at 10 here. Minecraft reads it from the server settings.
     */
    private final int viewDistance = 10;

    public PlayerList(MinecraftServer server) { this.server = server; }

    /** Logs a player in: its connection, into its level, PlayerLoggedInEvent, then the chunks around it load. */
    public void placeNewPlayer(ServerPlayer player) {
        new ServerGamePacketListenerImpl(server, player);
        players.add(player);
        ServerLevel level = player.serverLevel();
        level.addNewPlayer(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        level.getChunkSource().tick();
    }

    public void remove(ServerPlayer player) {
        players.remove(player);
        player.serverLevel().removeEntity(player);
    }

    public List<ServerPlayer> getPlayers() { return players; }
    public ServerPlayer getPlayer(UUID id) { for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p; return null; }
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getName().getString().equalsIgnoreCase(name)) return p;
        return null;
    }
    public int getPlayerCount() { return players.size(); }
    public int getViewDistance() { return viewDistance; }
    public MinecraftServer getServer() { return server; }
}
