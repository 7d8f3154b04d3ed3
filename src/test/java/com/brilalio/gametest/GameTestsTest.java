/*
 * Runs the launcher in game-test mode twice on a temporary game directory and checks each run's
 * exit code and log. The default run must return 0, log each of the seven named tests as passed
 * and end with a seven-of-seven summary. The second run uses a separate directory whose config
 * turns undo off, so it must return 1 and log the undo test's assertion failure with its exact
 * message.
 */
package com.brilalio.gametest;

import net.minecraft.client.main.Main;
import net.minecraft.gametest.framework.GameTestAssertException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J27: the launcher's game-test run (the path `--gametest` takes in Main.main) passes every CataclysmGameTests test. */
class GameTestsTest {

    @Test
    void launcherRunsEveryGameTest(@TempDir Path dir) throws Exception {
        Main game = new Main("--gametest", "--gameDir", dir.toString());
        // The whole log is the assertion message, so a failure shows everything the run printed.
        assertEquals(0, game.runGameTests(), game.log.toString());
        String log = game.log.toString();
        // Each test is logged by its lower-case name after the lower-case class prefix and must be
        // reported as passed on its own.
        for (String t : List.of("carvescrater", "starleaveslava", "cinematiconlyeventdoesnotdestroy", "undorestoresterrain",
                "meteorleavesmeteorite", "oceancraterfloodstosealevel", "cratershapeisnoisyanddeterministic"))
            assertTrue(log.contains("cataclysmgametests." + t + ": passed"), t + "\n" + log);
        assertTrue(log.contains("7 of 7 game tests passed"), log);

        // undoMaxChunks = 0 turns undo off: undoRestoresTerrain fails, and the run counts it (--gametest exits 1)
        Path other = dir.resolve("undo-off");
        Files.createDirectories(other.resolve("config"));
        // The config file exists before the second Main is built on this directory, so that boot
        // can read the setting.
        Files.writeString(other.resolve("config/brilalio-common.toml"), "[undo]\nundoMaxChunks = 0\n");
        game = new Main("--gametest", "--gameDir", other.toString());
        assertEquals(1, game.runGameTests(), game.log.toString());
        assertTrue(game.log.toString().contains("cataclysmgametests.undorestoresterrain: FAILED: " + GameTestAssertException.class.getName()
                + ": undo enabled by default"), game.log.toString());
    }
}
