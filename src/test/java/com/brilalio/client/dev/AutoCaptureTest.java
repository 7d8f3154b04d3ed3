package com.brilalio.client.dev;

import com.brilalio.client.cutscene.CutsceneDirector;
import com.brilalio.item.CelestialGauntletItem;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J25: -Dbrilalio.autocapture with no quickPlay world runs from the title screen to mc.stop() (this JVM only). */
class AutoCaptureTest {

    @Test
    void autoCaptureRunsFromTitleScreenToStop(@TempDir Path dir) throws Exception {
        System.setProperty("brilalio.autocapture", "moon:0.1"); // read when AutoCapture loads, inside new Main
        ByteArrayOutputStream err = new ByteArrayOutputStream(); // the mod's logger writes to stderr
        PrintStream stdErr = System.err;
        // Autoflush, so every line the mod logs lands in err.
        System.setErr(new PrintStream(err, true));
        Main game;
        boolean stopped;
        try {
            game = new Main("--gameDir", dir.toString());
            // Main.main's loop once stdin is done; paced (as main) while the cutscene runs: its clock is wall time,
            // the strike's delay is in ticks
            for (int i = 0; i < 3000 && game.mc.isRunning(); i++) {
                game.paced = CutsceneDirector.active();
                game.tick(1);
            }
            stopped = !game.mc.isRunning();
            game.quit();
        } finally {
            // Restored even if the run throws, so later tests in this JVM print to the real
            // stderr.
            System.setErr(stdErr);
        }
        String log = game.log.toString(), logged = err.toString();
        assertTrue(stopped, logged);
        inOrder(log, "[screen] opened TitleScreen", "Opened world celestial_autocapture_", "[screen] opened CelestialSelectorScreen",
                "[screen] closed CelestialSelectorScreen", "[screen] opened InventoryScreen", "[screen] closed InventoryScreen",
                "[payload] brilalio:start_cutscene", "[payload] brilalio:impact", "[screen] closed CutsceneScreen", "Saved and stopped");
        inOrder(logged, "[autocapture] autocapture_gui_selector", "[autocapture] autocapture_gui_aim", "[autocapture] autocapture_gui_inventory",
                "[autocapture] threw moon at yield 0.1", "[autocapture] autocapture_00_t01.", "[autocapture] autocapture_15_t",
                "[autocapture] autocapture_after_1", "[autocapture] autocapture_after_crater", "[autocapture] done");
        // split gives one more piece than there are matches, so this needs at least 20 mspt lines.
        assertTrue(logged.split("\\[autocapture] mspt=").length > 20, logged);
        // the world has AutoCapture's settings (creative), the setup commands gave the gauntlet; the moon fell 110 blocks along +Z
        assertTrue(game.player.isCreative() && game.player.getInventory().getItem(0).getItem() instanceof CelestialGauntletItem);
        try (var saves = Files.list(dir.resolve("saves"))) {
            // Exactly one world was saved under the autocapture name.
            assertEquals(1, saves.filter(p -> p.getFileName().toString().startsWith("celestial_autocapture_")).count());
        }
        // The crater centre, 110 blocks along +Z, is air.
        assertTrue(game.server.overworld().getBlockState(new BlockPos(0, 63, 110)).isAir());
    }

    /** Fails unless {@code text} holds every part, in this order (MultiplayerHostTest uses it too). */
    static void inOrder(String text, String... parts) {
        // Each search starts where the previous part was found, not past it, so two equal parts in
        // a row both match one occurrence.
        int at = 0;
        for (String p : parts) {
            at = text.indexOf(p, at);
            assertTrue(at >= 0, "missing in order: " + p + "\n" + text);
        }
    }
}
