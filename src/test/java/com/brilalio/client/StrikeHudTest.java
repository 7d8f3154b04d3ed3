package com.brilalio.client;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** J12: the strike HUD (aim preview while sneaking with the gauntlet, incoming banner and siren). */
class StrikeHudTest {

    /**
     * Runs the lines, then joins the frame's HUD text lines with newlines; a HUD with no text
     * gives an empty string.
     */
    private static String hud(Main game, String... lines) {
        for (String l : lines) game.exec(l);
        return String.join("\n", game.frame().text);
    }

    @Test
    void aimPreviewWarningsAndIncomingBanner(@TempDir Path dir) {
        Main game = new Main("--quickPlaySingleplayer", "world", "--gameDir", dir.toString());
        // Sneaking with the gauntlet shows the aim preview. A pitch of 5 puts the point 14 m away,
        // inside the Moon's 150 m crater.
        String hud = hud(game, "/give Dev brilalio:celestial_gauntlet", "sneak on", "look 0 5", "tick");
        assertTrue(hud.contains("⌖ Moon  ·  Class II  ·  Crater 150 m, 14 m away\nRight-click to fire\nYOU ARE INSIDE THE CRATER"), hud);
        // Ceres at 5% (selector: Ceres cell, slider to its left end): 7 m away is outside the crater, inside the shockwave.
        hud = hud(game, "sneak off", "use", "click 360 160", "click 520 506", "drag 400 506", "release 400 506", "key esc",
                "sneak on", "look 0 10", "tick 2");
        assertTrue(hud.contains("⌖ Ceres  ·  Class I  ·  Crater 3 m, 7 m away  ·  5%") && hud.endsWith("You are inside the shockwave"), hud);
        assertFalse(hud.contains("CRATER"), hud);

        // Issued by the server, not by the player, so the banner shows.
        hud = hud(game, "sneak off", "tick 20", "server /cataclysm strike ceres 5 64 5 0.05", "tick 22");
        assertTrue(hud.startsWith("INCOMING STRIKE\nCeres  ·  T-4.") && hud.contains("s  ·  7 m"), hud);
        // The siren must sound right after the incoming payload.
        assertTrue(game.log.toString().contains("[payload] brilalio:incoming_strike\n[sound] brilalio:impact_siren"), game.log.toString());
        game.quit();
    }

    @Test
    void bannerOnlyForOthersStrikesInReachAndAimOnlyWithTheGauntlet(@TempDir Path dir) {
        Main game = new Main("--quickPlaySingleplayer", "world", "--gameDir", dir.toString());
        assertEquals("", hud(game, "sneak on", "look 0 5", "tick"), "no gauntlet, no aim");
        game.exec("/give Dev brilalio:celestial_gauntlet");
        assertFalse(hud(game, "key g", "tick 2").contains("⌖"), "no aim while a screen is open");
        game.exec("key esc");
        // The player's own strike and one out of reach (shockwave 11, warned within 13 blocks) show no banner.
        String hud = hud(game, "/cataclysm strike ceres 3 64 3 0.05", "server /cataclysm strike ceres 14 64 0 0.05", "tick 22");
        assertTrue(game.log.toString().contains("[payload] brilalio:incoming_strike\n[payload] brilalio:incoming_strike"), game.log.toString());
        assertFalse(hud.contains("INCOMING") || hud.contains("GROUND ZERO"), hud);
        // Still sneaking with the gauntlet, so the aim line leads the HUD.
        assertTrue(hud.startsWith("⌖ Moon"), hud);
        // At 1 64 1 the strike is close enough for the banner to read GROUND ZERO instead of
        // INCOMING STRIKE.
        hud = hud(game, "sneak off", "server /cataclysm strike ceres 1 64 1 0.05", "tick 22");
        assertTrue(hud.startsWith("GROUND ZERO\nCeres  ·  T-4."), hud);
        game.quit();
        // A new world starts its game time over: the siren timer of the one left does not silence it.
        game = new Main("--quickPlaySingleplayer", "world", "--gameDir", dir.resolve("next").toString());
        hud(game, "tick 40", "server /cataclysm strike ceres 1 64 1 0.05", "tick 22");
        assertTrue(game.log.toString().contains("[payload] brilalio:incoming_strike\n[sound] brilalio:impact_siren"), game.log.toString());
        game.quit();
    }
}
