/*
 * Plays the gauntlet through the test launcher by scripted clicks, key presses and ticks at the
 * fixed screen coordinates in the class comment. It checks the server side and the client side of
 * firing and the cutscene together. start() writes both configs, gives the gauntlet, picks Ceres
 * and a power on its screen, and aims; each test then fires and follows the payloads, screens,
 * CutsceneLock state and CinematicCamera fields. The cutscene clock runs on wall time, so the
 * tests sleep between ticks, and any layout change on the warning or selection screens must be
 * matched in the coordinates.
 */
package com.brilalio.client;

import com.brilalio.Launch;
import com.brilalio.client.cutscene.CinematicCamera;
import com.brilalio.client.cutscene.CutsceneDirector;
import com.brilalio.client.cutscene.CutsceneScreen;
import com.brilalio.client.gui.BlastWarningScreen;
import com.brilalio.destruction.core.PendingDamageData;
import com.brilalio.server.CutsceneLock;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** J10 fire the gauntlet, J11 the cutscene (warning buttons at 300/600 340, Ceres cell 360 160, slider at y 506). */
class FireAndCutsceneTest {

    /** Boots with the given common/client config lines, gives the gauntlet set to Ceres at 5%, sneaks and aims 14 blocks ahead. */
    private static Main start(Path dir, String common, String client) throws IOException {
        // Each config gets its section header added here, so callers pass only key lines. A caller
        // may still open further sections itself, as with [debris].
        Main game = Launch.world(dir, "brilalio-common.toml", "[usage]\n" + common, "brilalio-client.toml", "[visuals]\n" + client);
        // "use" opens the gauntlet's selection screen. The click picks the Ceres cell, and click,
        // drag and release on the slider row set the power. Esc closes the screen. Sneaking and a
        // 5-degree downward look then aim the gauntlet.
        for (String l : new String[] {"/give Dev brilalio:celestial_gauntlet", "tick", "use", "click 360 160", "click 520 506",
                "drag 400 506", "release 400 506", "key esc", "sneak on", "look 0 5", "tick 2"}) game.exec(l);
        return game;
    }

