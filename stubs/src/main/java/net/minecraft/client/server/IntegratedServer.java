// Stand-in for Minecraft's IntegratedServer: the singleplayer server in the client's process
// (LAN publishing is MinecraftServer's plain answer: nothing is opened).
package net.minecraft.client.server;

import java.nio.file.Path;
import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(Path worldDirectory) { super(worldDirectory); }

    public IntegratedServer(Path worldDirectory, long seed) { super(worldDirectory, seed); }
}
