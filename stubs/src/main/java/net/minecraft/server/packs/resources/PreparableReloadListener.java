// Stand-in for Minecraft's PreparableReloadListener: reloading is synchronous here (one thread).
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /** Stand-in entry point: the host calls this with its resource manager. */
    void reload(ResourceManager manager);
}
