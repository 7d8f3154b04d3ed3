// Stand-in for Minecraft's ChunkHolder: one chunk position of the chunk map and its chunk.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ChunkHolder {
    private final ChunkPos pos;
    final LevelChunk chunk;
    /** Stand-in internal: a chunk asked for directly stays loaded until this tick even out of view. */
    long keepUntil;

    ChunkHolder(LevelChunk chunk) { this.chunk = chunk; this.pos = chunk.getPos(); }

    public ChunkPos getPos() { return pos; }
    /** The chunk when loaded, else null. */
    public LevelChunk getTickingChunk() { return chunk.loaded ? chunk : null; }
}
