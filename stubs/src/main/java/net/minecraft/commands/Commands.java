// Stand-in for Minecraft's Commands: only the members BrilaLio (and the stand-in) call. Holds the server's
// (or the client's) dispatcher; errors are sent to the source as the game does (message, then the context line).
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;
import net.minecraft.network.chat.Component;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** The server's commands: starts with the game's own (see VanillaCommands). */
    public Commands() { VanillaCommands.register(dispatcher); }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) { return LiteralArgumentBuilder.literal(name); }
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) { return RequiredArgumentBuilder.argument(name, type); }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    /** Runs a command line (a leading '/' is dropped); returns the command's result, 0 on error. */
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        return performCommand(dispatcher, source, command.startsWith("/") ? command.substring(1) : command);
    }

    /** Stand-in: runs a line on any dispatcher of sources (the client's commands too), reporting errors to the source. */
    public static int performCommand(CommandDispatcher<CommandSourceStack> dispatcher, CommandSourceStack source, String command) {
        try {
            return dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(e.getRawMessage() instanceof Component c ? c : Component.literal(e.getRawMessage().getString()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                String in = e.getInput();
                int i = Math.min(in.length(), e.getCursor());
                source.sendFailure(Component.literal((i > 10 ? "..." : "") + in.substring(Math.max(0, i - 10), i) + in.substring(i) + "<--[HERE]"));
            }
            return 0;
        } catch (RuntimeException e) {
            LogUtils.getLogger().error("Command exception: /{}", command, e);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: " + e));
            return 0;
        }
    }
}
