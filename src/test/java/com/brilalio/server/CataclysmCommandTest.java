/*
 * Drives the /cataclysm command end to end through the launcher. Each test boots a world in a
 * temporary directory with a small config, then feeds it chat, console and input lines and
 * advances ticks. It then checks the shared text log and block states read from the server's
 * overworld. Because the log keeps growing, most checks note its length as a mark before a command
 * and read only the text after it.
 */
package com.brilalio.server;

import com.brilalio.Launch;
import com.brilalio.client.render.fx.SkyEffects;
import com.brilalio.destruction.core.PendingDamageData;
import com.brilalio.destruction.effects.SkyStateData;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.Tag;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J2-J8: the /cataclysm command typed through the launcher. */
class CataclysmCommandTest {

    /** Small blasts (ceres: crater 4, shockwave 8); the meteor count is appended. */
    private static final String SMALL = "[scale]\ncraterMultiplier = 0.05\nshockwaveMultiplier = 0.01\n[debris]\nrubbleChance = 0.0\nrealMeteors = ";

    /**
     * Hands the toml to Launch.world as brilalio-common.toml, then runs each line through exec in
     * order, so a test starts from a world that already holds their effects.
     */
    private static Main boot(Path dir, String toml, String... lines) throws IOException {
        Main game = Launch.world(dir, "brilalio-common.toml", toml);
        for (String l : lines) game.exec(l);
        return game;
    }

    @Test
    void strikeByCommandCarvesACrater(@TempDir Path dir) throws Exception {
        // The first two lines fail on purpose: an unknown body from the player, and a console
        // strike with no coordinates. Then the sun strikes at 10% yield and ceres at full yield
        // where the player looks.
        Main game = boot(dir, SMALL + "3\n", "/cataclysm strike xyz 0 63 40", "server /cataclysm strike moon",
                "/cataclysm strike sun 0 63 40 0.1", "look 0 5", "/cataclysm strike ceres", "tick 2");
        String log = game.log.toString();
        assertTrue(log.contains("[chat] ! Unknown celestial body") && log.contains("[Server] ! No target: give coordinates"), log);
        // Without a position the strike lands where the player looks: 18.5 blocks ahead on the grass.
        assertTrue(log.contains("[chat] Launching Sun at 10% yield toward 0, 63, 40")
                && log.contains("[chat] Launching Ceres at 100% yield toward 0, 64, 19"), log);
        // Two ticks after the strikes only the targeting payload has gone out; the incoming-strike
        // payload follows within the next 20 ticks.
        assertTrue(log.contains("[payload] brilalio:targeting") && !log.contains("incoming_strike"), log);
        game.exec("tick 20");
        assertTrue(game.log.toString().contains("[payload] brilalio:incoming_strike"), game.log.toString());
        game.exec("tick 95");
        // Ceres: air at the centre down to a dressed floor; the sun: a star-core pillar in a lava-filled bowl.
        var level = game.server.overworld();
        // Ceres's target column is x 0, z 19, where y 63 is grass in the untouched world, so air
        // at 63 and 62 shows the crater.
        assertTrue(level.getBlockState(new BlockPos(0, 63, 19)).isAir() && level.getBlockState(new BlockPos(0, 62, 19)).isAir());
        int floor = 62;
        while (level.getBlockState(new BlockPos(0, floor, 19)).isAir()) floor--;
        String dressing = level.getBlockState(new BlockPos(0, floor, 19)).toString();
        // matches needs the whole string, so this fails only if the floor is exactly plain stone,
        // dirt or grass.
        assertFalse(dressing.matches("minecraft:(stone|dirt|grass_block)"), dressing);
        int mark = game.log.length();
        // The box reaches 9 blocks either side of the sun's target 0 63 40 in x and z, from y 50
        // to 70; the substring from the mark keeps only this count's output.
        game.exec("count -9 50 31 9 70 49");
        String sun = game.log.substring(mark);
        assertTrue(sun.contains("minecraft:lava") && sun.contains("brilalio:star_core"), sun);
        // The meteors of both strikes fall around them and leave meteorite in their small craters.
        game.exec("tick 220");
        mark = game.log.length();
        game.exec("count -30 55 -12 30 72 72");
        assertTrue(game.log.substring(mark).contains("brilalio:meteorite"), game.log.substring(mark));
        game.quit();
    }

