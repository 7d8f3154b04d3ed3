/*
 * Tests two systems through the launcher: the sky state a strike leaves in a level, and the
 * material registry. The sky state is read on the server from SkyStateData and on the client from
 * SkyEffects; it is checked for how long its windows last, its lingering zones, how it is sent on
 * dimension change and on login, and how it is saved. The material tests write JSON files into the
 * world's datapack folder before boot. They then check which entry wins between files, how bad
 * values are handled, and the rules derived for blocks that no file lists.
 */
package com.brilalio.destruction;

import com.brilalio.Launch;
import com.brilalio.celestial.CelestialBody;
import com.brilalio.client.render.fx.SkyEffects;
import com.brilalio.destruction.effects.SkyStateData;
import com.brilalio.destruction.material.FractureStyle;
import com.brilalio.destruction.material.MaterialProperties;
import com.brilalio.destruction.material.MaterialRegistry;
import com.brilalio.network.Payloads;
import com.brilalio.registry.ModBlocks;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J18 sky state and J19 material data, through the launcher. */
class SkyAndMaterialsTest {
    /**
     * Targeting time is zeroed so strikes fire without waiting.
     */
    private static final String FAST = "[usage]\ntargetingTicks = 0\n";
    /**
     * Builds on FAST and turns off block destruction and entity damage, so only the sky changes.
     */
    private static final String NO_HARM = FAST + "[destruction]\nblockDestruction = false\n[entities]\ndamageEntities = false\n";

    /** Writes the common config and the given world datapack files (path, json pairs), then starts the launcher. */
    private static Main boot(Path dir, String toml, String... files) throws IOException {
        // The files array alternates path and JSON, so it must have an even length; an odd one
        // fails at files[i + 1].
        for (int i = 0; i < files.length; i += 2) {
            // The files go under the save named "world", which the launcher opens, in a datapack
            // whose namespace is test.
            Path f = dir.resolve("saves/world/datapacks/test/data/test/cataclysm_materials/" + files[i]);
            // The parent folders must exist before writeString, which does not create them.
            Files.createDirectories(f.getParent());
            Files.writeString(f, files[i + 1]);
        }
        return Launch.world(dir, "brilalio-common.toml", toml);
    }

    @Test
    void skyStateIsSavedAndSentOnLoginAndDimensionChange(@TempDir Path dir) throws IOException {
        Main g = boot(dir, NO_HARM);
        g.exec("/cataclysm strike jupiter 0 63 40 0.05");
        g.exec("tick 95");
        String log = g.log.toString();
        // Searching from the impact payload's index requires the sky_state payload to come after
        // it; a missing one gives -1 and fails.
        assertTrue(log.indexOf("[payload] brilalio:sky_state", log.indexOf("[payload] brilalio:impact")) > 0, log);
        Payloads.SkyState s = SkyStateData.get(g.server.overworld()).payload();
        // There are 1200 ticks in a minute at 20 ticks per second, so this is a 5-minute red sky.
        assertEquals(5 * 1200, s.redSkyEnd() - s.redSkyStart());
        // Winter ends 10 minutes after the red sky starts, so both windows share one start.
        assertEquals(10 * 1200, s.winterEnd() - s.redSkyStart());
        assertEquals(1, s.lingering().size());
        Payloads.Lingering storm = s.lingering().get(0);
        assertEquals(0, storm.kind());
        // Expects a storm radius of 64, within 0.01.
        assertEquals(40 * 1.6f, storm.radius(), 0.01f);
        assertEquals(CelestialBody.byId("jupiter").surfaceColor, storm.color());
        // The client values are positive once the payload arrives.
        assertTrue(SkyEffects.red(0) > 0 && SkyEffects.winter(0) > 0);
        // Another dimension has its own (clear) sky; coming back brings the red one again.
        g.exec("/execute in minecraft:the_nether run tp @s 0 64 0");
        g.exec("tick 2");
        // The nether has no sky state of its own, so both values read 0 there.
        assertTrue(SkyEffects.red(0) == 0 && SkyEffects.winter(0) == 0);
        g.exec("/execute in minecraft:overworld run tp @s 0 64 0");
        g.exec("tick 2");
        assertTrue(SkyEffects.red(0) > 0);
        g.exec("/execute in minecraft:the_nether run tp @s 0 64 0");
        g.exec("tick 2");
        g.exec("quit");
        // The player left from the nether, so the client's last sky was clear before the restart.
        assertEquals(0f, SkyEffects.red(0));
        // Saved with the level, and sent again on login after a restart.
        g = boot(dir, NO_HARM);
        g.exec("tick 1");
        assertTrue(SkyEffects.red(0) > 0 && SkyEffects.winter(0) > 0);
        // Record equality shows that every field, including the lingering list, survives the save.
        assertEquals(s, SkyStateData.get(g.server.overworld()).payload());
        g.exec("quit");
    }

