// Stand-in for Minecraft's ServerChunkCache: a server level's chunk access over its ChunkMap.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    public final ChunkMap chunkMap;
    private final ServerLevel level;
    private final ThreadedLevelLightEngine lightEngine = new ThreadedLevelLightEngine();

    ServerChunkCache(ServerLevel level) { this.level = level; this.chunkMap = new ChunkMap(level); }

    /** The chunk if it is loaded, else null (never loads). */
    public LevelChunk getChunkNow(int x, int z) { return chunkMap.loadedChunk(x, z); }
    /** The chunk, generated and loaded if needed. */
    public LevelChunk getChunk(int x, int z) { return chunkMap.load(x, z); }
    public boolean hasChunk(int x, int z) { return getChunkNow(x, z) != null; }
    public ThreadedLevelLightEngine getLightEngine() { return lightEngine; }
    public ServerLevel getLevel() { return level; }
    /**
     * This only updates the players' views. Minecraft's tick also ticks the loaded chunks.
     */
    public void tick() { chunkMap.updateViews(); }
}
