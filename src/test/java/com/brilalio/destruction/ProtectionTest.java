package com.brilalio.destruction;

import com.brilalio.Launch;
import com.brilalio.destruction.api.CataclysmEvents;
import com.brilalio.destruction.effects.ProtectionRules;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J20: protected columns from the config, and the addon events. */
class ProtectionTest {

    /** Writes the common config (fast strikes, plus the given lines), then starts the launcher. */
    private static Main boot(Path dir, String toml) throws IOException {
        return Launch.world(dir, "brilalio-common.toml", "[usage]\ntargetingTicks = 0\n" + toml);
    }

    @Test
    void protectedColumnsStayUntouched(@TempDir Path dir) throws IOException {
        // No meteors: where they land follows the strike's random seed, and one may fill the crater checked below.
        Main g = boot(dir, "[protection]\nprotectSpawnRadius = 20\nprotectedZones = [\"minecraft:overworld;30;70;0;40\"]\n[debris]\nrealMeteors = 0\n");
        g.exec("/cataclysm strike ceres 0 63 40 0.05");
        g.exec("/cataclysm strike ceres 0 63 0 0.05");
        g.exec("tick 140");
        ServerLevel ow = g.server.overworld();
        // The half of the first crater inside the zone, and the whole spawn crater, keep their ground.
        for (int x = -3; x <= 3; x++) {
            // The crater centred on 0 63 0 lies within the 20-block spawn radius.
            assertEquals(Blocks.GRASS_BLOCK, ow.getBlockState(new BlockPos(x, 63, 0)).getBlock());
            assertEquals(x >= 0, ow.getBlockState(new BlockPos(x, 63, 41)).is(Blocks.GRASS_BLOCK), "x " + x);
        }
        // The open half is carved; the floor below it is lined or left as the seed's noise falls.
        assertTrue(ow.getBlockState(new BlockPos(-2, 63, 41)).isAir());
        g.exec("quit");
    }

    @Test
    void protectionRulesReadTheConfig(@TempDir Path dir) throws IOException {
        Main g = boot(dir, "[protection]\nprotectSpawnRadius = 10\nprotectedZones = [\"minecraft:overworld;100;200;90;150\", \"bad;1;2;3;\","
                + " \"minecraft:overworld;a;0;5;5\", \"the_nether;-50;-50;50;50\", \"minecraft:the_end;-5;-5;5;5\"]\n");
        ServerLevel ow = g.server.overworld(), end = g.server.getLevel(Level.END), nether = g.server.getLevel(Level.NETHER);
        // Spawn radius: inclusive circle, overworld only.
        assertTrue(ProtectionRules.isProtected(ow, 6, 8) && ProtectionRules.isProtected(ow, -10, 0));
        assertFalse(ProtectionRules.isProtected(ow, 8, 8) || ProtectionRules.isProtected(nether, 0, 0));
        // Swapped corners are ordered and the edges are inside; bad entries are skipped.
        assertTrue(ProtectionRules.isProtected(ow, 90, 150) && ProtectionRules.isProtected(ow, 100, 200));
        // Each point lies one block past an edge: x 101, then z 149.
        assertFalse(ProtectionRules.isProtected(ow, 101, 170) || ProtectionRules.isProtected(ow, 95, 149));
        // The dimension must be the full id.
        assertTrue(ProtectionRules.isProtected(end, 5, -5));
        // "the_nether" lacks its namespace and never matches. 20,20 in the overworld is outside
        // both the radius and every zone.
        assertFalse(ProtectionRules.isProtected(nether, 20, 20) || ProtectionRules.isProtected(ow, 20, 20));
        g.exec("quit");
    }

    @Test
    void addonsVetoChunksAndCancelEvents(@TempDir Path dir) throws IOException {
        List<String> seen = new ArrayList<>();
        Consumer<CataclysmEvents.Pre> pre = e -> {
            seen.add("pre " + e.getDestruction().visualId());
            if (e.getDestruction().visualId().equals("moon")) e.setCanceled(true);
        };
        Consumer<CataclysmEvents.Post> post = e -> seen.add("post " + e.getDestruction().visualId());
        Consumer<CataclysmEvents.ChunkProtection> veto = e -> {
            if (e.getChunk().equals(new ChunkPos(-1, 2))) e.setCanceled(true);
        };
        // These listeners sit on the global bus and outlive the game, so they are removed at the
        // end of the test.
        NeoForge.EVENT_BUS.addListener(CataclysmEvents.Pre.class, pre);
        NeoForge.EVENT_BUS.addListener(CataclysmEvents.Post.class, post);
        NeoForge.EVENT_BUS.addListener(CataclysmEvents.ChunkProtection.class, veto);
        Main g = boot(dir, "");
        g.exec("/cataclysm strike ceres 0 63 40 0.05");
        g.exec("/cataclysm strike moon 0 63 -60 0.05");
        g.exec("tick 140");
        ServerLevel ow = g.server.overworld();
        // Meteors are on here and fire their own events; they are filtered out. The cancelled moon
        // gets a Pre but no Post.
        assertEquals(List.of("pre ceres", "post ceres", "pre moon"), seen.stream().filter(s -> !s.contains("meteor")).toList());
        // The vetoed chunk (x -16..-1, z 32..47) keeps its ground; the one beside it is carved.
        assertEquals(Blocks.GRASS_BLOCK, ow.getBlockState(new BlockPos(-2, 63, 40)).getBlock());
        // 1,63,40 lies in chunk 0,2, next to the vetoed chunk, and is carved.
        assertNotEquals(Blocks.GRASS_BLOCK, ow.getBlockState(new BlockPos(1, 63, 40)).getBlock());
        // The cancelled moon strike never lands.
        assertEquals(Blocks.GRASS_BLOCK, ow.getBlockState(new BlockPos(0, 63, -60)).getBlock());
        g.exec("quit");
        for (Object l : List.of(pre, post, veto)) NeoForge.EVENT_BUS.unregister(l);
    }
}
