// Stand-in for Minecraft's ServerPlayer: a connection-less server-side player of its server and level.
// `connection` is set by ServerGamePacketListenerImpl's constructor when the player list places the player.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    /**
     * This is fixed at 12 here. Minecraft takes it from the client's settings.
     */
    private final int requestedViewDistance = 12;
    private PlayerAdvancements advancements;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) { this(server, level, name, null); }
    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, Inventory inventory) { super(level, name, inventory); this.server = server; }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public MinecraftServer getServer() { return server; }
    /** This player's advancement progress, made on first use. */
    public PlayerAdvancements getAdvancements() { if (advancements == null) advancements = new PlayerAdvancements(this); return advancements; }
    /** The client's view distance in chunks (the options' render distance, 12). */
    public int requestedViewDistance() { return requestedViewDistance; }
    /** Dying tells every player of the server the death message, as the game does. */
    @Override public void die(DamageSource src) {
        if (dead) return;
        super.die(src);
        Component msg = src.getLocalizedDeathMessage(this);
        // This is sent whatever the game rules say. Minecraft broadcasts it only when
        // showDeathMessages is on.
        if (server == null) sendSystemMessage(msg); else for (ServerPlayer p : server.getPlayerList().getPlayers()) p.sendSystemMessage(msg);
    }
    /** Back to life at the world spawn. */
    @Override public void respawn() {
        super.respawn();
        BlockPos s = serverLevel().getSharedSpawnPos();
        teleportTo(s.getX() + 0.5, s.getY(), s.getZ() + 0.5, getYRot(), getXRot());
    }
    /** Moves the player within its level, as ServerGamePacketListenerImpl.teleport does. */
    public void teleportTo(double x, double y, double z, float yRot, float xRot) { moveTo(x, y, z, yRot, xRot); setDeltaMovement(0, 0, 0); }
    /** Into another level as the game's dimension change does: out of the old level, into the new, PlayerChangedDimensionEvent. */
    public void teleportTo(ServerLevel to, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = serverLevel();
        if (to != from) { from.removeEntity(this); setLevel(to); to.addNewPlayer(this); }
        teleportTo(x, y, z, yRot, xRot);
        if (to != from) net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent(this, from.dimension(), to.dimension()));
    }
}
