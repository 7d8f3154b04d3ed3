// Stand-in for NeoForge's ChunkEvent: only the members BrilaLio calls.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.neoforged.bus.api.Event;

public abstract class ChunkEvent extends Event {
    private final Level level;
    private final ChunkAccess chunk;

    protected ChunkEvent(Level level, ChunkAccess chunk) {
        this.level = level;
        this.chunk = chunk;
    }

    /**
     * Level here; NeoForge's ChunkEvent returns LevelAccessor.
     */
    public Level getLevel() { return level; }
    public ChunkAccess getChunk() { return chunk; }

    /** Posted when a chunk is loaded into a level (newChunk: just generated). */
    public static class Load extends ChunkEvent {
        private final boolean newChunk;

        public Load(Level level, ChunkAccess chunk, boolean newChunk) {
            super(level, chunk);
            this.newChunk = newChunk;
        }

        public boolean isNewChunk() { return newChunk; }
    }

    /** Posted when a chunk leaves the loaded set. */
    public static class Unload extends ChunkEvent {
        public Unload(Level level, ChunkAccess chunk) { super(level, chunk); }
    }
}
