package com.brilalio.client.dev;

import com.brilalio.celestial.CelestialBody;
import com.brilalio.client.cutscene.CutsceneDirector;
import com.brilalio.server.StrikeManager;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J26: -Dbrilalio.mptest=host from the title screen to mc.stop(): LAN publish, a second player, both strikes counted, undo (this JVM only). */
class MultiplayerHostTest {

    @Test
    void hostRunsFromTitleScreenToDone(@TempDir Path dir) throws Exception {
        // no meteors: one from the host's moon could land on the guest's strike point before Mars does
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/brilalio-common.toml"), "[debris]\nrealMeteors = 0\n");
        System.setProperty("brilalio.mptest", "host"); // read when MultiplayerTest loads, inside new Main
        ByteArrayOutputStream err = new ByteArrayOutputStream(); // the mod's logger writes to stderr
        PrintStream stdErr = System.err;
        System.setErr(new PrintStream(err, true));
        Main game;
        ServerPlayer dev2;
        boolean stopped;
        try {
            game = new Main("--gameDir", dir.toString());
            // Waits up to 100 ticks for the host script to log its LAN publish attempt, which logs
            // false here.
            for (int i = 0; i < 100 && !err.toString().contains("LAN published"); i++) game.tick(1);
            // The stand-in cannot publish to LAN nor connect the guest's client: a LAN join ends in this server player.
            dev2 = new ServerPlayer(game.server, game.server.overworld(), "Dev2");
            // At 8.5 64 0.5, logged as [8, 64, 0]; the moon's shockwave must push it below x 8.
            dev2.moveTo(8.5, 64, 0.5, 0, 0);
            // Adds the second player, so the script sees [Dev, Dev2].
            game.server.getPlayerList().placeNewPlayer(dev2);
            // Paced while the host's cutscene runs (its clock is wall time, the script's is ticks), unpaced otherwise.
            for (int i = 0; i < 1000 && !err.toString().contains("server impact #1"); i++) {
                game.paced = CutsceneDirector.active();
                game.tick(1);
            }
            // The guest's Mars throw as it reaches the server (its client-side select/warning/use cannot run here).
            StrikeManager.begin(dev2, new Vec3(0.5, 64, -99.5), CelestialBody.MARS, 0.05f);
            // Runs until the script stops the client, at most 2000 ticks.
            for (int i = 0; i < 2000 && game.mc.isRunning(); i++) {
                game.paced = CutsceneDirector.active();
                game.tick(1);
            }
            stopped = !game.mc.isRunning();
            game.quit();
        } finally {
            // Restored even if the run throws.
            System.setErr(stdErr);
        }
        String logged = err.toString();
        assertTrue(stopped, logged);
        AutoCaptureTest.inOrder(game.log.toString(), "[screen] opened TitleScreen", "Opened world celestial_mptest_", "[payload] brilalio:start_cutscene",
                "[payload] brilalio:impact", "[screen] closed CutsceneScreen", "Undo done: mars @ 0 64 -99");
        AutoCaptureTest.inOrder(logged, "[mptest:host] LAN published on port 25599: false", "[mptest:host] second player joined: [Dev, Dev2]",
                "[mptest:host] host throws moon at 128 64 0 (guest at [8, 64, 0])", "[mptest:host] server impact #1: DestructionEvent",
                "[mptest:host] guest 5 s after impact #1: health=", "[mptest:host] server impact #2: DestructionEvent", "MARTIAN",
                "[mptest:host] host ran /cataclysm undo -> ", "[mptest:host] done (players online: 2)");
        // the moon's shockwave threw the guest back (-X) and hurt it; the undo restored the guest's crater, not the host's
        assertTrue(dev2.getX() < 8 && dev2.getHealth() < 20 && dev2.isAlive(), dev2.position() + " " + dev2.getHealth());
        // After the undo, the guest's crater block is back, while the host's crater at 128 63 0 is
        // still air.
        assertFalse(game.server.overworld().getBlockState(new BlockPos(0, 63, -99)).isAir());
        assertTrue(game.server.overworld().getBlockState(new BlockPos(128, 63, 0)).isAir());
    }
}