    @Test
    void bodiesListsAll29WithClassAndScaledRadii(@TempDir Path dir) throws Exception {
        Main game = boot(dir, SMALL + "0\n");
        int mark = game.log.length();
        game.exec("/cataclysm bodies");
        String[] lines = game.log.substring(mark).split("\n");
        assertEquals(29, lines.length);
        // The crater column is scaled by craterMultiplier 0.05, the shockwave column by 0.01 (floor 8).
        assertEquals("[chat] moon             II    crater     7  shockwave      8", lines[3]);
        assertEquals("[chat] black_hole       X     crater   100  shockwave    120", lines[28]);
        // Every line must fit the table pattern: a lower-case name, a class in Roman numerals,
        // then the two radii. The two spaces before shockwave are literal.
        for (String l : lines) assertTrue(l.matches("\\[chat] [a-z0-9_]+ +[IVX]+ +crater +\\d+  shockwave +\\d+"), l);
        game.quit();
    }

    @Test
    void statusCountsStrikesEventsJobsAndRestoring(@TempDir Path dir) throws Exception {
        Main game = boot(dir, SMALL + "0\n[performance]\nshockwaveSpeed = 1\n");
        int mark = game.log.length();
        // Counts the box around the target 0 63 40 before any strike, as the baseline compared at
        // the end.
        game.exec("count -12 50 28 12 70 52");
        String before = game.log.substring(mark);
        for (String l : new String[]{"/cataclysm strike ceres 0 63 40 0.05", "/cataclysm status", "tick 111", "/cataclysm status"}) game.exec(l);
        String log = game.log.toString();
        assertTrue(log.contains("[chat] Strikes: 1, active events: 0, queued jobs: 0, pending events: 0, restoring: no"), log);
        // 111 ticks later the strike is one active event with at least one queued job, since the
        // pattern's leading [1-9] rejects 0. The (?s) flag lets .* cross the log's newlines.
        assertTrue(log.matches("(?s).*\\[chat] Strikes: 0, active events: 1, queued jobs: [1-9]\\d*, pending events: 1, restoring: no.*"), log);
        game.exec("/cataclysm undo");
        game.exec("/cataclysm status");
        assertTrue(game.log.toString().contains("[chat] Strikes: 0, active events: 0, queued jobs: 0, pending events: 0, restoring: yes"), game.log.toString());
        game.exec("tick 20");
        game.exec("/cataclysm status");
        assertTrue(game.log.toString().endsWith("[chat] Strikes: 0, active events: 0, queued jobs: 0, pending events: 0, restoring: no\n"), game.log.toString());
        // The undo during the blast stopped its remaining jobs: the ground stays as it was before the strike.
        game.exec("tick 40");
        mark = game.log.length();
        game.exec("count -12 50 28 12 70 52");
        assertEquals(before, game.log.substring(mark));
        game.quit();
    }

    @Test
    void cancelDropsStrikesAndEventsAndUnlocksTheShooter(@TempDir Path dir) throws Exception {
        // warnBeforeFirstBlast = false lets the first use fire at once. The player shoots while
        // sneaking, then the console launches ceres and, 50 ticks later, the moon.
        Main game = boot(dir, "[usage]\nwarnBeforeFirstBlast = false\n" + SMALL + "0\n[performance]\nshockwaveSpeed = 1\n",
                "/give @s brilalio:celestial_gauntlet", "look 0 5", "sneak on", "tick 1", "use", "server /cataclysm strike ceres 0 63 60 0.05",
                "tick 50", "server /cataclysm strike moon 0 63 -40 0.05", "tick 61");
        // The sneaking gauntlet shot has started a cutscene, and CutsceneLock holds the player
        // while it runs.
        assertTrue(game.log.toString().contains("[payload] brilalio:start_cutscene") && CutsceneLock.isLocked(game.player), game.log.toString());
        game.exec("/cataclysm cancel");
        game.exec("tick 2");
        String log = game.log.toString();
        // Of the three strikes one had already become an event, hence 2 strikes and 1 event.
        // Cancel also ends the cutscene, closes its screen and releases the lock.
        assertTrue(log.contains("[chat] Cancelled 2 strikes and 1 events") && log.contains("[payload] brilalio:end_cutscene")
                && log.contains("[screen] closed CutsceneScreen"), log);
        assertFalse(CutsceneLock.isLocked(game.player));
        // Nothing lands any more: the aimed spot and the console's target keep their grass.
        game.exec("tick 300");
        game.exec("/cataclysm status");
        assertTrue(game.log.toString().endsWith("[chat] Strikes: 0, active events: 0, queued jobs: 0, pending events: 0, restoring: no\n"), game.log.toString());
        assertEquals("minecraft:grass_block", game.server.overworld().getBlockState(new BlockPos(0, 63, 19)).toString());
        assertEquals("minecraft:grass_block", game.server.overworld().getBlockState(new BlockPos(0, 63, -40)).toString());
        game.quit();
    }