    @Test
    void skyRulesFollowClassAndBody(@TempDir Path dir) throws IOException {
        // A configured length of 1 minute makes the red window 1200 ticks.
        Main g = boot(dir, NO_HARM + "[sky]\nredSkyMinutes = 1\n");
        SkyStateData sky = SkyStateData.get(g.server.overworld());
        // Class I leaves the sky alone.
        g.exec("/cataclysm strike ceres 0 63 40 0.05");
        g.exec("tick 95");
        // An all-zero state with an empty list means the sky state was never set.
        assertEquals(new Payloads.SkyState(0, 0, 0, List.of()), sky.payload());
        // Class II starts a red window of the configured length and no lingering effect.
        g.exec("/cataclysm strike moon 0 63 40 0.05");
        g.exec("tick 95");
        Payloads.SkyState first = sky.payload();
        assertEquals(1200, first.redSkyEnd() - first.redSkyStart());
        assertTrue(first.lingering().isEmpty());
        // A star inside the window extends it, keeps its start, and leaves a hot zone.
        g.exec("tick 50");
        g.exec("/cataclysm strike sun 0 63 -40 0.05");
        g.exec("tick 95");
        Payloads.SkyState second = sky.payload();
        assertEquals(first.redSkyStart(), second.redSkyStart());
        assertTrue(second.redSkyEnd() > first.redSkyEnd());
        assertEquals(1, second.lingering().size());
        assertEquals(1, second.lingering().get(0).kind());
        assertEquals(0xFF8030, second.lingering().get(0).color());
        // Expects 1500 * 0.05 * 1.1 = 82.5, within 0.01.
        assertEquals(1500 * 0.05f * 1.1f, second.lingering().get(0).radius(), 0.01f);
        g.exec("quit");
    }

    @Test
    void datapackMaterialShowsInTheCrater(@TempDir Path dir) throws IOException {
        // Grass and the dirt tag melt into white wool at a melting point of 100.
        Main g = boot(dir, FAST, "soil.json",
                "{\"blocks\": [\"minecraft:grass_block\", \"#minecraft:dirt\"], \"melts_into\": \"minecraft:white_wool\", \"melting_point\": 100}");
        g.exec("/cataclysm strike ceres 0 63 40 0.05");
        g.exec("tick 140");
        // Counts blocks in a box 14 blocks around the crater centre at 0 63 40. The trailing space
        // in each searched id stops a match on a longer id that starts with the same text.
        g.exec("count -14 56 26 14 68 54");
        String log = g.log.toString();
        // Soil melts into the datapack's result; stone, in no file, still melts as derived.
        assertTrue(log.contains("minecraft:white_wool ") && log.contains("minecraft:magma_block "), log);
        g.exec("quit");
    }

