// Stand-in for Minecraft's LocalPlayer: the client's player, built over the ServerPlayer (same inventory,
// cooldowns, UUID and name); position, rotation and health are copied from it each client tick, while rotation
// set here and the sneak key go to it, as the game's movement packets would.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemCooldowns;

public class LocalPlayer extends AbstractClientPlayer {
    public final Minecraft minecraft;
    private final ServerPlayer serverPlayer;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.getScoreboardName(), serverPlayer.getInventory());
        this.minecraft = minecraft;
        this.serverPlayer = serverPlayer;
        setUUID(serverPlayer.getUUID());
        syncFromServer();
        xo = getX(); yo = getY(); zo = getZ(); yRotO = getYRot(); xRotO = getXRot();
    }

    public ServerPlayer serverPlayer() { return serverPlayer; }

    /** One client tick of state: the previous values kept for interpolation, then the server player's copied. */
    public void syncFromServer() {
        xo = getX(); yo = getY(); zo = getZ(); yRotO = getYRot(); xRotO = getXRot();
        // The position follows the server player; the game's LocalPlayer moves itself and sends
        // its position to the server.
        setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
        super.setYRot(serverPlayer.getYRot());
        super.setXRot(serverPlayer.getXRot());
        setHealth(serverPlayer.getHealth());
        setGameMode(serverPlayer.getGameMode());
        setPermissionLevel(serverPlayer.getPermissionLevel());
        setDeltaMovement(serverPlayer.getDeltaMovement());
        setRemainingFireTicks(serverPlayer.getRemainingFireTicks());
        onGround = serverPlayer.onGround();
        serverPlayer.setShiftKeyDown(minecraft.options.keyShift.isDown());
    }

    @Override
    public void setYRot(float r) {
        super.setYRot(r);
        if (serverPlayer != null) serverPlayer.setYRot(r);
    }

    @Override
    public void setXRot(float r) {
        super.setXRot(r);
        if (serverPlayer != null) serverPlayer.setXRot(r);
    }

    /** Shared with the server player, like the inventory. */
    @Override
    public ItemCooldowns getCooldowns() { return serverPlayer == null ? super.getCooldowns() : serverPlayer.getCooldowns(); }

    @Override
    public boolean isShiftKeyDown() { return minecraft == null ? super.isShiftKeyDown() : minecraft.options.keyShift.isDown(); }

    /** Respawns the server player, then copies its state. */
    @Override
    public void respawn() {
        serverPlayer.respawn();
        if (minecraft.player == this) syncFromServer();
    }
}
