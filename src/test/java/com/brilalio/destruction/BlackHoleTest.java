package com.brilalio.destruction;

import com.brilalio.Launch;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J15: a strike with black_hole: pull phase, BlackHole payloads, final class-X implosion. */
class BlackHoleTest {

    /**
     * Returns the first entity of that type in the overworld and fails the test if there is none.
     */
    private static <T extends Entity> T only(Main game, Class<T> type) {
        for (var e : game.server.overworld().getAllEntities()) if (type.isInstance(e)) return type.cast(e);
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    void blackHolePullsRipsAndImplodes(@TempDir Path dir) throws Exception {
        // Scaled down: at 40% the sphere has radius 8, the pull reaches 16 blocks for 3 s, the final implosion radius 3.2.
        Main game = Launch.world(dir, "brilalio-common.toml", "[scale]\ncraterMultiplier = 0.01\nshockwaveMultiplier = 0.01\n"
                + "[destruction]\nworldFracture = false\n[black_hole]\npullSeconds = 3\npullRadius = 40\nfinalCraterRadius = 8\nfinalShockwaveRadius = 8\n");
        // The zombie stands on a pillar, so it crosses the rim in the air: the ash the strike's seed
        // leaves on the rim would hold a zombie walking on the ground outside the hole.
        for (String l : new String[]{"/tp 0 64 -30", "/fill 0 64 40 0 68 40 dirt", "/summon zombie 0 69 40", "/summon pig 30 64 30", "/cataclysm strike black_hole 0 63 30 0.4", "tick 110"}) game.exec(l);
        Zombie zombie = only(game, Zombie.class);
        Pig pig = only(game, Pig.class);
        String log = game.log.toString();
        assertTrue(log.contains("Launching Black Hole at 40% yield") && log.contains("[payload] brilalio:black_hole"), log);
        assertTrue(game.server.overworld().getBlockState(new BlockPos(0, 63, 30)).isAir());
        assertTrue(zombie.isAlive(), "outside the sphere, inside the pull");
        game.exec("tick 30");
        // After 30 more ticks the zombie is dead or within 9.5 blocks of the centre horizontally.
        assertTrue(!zombie.isAlive() || Math.hypot(zombie.getX(), zombie.getZ() - 30) < 9.5, "pulled in: " + zombie);
        int ripped = 0;
        for (int x = -15; x <= 15; x++)
            for (int z = 15; z <= 45; z++) {
                // Distance of the block's centre from the strike point; the ring from 11 to 15.5
                // lies outside the sphere and inside the pull.
                double d = Math.hypot(x + 0.5, z - 29.5);
                if (d > 11 && d < 15.5 && game.server.overworld().getBlockState(new BlockPos(x, 63, z)).isAir()) ripped++;
            }
        assertTrue(ripped > 0, "surface blocks ripped into debris");
        game.exec("tick 60");
        log = game.log.toString();
        // Suction then collapse (phase 0 and 1), then the final implosion: a second impact.
        assertEquals(2, log.split("brilalio:black_hole\n", -1).length - 1, log);
        assertEquals(2, log.split("\\[payload] brilalio:impact\n", -1).length - 1, log);
        assertFalse(zombie.isAlive(), zombie + " " + zombie.getHealth());
        // Full health of 10 and x still 30.5, where the summon at 30 put it, mean no pull and no
        // damage.
        assertTrue(pig.isAlive() && pig.getHealth() == 10 && pig.getX() == 30.5, "beyond the pull: untouched " + pig);
        game.quit();
    }
}
