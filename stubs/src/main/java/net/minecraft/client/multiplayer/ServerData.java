// Stand-in for Minecraft's ServerData: a server list entry (nothing kept: the stand-in cannot connect).
package net.minecraft.client.multiplayer;

public class ServerData {
    public enum Type { LAN }

    /**
     * Keeps none of its arguments; the game's stores them.
     */
    public ServerData(String name, String ip, Type type) {}
}