    @Test
    void undoRestoresTerrainAndChestFromTheSnapshotsOnDisk(@TempDir Path dir) throws Exception {
        // A chest with 3 diamonds stands one block above the grass next to the target, so undo
        // must bring back block entity data as well as blocks.
        Main game = boot(dir, SMALL + "0\n", "/setblock 1 64 40 minecraft:chest{Items:[{Slot:0b,id:\"minecraft:diamond\",count:3}]}");
        int mark = game.log.length();
        game.exec("count -9 50 31 9 70 49");
        String before = game.log.substring(mark);
        for (String l : new String[]{"/cataclysm strike ceres 0 63 40 0.05", "tick 130", "/cataclysm history"}) game.exec(l);
        assertTrue(game.server.overworld().getBlockState(new BlockPos(1, 64, 40)).isAir() && game.server.overworld().getBlockEntity(new BlockPos(1, 64, 40)) == null);
        assertTrue(game.log.toString().matches("(?s).*\\[chat] #1  ceres @ 0 63 40  \\(minecraft:overworld, \\d+ chunks\\)\n.*"), game.log.toString());
        // Snapshots are kept per undo group, here group 1. 0_2.nbt is named like the chunk holding
        // the target: 0 >> 4 = 0 and 40 >> 4 = 2.
        Path snaps = dir.resolve("saves/world/brilalio_undo/1");
        assertTrue(Files.exists(snaps.resolve("0_2.nbt")), snaps.toString());
        game.quit();
        // A new start on the same world: the history and the snapshots come from disk.
        game = new Main("--quickPlaySingleplayer", "world", "--gameDir", dir.toString());
        for (String l : new String[]{"/cataclysm undo", "tick 5"}) game.exec(l);
        String log = game.log.toString();
        assertTrue(log.matches("(?s).*\\[chat] Undoing ceres @ 0 63 40: \\d+ chunks queued.*") && log.contains("[chat] Undo done: ceres @ 0 63 40"), log);
        mark = game.log.length();
        game.exec("count -9 50 31 9 70 49");
        assertEquals(before, game.log.substring(mark));
        var items = game.server.overworld().getBlockEntity(new BlockPos(1, 64, 40)).getPersistentData().getList("Items", Tag.TAG_COMPOUND);
        assertEquals("minecraft:diamond", items.getCompound(0).getString("id"));
        assertEquals(3, items.getCompound(0).getInt("count"));
        game.exec("/cataclysm undo");
        assertTrue(game.log.toString().endsWith("[chat] ! Nothing to undo\n"), game.log.toString());
        game.quit();
    }

    @Test
    void clearSkyEndsRedSkyWinterAndLingeringEffects(@TempDir Path dir) throws Exception {
        // A sun strike at 5% yield, after 120 ticks, leaves red sky, winter and lingering effects
        // in the overworld's saved sky state.
        Main game = boot(dir, SMALL + "0\n", "/cataclysm strike sun 0 63 40 0.05", "tick 120");
        var sky = SkyStateData.get(game.server.overworld()).payload();
        assertTrue(sky.redSkyEnd() > 0 && sky.winterEnd() > 0 && !sky.lingering().isEmpty(), sky.toString());
        assertTrue(SkyEffects.red(0) > 0 && SkyEffects.winter(0) > 0);
        game.exec("/cataclysm clearsky");
        // The mark is taken after the command, so the sky_state payload must be sent during the
        // following tick.
        int mark = game.log.length();
        game.exec("tick 1");
        assertTrue(game.log.toString().contains("[chat] The sky is clear again") && game.log.substring(mark).contains("[payload] brilalio:sky_state"), game.log.toString());
        sky = SkyStateData.get(game.server.overworld()).payload();
        assertTrue(sky.redSkyEnd() == 0 && sky.winterEnd() == 0 && sky.lingering().isEmpty(), sky.toString());
        assertTrue(SkyEffects.red(0) == 0 && SkyEffects.winter(0) == 0);
        game.quit();
    }

    @Test
    void resetWarningShowsTheFirstBlastWarningAgain(@TempDir Path dir) throws Exception {
        // With the default usage config, the first sneaking use opens the warning screen instead
        // of striking.
        Main game = boot(dir, SMALL + "0\n", "/give @s brilalio:celestial_gauntlet", "sneak on", "tick 1", "use", "tick 2");
        assertTrue(game.log.toString().contains("[screen] opened BlastWarningScreen"), game.log.toString());
        // The click lands 10 left of the screen's centre and 70 below it. The chat reply that
        // follows shows it accepted the warning.
        game.exec("click " + (game.mc.screen.width / 2 - 10) + " " + (game.mc.screen.height / 2 + 70));
        game.exec("tick 2");
        PendingDamageData pending = PendingDamageData.get(game.server.overworld());
        assertTrue(game.log.toString().contains("[chat] Warning accepted. Fire again to strike.") && pending.firstBlastWarned(), game.log.toString());
        game.exec("/cataclysm resetwarning");
        // This is the same PendingDamageData object fetched before the command, so the flag is
        // cleared on it in place.
        assertFalse(pending.firstBlastWarned());
        for (String l : new String[]{"use", "tick 2"}) game.exec(l);
        String log = game.log.toString();
        assertTrue(log.contains("[chat] The first-blast warning will show again"), log);
        // split with limit -1 keeps trailing empty pieces, so pieces minus one counts the
        // occurrences: the screen opened twice.
        assertEquals(2, log.split("opened BlastWarningScreen", -1).length - 1, log);
        assertFalse(log.contains("brilalio:targeting"), log);
        game.quit();
    }