    @Test
    void materialFilesAndDerivedRules(@TempDir Path dir) throws IOException {
        // Files a and b both list sand, with priorities 1 and 5. Gravel appears only in file c,
        // whose colour cannot be read.
        Main g = boot(dir, FAST,
                "a.json", "{\"blocks\": [\"minecraft:sand\", \"#minecraft:dirt\", \"minecraft:no_such\"], \"priority\": 1, \"fracture_style\": \"Melt\","
                        + " \"melts_into\": [\"minecraft:glass\", \"minecraft:no_such\", \"minecraft:obsidian\"], \"debris_color\": \"#102030\", \"blast_resistance\": 30}",
                "b.json", "{\"blocks\": [\"minecraft:sand\"], \"priority\": 5, \"fracture_style\": \"weird\", \"hardness\": 9}",
                "c.json", "{\"blocks\": [\"minecraft:gravel\"], \"debris_color\": \"#zz\"}");
        MaterialRegistry reg = MaterialRegistry.get();
        // The higher priority wins; an unknown style falls back to crumble.
        MaterialProperties sand = reg.get(Blocks.SAND.defaultBlockState());
        // File b wins outright: its hardness, its unknown style read as crumble, and no melt list,
        // because a's melts_into is not merged in.
        assertEquals(9f, sand.hardness());
        assertEquals(FractureStyle.CRUMBLE, sand.style());
        assertTrue(sand.meltsInto().isEmpty());
        // A tag entry; unknown melt ids dropped; colour made opaque; resistance 30 never breaks at or below 1.
        MaterialProperties dirt = reg.get(Blocks.DIRT.defaultBlockState());
        // The style name matches regardless of case, since "Melt" reads as MELT.
        assertEquals(FractureStyle.MELT, dirt.style());
        assertEquals(List.of(Blocks.GLASS.defaultBlockState(), Blocks.OBSIDIAN.defaultBlockState()), dirt.meltsInto());
        // An RGB colour gains a full alpha byte: #102030 becomes 0xFF102030.
        assertEquals(0xFF102030, dirt.debrisColor());
        assertFalse(dirt.breaksAt(1.0));
        // The threshold is strict: 1.0 does not break, 1.01 does.
        assertTrue(dirt.breaksAt(1.01));
        // With two melt results, a roll near 1 picks the last and a roll of 0 the first.
        assertSame(Blocks.OBSIDIAN.defaultBlockState(), dirt.pickMelt(0.999));
        assertSame(Blocks.GLASS.defaultBlockState(), dirt.pickMelt(0));
        // A bad file is skipped whole: gravel is derived.
        assertEquals(FractureStyle.DUST, reg.get(Blocks.GRAVEL.defaultBlockState()).style());
        // Derived: by sound type, lava ignition, destroy time.
        assertEquals(FractureStyle.SHATTER, reg.get(Blocks.GLASS.defaultBlockState()).style());
        // Planks are derived to splinter, and an iron block both sparks and melts.
        assertEquals(FractureStyle.SPLINTER, reg.get(Blocks.OAK_PLANKS.defaultBlockState()).style());
        assertTrue(reg.get(Blocks.IRON_BLOCK.defaultBlockState()).sparks());
        assertEquals(FractureStyle.MELT, reg.get(Blocks.IRON_BLOCK.defaultBlockState()).style());
        MaterialProperties wool = reg.get(Blocks.WHITE_WOOL.defaultBlockState());
        // Wool flakes, burns, and melts at 250.
        assertTrue(wool.style() == FractureStyle.FLAKE && wool.flammable() && wool.meltingPoint() == 250f);
        MaterialProperties stone = reg.get(Blocks.STONE.defaultBlockState());
        assertEquals(FractureStyle.CRUMBLE, stone.style());
        // Stone gets a grey debris colour and four melt results, one of them molten rock.
        assertEquals(0xFF707070, stone.debrisColor());
        assertTrue(stone.meltsInto().contains(ModBlocks.MOLTEN_ROCK.get().defaultBlockState()) && stone.meltsInto().size() == 4);
        // Stone's threshold is 0.5, and it too is strict.
        assertTrue(stone.breaksAt(0.51) && !stone.breaksAt(0.5));
        MaterialProperties bedrock = reg.get(Blocks.BEDROCK.defaultBlockState());
        // Bedrock is unbreakable with hardness 0, and even a value of 100 does not break it.
        assertTrue(bedrock.unbreakable() && bedrock.hardness() == 0f && !bedrock.breaksAt(100));
        // Air maps to the shared AIR entry, which has nothing to melt into.
        assertSame(MaterialProperties.AIR, reg.get(Blocks.AIR.defaultBlockState()));
        assertNull(MaterialProperties.AIR.pickMelt(0.5));
        g.exec("quit");
    }
}