    @Test
    void firstBlastWarningThenCinematicStrikeSkippedWithEsc(@TempDir Path dir) throws Exception {
        Main game = start(dir, "", "");
        // The server-side saved data is read directly to watch the first-blast flag.
        PendingDamageData data = PendingDamageData.get(game.server.overworld());
        for (String l : new String[] {"use", "tick"}) game.exec(l);
        assertInstanceOf(BlastWarningScreen.class, game.mc.screen);
        // 600 340 is Cancel. Using the gauntlet again afterwards must still send no confirmation
        // and set no flag.
        for (String l : new String[] {"click 600 340", "tick", "use", "tick"}) game.exec(l);
        assertFalse(data.firstBlastWarned() || game.log.toString().contains("confirm_warning"), "Cancel sends nothing");
        // 300 340 is Confirm. It sets the flag and only prints a prompt; the shot itself needs
        // another use.
        for (String l : new String[] {"click 300 340", "tick 2"}) game.exec(l);
        assertTrue(data.firstBlastWarned());
        assertTrue(game.log.toString().contains("[chat] Warning accepted. Fire again to strike."), game.log.toString());

        for (String l : new String[] {"use", "tick"}) game.exec(l);
        ItemStack held = game.player.getItemInHand(InteractionHand.MAIN_HAND);
        // The first real shot completes the advancement, which also plays the cosmic sting to the
        // player, and sends the targeting payload.
        assertTrue(game.log.toString().contains("[chat] Dev has made the advancement [First Strike]") && game.log.toString().contains("[sound] brilalio:advancement_cosmic") && game.log.toString().contains("[payload] brilalio:targeting"), game.log.toString());
        // The cooldown starts at the moment of firing, which is why the durability-style bar is
        // visible but empty.
        assertTrue(game.player.getCooldowns().isOnCooldown(held.getItem()) && held.isBarVisible() && held.getBarWidth() == 0);
        game.exec("tick 21");
        // The screen opens on the line right after the payload, so the client opens it while
        // handling start_cutscene.
        assertTrue(game.log.toString().contains("[payload] brilalio:start_cutscene\n[screen] opened CutsceneScreen"), game.log.toString());
        assertTrue(CutsceneLock.isLocked(game.player) && CinematicCamera.active && game.mc.options.hideGui);
        Vec3 cam = CinematicCamera.position;
        // The camera moves on wall-clock time, so 120 ms of real time must pass before a tick can
        // show it rising.
        Thread.sleep(120);
        game.exec("tick");
        assertTrue(CinematicCamera.position.y > cam.y + 0.01, "the camera rises: " + cam + " -> " + CinematicCamera.position);

        // Esc skips: SkipCutscene pulls the impact in (16 ticks instead of 260) and releases the lock.
        game.exec("key esc");
        assertFalse(CutsceneDirector.active() || CinematicCamera.active || game.mc.options.hideGui);
        assertNull(game.mc.screen);
        game.exec("tick");
        // The skip reaches the server on the next tick, and only then is the lock released.
        assertFalse(CutsceneLock.isLocked(game.player));
        game.exec("tick 20");
        assertTrue(game.log.toString().contains("[to server] brilalio:skip_cutscene"));
        assertTrue(game.log.toString().contains("[payload] brilalio:impact"), game.log.toString());
        game.exec("tick 20");
        // The block at z = 15 lies on the aimed line, and the crater has removed it.
        assertTrue(game.mc.level.getBlockState(new BlockPos(0, 63, 15)).isAir());
        // A bar wider than 0 and narrower than the full 13 pixels shows the cooldown partly
        // recovered.
        assertTrue(held.getBarWidth() > 0 && held.getBarWidth() < 13);
        // Still cooling down (60 s): a throw does not start.
        for (String l : new String[] {"use", "tick 2"}) game.exec(l);
        // Splitting with limit -1 keeps empty trailing pieces, so the piece count minus one is the
        // number of targeting payloads, which must still be 1.
        assertEquals(1, game.log.toString().split("payload\\] brilalio:targeting", -1).length - 1);
        game.quit();
    }

    @Test
    void cutsceneRunsToImpactThenEndsAndCancelEndsIt(@TempDir Path dir) throws Exception {
        // No meteors (real or visual): their landings would play cracks on the client after /cataclysm cancel below.
        Main game = start(dir, "cooldownSeconds = 0\nwarnBeforeFirstBlast = false\ntargetingTicks = 0\nimpactDelayTicks = 20\n[debris]\nrealMeteors = 0\n",
                "visualMeteors = 0\n");
        for (String l : new String[] {"use", "tick 2"}) game.exec(l);
        assertInstanceOf(CutsceneScreen.class, game.mc.screen);
        // Frames 100 ms apart (the clock is wall time, capped at 0.1 s a frame): up, space phase, impact, hold, return.
        float pitch0 = CinematicCamera.pitch;
        int ticks = 0;
        boolean pitchMoved = false;
        // The loop is capped at 120 frames of 100 ms each, so a cutscene that never ends fails the
        // test instead of hanging it.
        while (CutsceneDirector.active() && ticks++ < 120) {
            Thread.sleep(100);
            game.exec("tick");
            pitchMoved |= Math.abs(CinematicCamera.pitch - pitch0) > 10;
        }
        String log = game.log.toString();
        assertTrue(pitchMoved && log.contains("[payload] brilalio:impact"), log);
        assertFalse(CutsceneDirector.active(), "ends after the impact");
        // The close must come after the impact line, which shows the cutscene waited for the
        // impact.
        assertTrue(log.substring(log.indexOf("[payload] brilalio:impact")).contains("[screen] closed CutsceneScreen"), log);
        assertFalse(game.mc.options.hideGui || CinematicCamera.active);
        game.exec("tick");
        log = game.log.toString();
        // Even a natural end sends skip_cutscene after the screen closes, and that message
        // releases the server lock early.
        assertTrue(log.substring(log.lastIndexOf("[screen] closed CutsceneScreen")).contains("[to server] brilalio:skip_cutscene"), log);
        assertFalse(CutsceneLock.isLocked(game.player), "the end releases the lock before it expires");

        // A second throw, ended from the server by /cataclysm cancel through EndCutscene.
        for (String l : new String[] {"look 0 10", "use", "tick 2"}) game.exec(l);
        assertTrue(CutsceneDirector.active() && CutsceneLock.isLocked(game.player));
        for (String l : new String[] {"/cataclysm cancel", "tick"}) game.exec(l);
        // endsWith requires end_cutscene followed by the screen close to be the last two lines of
        // output.
        assertTrue(game.log.toString().contains("[chat] Cancelled 1 strikes and ") && game.log.toString().endsWith("[payload] brilalio:end_cutscene\n[screen] closed CutsceneScreen\n"), game.log.toString());
        assertFalse(CutsceneDirector.active() || CutsceneLock.isLocked(game.player));
        game.quit();
    }

