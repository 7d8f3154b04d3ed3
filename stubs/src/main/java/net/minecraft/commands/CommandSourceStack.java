// Stand-in for Minecraft's CommandSourceStack: only the members BrilaLio (and the stand-in) call.
// A source is the server console (no player) or a player. Feedback goes through the static OUTPUT
// callback, which the launcher may replace (by default: the player's chat, or stdout for the console).
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import java.util.function.Supplier;

public class CommandSourceStack {
    /** Where feedback goes: source, message, and whether it is a failure. */
    public interface Output { void send(CommandSourceStack source, Component message, boolean failure); }
    public static volatile Output OUTPUT = (s, m, f) -> {
        if (s.player != null) s.player.displayClientMessage(m, false);
        else System.out.println("[" + s.textName + "] " + m.getString());
    };
    private static final SimpleCommandExceptionType NOT_PLAYER = new SimpleCommandExceptionType(() -> "A player is required to run this command here");

    private final MinecraftServer server;
    private final ServerLevel level;
    private final ServerPlayer player;
    private final Vec3 position;
    private final int permissionLevel; // -1: ask the player
    private final String textName;
    private final boolean silent;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, ServerPlayer player, Vec3 position, int permissionLevel, String textName, boolean silent) {
        this.server = server; this.level = level; this.player = player; this.position = position;
        this.permissionLevel = permissionLevel; this.textName = textName; this.silent = silent;
    }

    /** The console source: permission 4, at the given position (the world spawn), no player. */
    public static CommandSourceStack console(MinecraftServer server, ServerLevel level, Vec3 position) {
        return new CommandSourceStack(server, level, null, position, 4, "Server", false);
    }

    /** A player's source: the player's level and position; permissions asked of the player. */
    public static CommandSourceStack forPlayer(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        return new CommandSourceStack(level.getServer(), level, player, player.position(), -1, player.getName().getString(), false);
    }

    public CommandSourceStack withLevel(ServerLevel level) { return new CommandSourceStack(server, level, player, position, permissionLevel, textName, silent); }
    public CommandSourceStack withSuppressedOutput() { return new CommandSourceStack(server, level, player, position, permissionLevel, textName, true); }

    public MinecraftServer getServer() { return server; }
    public ServerLevel getLevel() { return level; }
    public ServerPlayer getPlayer() { return player; }
    public ServerPlayer getPlayerOrException() throws CommandSyntaxException { if (player == null) throw NOT_PLAYER.create(); return player; }
    public Vec3 getPosition() { return position; }
    public boolean hasPermission(int level) { return permissionLevel < 0 ? player.hasPermissions(level) : permissionLevel >= level; }

    /**
     * broadcastToAdmins is ignored here; the game also tells other operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) { if (!silent) OUTPUT.send(this, message.get(), false); }
    public void sendFailure(Component message) { if (!silent) OUTPUT.send(this, message, true); }
}
