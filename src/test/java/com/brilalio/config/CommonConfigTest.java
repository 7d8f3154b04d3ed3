/*
 * Starts a world whose common config overrides usage, scale and destruction values. It checks that
 * /cataclysm bodies reports crater and shockwave sizes rescaled by those values, and that a strike
 * still lands but leaves the ground where it hit unchanged.
 */
package com.brilalio.config;

import com.brilalio.Launch;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J23: values changed in config/brilalio-common.toml change what the mod does. */
class CommonConfigTest {

    @Test
    void commonConfigValuesChangeBehaviour(@TempDir Path dir) throws IOException {
        Main g = Launch.world(dir, "brilalio-common.toml", """
                [usage]
                targetingTicks = 0
                [scale]
                maxCraterRadius = 1000
                craterMultiplier = 2.0
                shockwaveMultiplier = 0.5
                blastClassMultipliers = [1.0, 0.5]
                [destruction]
                blockDestruction = false
                """);
        g.exec("/cataclysm bodies");
        String log = g.log.toString();
        // Global and per-class multipliers (a short list leaves later classes at 1), then the cap.
        assertTrue(log.matches("(?s).*ceres +I +crater +120 +shockwave +110\n.*"), log);
        // Moon is class II: the global crater factor of 2 and the list's 0.5 cancel, leaving 150.
        assertTrue(log.matches("(?s).*moon +II +crater +150 +shockwave +125\n.*"), log);
        // Sun is class VIII, beyond the two-entry list, so its class factor stays 1. Its crater is
        // held at maxCraterRadius 1000, while its shockwave shows no cap.
        assertTrue(log.matches("(?s).*sun +VIII +crater +1000 +shockwave +2500\n.*"), log);
        // Terrain destruction switched off: the impact comes, the ground stays.
        g.exec("/cataclysm strike ceres 0 63 40 0.05");
        // The impact payload checked next confirms the strike landed within these 95 ticks.
        g.exec("tick 95");
        assertTrue(g.log.toString().contains("[payload] brilalio:impact"));
        assertEquals(Blocks.GRASS_BLOCK, g.server.overworld().getBlockState(new BlockPos(0, 63, 40)).getBlock());
        // The block under the surface is checked too, so no layer of the impact point was removed.
        assertEquals(Blocks.DIRT, g.server.overworld().getBlockState(new BlockPos(0, 62, 40)).getBlock());
        g.exec("quit");
    }
}
