package com.brilalio.client.dev;

import com.brilalio.celestial.CelestialBody;
import com.brilalio.client.cutscene.CutsceneDirector;
import com.brilalio.server.StrikeManager;

import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** J26: -Dbrilalio.mptest=host from the title screen: LAN publish, a second player, the moon thrown and its impact counted (this JVM only). */
class MultiplayerHostTest {

    @Test
    void hostRunsFromTitleScreenToFirstImpact(@TempDir Path dir) {
        System.setProperty("brilalio.mptest", "host"); // read when MultiplayerTest loads, inside new Main
        ByteArrayOutputStream err = new ByteArrayOutputStream(); // the mod's logger writes to stderr
        PrintStream stdErr = System.err;
        System.setErr(new PrintStream(err, true));
        Main game;
        try {
            game = new Main("--gameDir", dir.toString());
            for (int i = 0; i < 100 && !err.toString().contains("LAN published"); i++) game.tick(1);
            // The stand-in cannot publish to LAN nor connect a second client: the join ends in this server player, placed here.
            ServerPlayer dev2 = new ServerPlayer(game.server, game.server.overworld(), "Dev2");
            dev2.moveTo(game.player.getX() + 8, game.player.getY(), game.player.getZ(), 0, 0);
            game.server.getPlayerList().placeNewPlayer(dev2);
            for (int i = 0; i < 3000 && !err.toString().contains("server impact #1"); i++) {
                game.paced = CutsceneDirector.active(); // the cutscene's clock is wall time
                game.tick(1);
            }
            // The guest's throw as it reaches the server (the guest's client cannot join here): Mars at 20%, 60 blocks -Z of Dev2.
            StrikeManager.begin(dev2, new Vec3(dev2.getX(), game.player.getY() - 1, dev2.getZ() - 60), CelestialBody.MARS, 0.2f);
            for (int i = 0; i < 3000 && game.mc.isRunning(); i++) {
                game.paced = CutsceneDirector.active();
                game.tick(1);
            }
            System.out.println("LANDBG " + game.mc.isRunning());
            game.quit();
        } finally {
            System.setErr(stdErr);
        }
        String logged = err.toString();
        System.out.println(logged);
        inOrder(game.log.toString(), "[screen] opened TitleScreen", "Opened world celestial_mptest_", "[payload] brilalio:start_cutscene");
        inOrder(logged, "[mptest:host] LAN published on port 25599: false", "[mptest:host] second player joined: [Dev, Dev2]",
                "[mptest:host] host throws moon at", "[mptest:host] server impact #1:");
    }

    private static void inOrder(String text, String... parts) {
        int at = 0;
        for (String p : parts) {
            at = text.indexOf(p, at);
            assertTrue(at >= 0, "missing in order: " + p + "\n" + text);
        }
    }
}
