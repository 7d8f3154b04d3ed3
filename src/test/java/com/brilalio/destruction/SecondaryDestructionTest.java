package com.brilalio.destruction;

import com.brilalio.Launch;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.function.Predicate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J14: collapse of unsupported builds, rubble, meteor shower, fracture network. */
class SecondaryDestructionTest {

    /** Blocks whose id matches, in the ring r0 <= d < r1 around (cx, cz), for y0..y1. */
    private static int count(Main g, int cx, int cz, int r0, int r1, int y0, int y1, Predicate<String> id) {
        // Distance is taken from block centres. r0 is inclusive and r1 exclusive, and the scan is
        // a square of side 2·r1 + 1.
        int n = 0;
        for (int x = cx - r1; x <= cx + r1; x++)
            for (int z = cz - r1; z <= cz + r1; z++) {
                double d = Math.hypot(x + 0.5 - cx, z + 0.5 - cz);
                if (d < r0 || d >= r1) continue;
                for (int y = y0; y <= y1; y++)
                    if (id.test(BuiltInRegistries.BLOCK.getKey(g.server.overworld().getBlockState(new BlockPos(x, y, z)).getBlock()).toString())) n++;
            }
        return n;
    }

    @Test
    void towerCollapsesRubbleFallsAndMeteorsLeaveMeteorite(@TempDir Path dir) throws Exception {
        // A rubble chance of 1.0 makes every roll yield rubble, and four meteors fall.
        Main game = Launch.world(dir, "brilalio-common.toml", "[debris]\nrubbleChance = 1.0\nrealMeteors = 4\n");
        // Moon at 5%: crater radius 7.5 at 0 63 30; four plank towers 12.5 blocks out, in the fracture band.
        for (String l : new String[]{"/tp 0 64 80", "/fill 0 64 42 0 79 42 oak_planks", "/fill 12 64 30 12 79 30 oak_planks", "/fill -13 64 30 -13 79 30 oak_planks",
                "/fill 0 64 17 0 79 17 oak_planks", "/cataclysm strike moon 0 63 30 0.05", "tick 109"}) game.exec(l);
        // Four towers × 16 blocks (y 64..79) = 64. All still stand before the impact.
        assertEquals(64, count(game, 0, 30, 12, 13, 64, 79, "minecraft:oak_planks"::equals));
        game.exec("tick 300");
        String log = game.log.toString();
        // Cracked planks leave the parts above them hanging: those crack, sag and break, heard as a crunch.
        assertTrue(log.contains("[sound] brilalio:collapse_crunch"), log);
        assertTrue(count(game, 0, 30, 12, 13, 64, 79, "minecraft:oak_planks"::equals) < 64);
        // Air at y 79 in the ring shows that a tower top came down.
        assertTrue(count(game, 0, 30, 12, 13, 79, 79, "minecraft:air"::equals) > 0);
        // Thrown debris lands beyond the rim as cobblestone (from stone) and coarse dirt (from grass).
        assertTrue(count(game, 0, 30, 11, 13, 64, 66, s -> s.equals("minecraft:cobblestone") || s.equals("minecraft:coarse_dirt")) > 0);
        // Meteors land 1.25 to 4.45 radii out and leave meteorite in their own small craters.
        assertTrue(count(game, 0, 30, 8, 40, 50, 66, "brilalio:meteorite"::equals) > 0, log);
        game.quit();
    }

    @Test
    void fractureNetworkOnlyFromClassEightAtHalfYield(@TempDir Path dir) throws Exception {
        // Scaled down: the sun's crater is 15 and its shockwave 50 at full yield; the network's trunks still run 300 blocks.
        Main game = Launch.world(dir, "brilalio-common.toml", "[scale]\ncraterMultiplier = 0.01\nshockwaveMultiplier = 0.01\n[debris]\nrealMeteors = 0\n");
        Predicate<String> notGrass = s -> !s.equals("minecraft:grass_block");
        game.exec("/tp 0 64 -100");
        // A yield of 0.45 is below half. It disturbs the ground within 8 blocks but nothing in the
        // ring 40..70.
        game.exec("/cataclysm strike sun -80 63 30 0.45");
        game.exec("tick 150");
        assertTrue(count(game, -80, 30, 0, 8, 63, 63, notGrass) > 0, game.log.toString());
        assertEquals(0, count(game, -80, 30, 40, 70, 63, 63, notGrass));
        game.exec("/cataclysm strike sun 60 63 30 0.5");
        game.exec("tick 160");
        // At half yield the network reaches the 40..70 ring: more than 20 surface blocks changed.
        assertTrue(count(game, 60, 30, 40, 70, 63, 63, notGrass) > 20);
        game.quit();
    }
}
