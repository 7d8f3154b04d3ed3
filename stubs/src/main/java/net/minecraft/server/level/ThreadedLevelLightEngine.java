// Stand-in for Minecraft's ThreadedLevelLightEngine: light is plain here; pending work is always done.
package net.minecraft.server.level;

import net.minecraft.world.level.lighting.LevelLightEngine;

import java.util.concurrent.CompletableFuture;

public class ThreadedLevelLightEngine extends LevelLightEngine {
    /**
     * The future is always already complete here. In Minecraft it completes once the pending light
     * work is done.
     */
    public CompletableFuture<?> waitForPendingTasks(int chunkX, int chunkZ) { return CompletableFuture.completedFuture(null); }
}
