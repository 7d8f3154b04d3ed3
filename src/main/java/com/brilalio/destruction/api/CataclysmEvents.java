package com.brilalio.destruction.api;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** NeoForge events for addons to hook the pipeline. */
public final class CataclysmEvents {
    private CataclysmEvents() {}

    /** Fired before a destruction event is registered. Cancel to suppress it entirely. */
    public static final class Pre extends Event implements ICancellableEvent {
        private final ServerLevel level;
        private final DestructionEvent event;

        public Pre(ServerLevel level, DestructionEvent event) {
            this.level = level;
            this.event = event;
        }

        public ServerLevel getLevel() { return level; }
        public DestructionEvent getDestruction() { return event; }
    }

    /** Fired after a destruction event is accepted and queued. */
    public static final class Post extends Event {
        private final ServerLevel level;
        private final DestructionEvent event;

        public Post(ServerLevel level, DestructionEvent event) {
            this.level = level;
            this.event = event;
        }

        public ServerLevel getLevel() { return level; }
        public DestructionEvent getDestruction() { return event; }
    }

    /** Per-chunk protection check. Cancel to preserve the chunk. */
    public static final class ChunkProtection extends Event implements ICancellableEvent {
        private final ServerLevel level;
        private final ChunkPos chunk;
        private final DestructionEvent event;

        public ChunkProtection(ServerLevel level, ChunkPos chunk, DestructionEvent event) {
            this.level = level;
            this.chunk = chunk;
            this.event = event;
        }

        public ServerLevel getLevel() { return level; }
        public ChunkPos getChunk() { return chunk; }
        public DestructionEvent getDestruction() { return event; }
    }
}
