// Stand-in for Minecraft's ServerAddress: host and port parsed from "host[:port]".
package net.minecraft.client.multiplayer.resolver;

public final class ServerAddress {
    private final String host;
    private final int port;

    public ServerAddress(String host, int port) { this.host = host; this.port = port; }

    public static ServerAddress parseString(String s) {
        int i = s.lastIndexOf(':');
        if (i < 0) return new ServerAddress(s, 25565);
        // Here a port that is not a number makes the whole string the host; the game returns an
        // invalid address.
        try { return new ServerAddress(s.substring(0, i), Integer.parseInt(s.substring(i + 1))); }
        catch (NumberFormatException e) { return new ServerAddress(s, 25565); }
    }

    public String getHost() { return host; }
    public int getPort() { return port; }
}
