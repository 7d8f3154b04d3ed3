package com.brilalio.client;

import com.brilalio.client.cutscene.CinematicCamera;
import com.brilalio.client.cutscene.CutsceneDirector;
import com.brilalio.client.render.fx.ImpactEffectManager;
import com.brilalio.client.render.fx.IncomingStrikes;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** J24: /celestialpreview plays targeting, cutscene, incoming strike and impact on the client alone. */
class PreviewTest {

    @Test
    void previewPlaysOnTheClientOnly(@TempDir Path dir) {
        Main game = new Main("--quickPlaySingleplayer", "world", "--gameDir", dir.toString());
        game.exec("look 0 30");
        game.exec("/celestialpreview moon 0.5");
        game.exec("tick 1");
        assertTrue(game.log.toString().contains("[action bar] Previewing Moon") && game.log.toString().contains("[screen] opened CutsceneScreen"));
        assertTrue(CinematicCamera.active);
        var c = CutsceneDirector.current();
        // The pitch of 30 set above puts the aimed point on block 0 64 3.
        assertEquals(new BlockPos(0, 64, 3), BlockPos.containing(IncomingStrikes.get(c.strikeId).target()), "aimed where the player looks");
        // 268 ticks cover the strike's held-back delay.
        game.exec("tick 268");
        assertTrue(ImpactEffectManager.any() && c.impactClock >= 0, "the held-back impact lands after the delay");
        assertTrue(game.log.toString().contains("[sound] brilalio:impact_boom"));
        // Everything logged before this mark is the preview itself, and it must hold no traffic to
        // or from the server.
        int ended = game.log.length();
        c.clock = c.impactClock + 5; // past the wall-clock hold and return flight
        game.exec("tick 2");
        assertFalse(CutsceneDirector.active() || CinematicCamera.active);
        String during = game.log.substring(0, ended);
        for (String s : new String[]{"[to server]", "[payload] brilalio:targeting", "[payload] brilalio:incoming", "[payload] brilalio:impact"})
            assertFalse(during.contains(s), s);
        // Only the cutscene's end acks its (unknown) strike id; the server and the world are untouched.
        assertTrue(game.log.substring(ended).contains("[to server] brilalio:skip_cutscene"));
        // The block under the aimed point must still be grass after the impact.
        game.exec("block 0 63 3");
        game.exec("/cataclysm status");
        String after = game.log.substring(ended);
        assertTrue(after.contains("grass_block") && after.contains("Strikes: 0, active events: 0"), after);
        game.quit();
    }

    @Test
    void argumentsUnknownBodiesAndMissedRays(@TempDir Path dir) {
        Main game = new Main("--quickPlaySingleplayer", "world", "--gameDir", dir.toString());
        // A yield of 2 is refused by the argument's 1.0 maximum, and the command with no arguments
        // previews nothing either.
        game.exec("/celestialpreview moon 2");
        game.exec("/celestialpreview");
        assertTrue(game.log.toString().contains("Float must not be more than 1.0, found 2.0"), game.log.toString());
        assertFalse(game.log.toString().contains("Previewing"));
        // An unknown id plays the Moon; a ray into the sky aims at its far end, in midair.
        game.exec("look 0 -90");
        game.exec("/celestialpreview nowhere");
        game.exec("tick 1");
        assertTrue(game.log.toString().contains("[action bar] Previewing Moon"));
        var strike = IncomingStrikes.get(CutsceneDirector.current().strikeId);
        assertEquals("moon", strike.body().id());
        // Straight up hits no block, so the target is the ray's far end, above y 100.
        assertTrue(strike.target().y > 100, strike.target().toString());
        game.exec("key esc"); // skip, so nothing is left running or in flight for another test in this JVM
        game.exec("tick 1");
        assertFalse(CutsceneDirector.active());
    }
}
