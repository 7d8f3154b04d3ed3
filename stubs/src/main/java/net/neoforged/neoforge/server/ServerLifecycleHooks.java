// Stand-in for NeoForge's ServerLifecycleHooks: only the members BrilaLio calls; the launcher sets the server.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    private ServerLifecycleHooks() {}

    public static MinecraftServer getCurrentServer() { return currentServer; }

    /** Launcher: set when the server starts, null once it has stopped. */
    public static void setCurrentServer(MinecraftServer server) { currentServer = server; }
}
