/*
 * Checks impacts that land outside the loaded chunks. While the chunks stay unloaded, the status
 * reports one pending event and the ground is unchanged, and this holds across a restart.
 * Teleporting near the impact loads the chunks, which carves them and clears all counters. With
 * applyPendingOnChunkLoad off, chunks that load late keep their ground, but a strike on chunks
 * that are already loaded still carves at once.
 */
package com.brilalio.destruction;

import com.brilalio.Launch;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J16: an impact beyond the loaded chunks is carved when those chunks load, also after a restart. */
class PendingDamageTest {

    /**
     * Meteors are always off, and any extra config is appended after the debris section.
     */
    private static Main start(Path dir, String config) throws Exception {
        return Launch.world(dir, "brilalio-common.toml", "[debris]\nrealMeteors = 0\n" + config);
    }

    @Test
    void unloadedChunksAreCarvedWhenTheyLoadAfterARestart(@TempDir Path dir) throws Exception {
        Main game = start(dir, "");
        // 400 blocks out: beyond the 10-chunk view, so every chunk in the reach is unloaded at impact.
        game.exec("/cataclysm strike moon 400 63 0 0.05");
        game.exec("tick 112");
        game.exec("/cataclysm status");
        // One event is still active and one is pending, with no jobs queued.
        assertTrue(game.log.toString().contains("active events: 1, queued jobs: 0, pending events: 1"), game.log.toString());
        assertFalse(game.server.overworld().getBlockState(new BlockPos(400, 63, 0)).isAir());
        game.exec("quit");

        game = start(dir, "");
        game.exec("/cataclysm status");
        assertTrue(game.log.toString().contains("pending events: 1"), game.log.toString());
        assertFalse(game.server.overworld().getBlockState(new BlockPos(400, 63, 0)).isAir());
        // Stands 40 blocks from the impact, so the chunks in its reach load.
        game.exec("/tp 400 64 40");
        game.exec("tick 20");
        game.exec("/cataclysm status");
        assertTrue(game.server.overworld().getBlockState(new BlockPos(400, 63, 0)).isAir());
        // A block three below the surface is air too, so a crater was cut, not just the top layer.
        assertTrue(game.server.overworld().getBlockState(new BlockPos(400, 60, 0)).isAir());
        // After carving, the active and pending counts both drop back to 0.
        assertTrue(game.log.toString().contains("active events: 0, queued jobs: 0, pending events: 0"), game.log.toString());
        game.quit();
    }

    @Test
    void pendingDamageOffLeavesLateChunksAlone(@TempDir Path dir) throws Exception {
        Main game = start(dir, "[destruction]\napplyPendingOnChunkLoad = false\n");
        game.exec("/cataclysm strike moon 400 63 0 0.05");
        game.exec("tick 112");
        game.exec("/tp 400 64 40");
        game.exec("tick 20");
        // With the option off, the ground stays even after the chunks have loaded.
        assertFalse(game.server.overworld().getBlockState(new BlockPos(400, 63, 0)).isAir());
        // A loaded impact still carves at once.
        game.exec("/cataclysm strike moon 400 63 60 0.05");
        game.exec("tick 115");
        assertTrue(game.server.overworld().getBlockState(new BlockPos(400, 63, 60)).isAir(), game.log.toString());
        game.quit();
    }
}