    @Test
    void cutsceneFallsBackWhenNoImpactComes(@TempDir Path dir) throws Exception {
        // The impact is 30 s away: the cutscene holds at its slot for 2.5 s of script time, then ends without it.
        Main game = start(dir, "cooldownSeconds = 0\nwarnBeforeFirstBlast = false\ntargetingTicks = 0\nimpactDelayTicks = 600\n", "");
        for (String l : new String[] {"use", "tick 2"}) game.exec(l);
        assertTrue(CutsceneDirector.active());
        // 260 frames of 100 ms is about 26 s, short of the 600-tick (30 s) delay, so a cutscene
        // that is still active after this loop waited for the impact rather than its fallback.
        for (int frames = 0; CutsceneDirector.active() && frames < 260; frames++) {
            Thread.sleep(100);
            game.exec("tick");
        }
        assertFalse(CutsceneDirector.active() || game.log.toString().contains("[payload] brilalio:impact"), game.log.toString());
        game.quit();
    }

    @Test
    void refusalsAdvancementsAndCinematicOff(@TempDir Path dir) throws Exception {
        // The operator rule, no cooldown and cinematicOnly are set on the server, and cinematics
        // are turned off on the client.
        Main game = start(dir, "opOnly = true\ncooldownSeconds = 0\ncinematicOnly = true\n", "cinematicEnabled = false\n");
        // Permission level 0 must be refused with an action-bar message and nothing fired.
        game.player.setPermissionLevel(0);
        for (String l : new String[] {"tick", "use", "tick"}) game.exec(l);
        assertTrue(game.log.toString().endsWith("[action bar] Only operators can fire the Celestial Gauntlet\n"), game.log.toString());
        game.player.setPermissionLevel(2);
        // cinematicOnly: no first-blast warning; a second throw while the first is running is refused.
        for (String l : new String[] {"tick", "use", "tick", "use", "tick"}) game.exec(l);
        String log = game.log.toString();
        assertTrue(log.contains("[First Strike]") && log.contains("[action bar] The gauntlet is still recharging"), log);
        assertFalse(log.contains("show_warning") || log.contains("[Extinction Event]") || log.contains("[Making Waves]"), log);
        // Cinematics off: the client answers StartCutscene at once and keeps its view.
        game.exec("tick 20");
        log = game.log.toString();
        // Only output after start_cutscene is searched, so the immediate skip_cutscene answer must
        // be the client's reply to it.
        assertTrue(log.substring(log.indexOf("start_cutscene")).contains("[to server] brilalio:skip_cutscene") && !log.contains("CutsceneScreen"), log);
        assertNull(game.mc.screen);
        game.exec("tick");
        assertFalse(CutsceneLock.isLocked(game.player));

        // The black hole thrown into water: event horizon, extinction event (class X) and making waves.
        for (String l : new String[] {"/cataclysm cancel", "/fill -3 63 10 3 63 20 minecraft:water", "key g", "tick", "scroll 1",
                "click 360 90", "key esc", "use", "tick"}) game.exec(l);
        log = game.log.toString();
        assertTrue(log.contains("[Extinction Event]") && log.contains("[Event Horizon]") && log.contains("[Making Waves]"), log);
        game.quit();
    }
}