    @Test
    void argumentErrorsEmptyHistoryAndOperatorsOnly(@TempDir Path dir) throws Exception {
        // Yield must lie between 0.05 and 1.0 and an undo id must be at least 1. With no strikes
        // yet, history, undo, undo 3 and cancel all report nothing.
        Main game = boot(dir, SMALL + "0\n", "/cataclysm strike moon 0 63 30 2", "/cataclysm strike moon 0 63 30 0.01", "/cataclysm undo 0",
                "/cataclysm history", "/cataclysm undo", "/cataclysm undo 3", "/cataclysm cancel", "server /cataclysm status");
        String log = game.log.toString();
        for (String s : new String[]{"[chat] ! Float must not be more than 1.0, found 2.0", "[chat] ! Float must not be less than 0.05, found 0.01",
                "[chat] ! Long must not be less than 1, found 0", "[chat] No cataclysm to undo", "[chat] Cancelled 0 strikes and 0 events",
                "[Server] Strikes: 0, active events: 0"}) assertTrue(log.contains(s), s + "\n" + log);
        // Exactly two of these, from undo and undo 3, because undo 0 fails at parsing before any
        // lookup.
        assertEquals(2, log.split("\\[chat] ! Nothing to undo", -1).length - 1, log);
        // At permission level 0 the command is rejected as unknown rather than as denied, and no
        // strike is queued.
        game.player.setPermissionLevel(0);
        game.exec("/cataclysm strike moon 0 63 30 0.05");
        assertTrue(game.log.toString().contains("[chat] ! Unknown or incomplete command"), game.log.toString());
        assertTrue(StrikeManager.active().isEmpty());
        game.quit();
    }

    @Test
    void undoKeepsTheNewestGroupsAndMarksCappedOnesPartial(@TempDir Path dir) throws Exception {
        // Each group may record only one chunk and only two groups are kept, so three strikes,
        // each given 115 ticks, exceed both limits.
        Main game = boot(dir, "[undo]\nundoMaxChunks = 1\nundoHistory = 2\n" + SMALL + "0\n", "/cataclysm strike ceres 40 63 40 0.05", "tick 115",
                "/cataclysm strike ceres -40 63 40 0.05", "tick 115", "/cataclysm strike ceres 40 63 -40 0.05", "tick 115", "/cataclysm history");
        String log = game.log.toString();
        // History lists the newest first. #1 dropped out when #3 arrived, and both kept groups are
        // marked partial.
        assertTrue(log.contains("[chat] #3  ceres @ 40 63 -39  (minecraft:overworld, 1 chunks, partial)\n[chat] #2  ceres @ -39 63 40  (minecraft:overworld, 1 chunks, partial)\n")
                && !log.contains("#1 "), log);
        // The oldest group's snapshots are deleted with it.
        Path first = dir.resolve("saves/world/brilalio_undo/1");
        // The files may not be gone at once, so this polls up to 100 times, 20 ms apart, about two
        // seconds.
        for (int i = 0; i < 100 && Files.exists(first); i++) Thread.sleep(20);
        assertFalse(Files.exists(first));
        // undo 1 finds nothing because that group was evicted; undo 2 runs and warns that the
        // group is partial.
        for (String l : new String[]{"/cataclysm undo 1", "/cataclysm undo 2", "tick 2"}) game.exec(l);
        log = game.log.toString();
        assertTrue(log.contains("[chat] ! Nothing to undo\n[chat] Undoing ceres @ -39 63 40: 1 chunks queued\n[chat] This cataclysm was too large")
                && log.contains("[chat] Undo done: ceres @ -39 63 40"), log);
        // Only the one chunk recorded comes back: the crater centre there, not the ring beyond it.
        var level = game.server.overworld();
        assertEquals("minecraft:grass_block", level.getBlockState(new BlockPos(-40, 63, 40)).toString());
        // 40 63 40 was hit by the evicted #1 and 40 63 -40 by #3, which is not undone yet, so both
        // stay air.
        assertTrue(level.getBlockState(new BlockPos(40, 63, 40)).isAir() && level.getBlockState(new BlockPos(40, 63, -40)).isAir());
        game.exec("/cataclysm undo");
        assertTrue(game.log.toString().contains("[chat] Undoing ceres @ 40 63 -39"), game.log.toString());
        game.quit();
    }
}
