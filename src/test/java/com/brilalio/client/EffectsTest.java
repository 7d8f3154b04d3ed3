/*
 * Drives strikes in a quick-play world and reads client effects through hooks the test launcher
 * exposes: cumulative vertex uploads, FxState amounts, payload and sound log lines, per-class
 * particle counts and fog. A near strike must build and draw every effect. A far impact must delay
 * its sound and play only the rumble, and a black hole must pull, hum and lens, also in a second
 * world. A level change must free the debris cap. Each test quits at the end so that static client
 * state does not reach the next test in the same JVM.
 */
package com.brilalio.client;

import com.brilalio.Launch;
import com.brilalio.client.render.ModShaders;
import com.brilalio.client.render.SafeRender;
import com.brilalio.client.render.fx.BlackHoleRenderer;
import com.brilalio.client.render.fx.FxState;
import com.brilalio.client.render.fx.SkyEffects;
import com.mojang.blaze3d.vertex.BufferUploader;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** J21: the strike payloads build the client effects, and every effect draws through the plain renderer each frame. */
class EffectsTest {
    /**
     * These are the effect names SafeRender keys on. After each strike, none of them may be
     * disabled.
     */
    private static final List<String> EFFECTS = List.of("sky", "damage_overlay", "lingering", "targeting", "aim_preview",
            "incoming", "black_hole", "impact", "post");

    @Test
    void strikePayloadsBuildEffectsThatDrawEveryFrame(@TempDir Path dir) {
        Main game = new Main("--quickPlaySingleplayer", "world", "--gameDir", dir.toString());
        // The strike lands 40 blocks along +Z, well inside the shockwave range, so the close-range
        // sounds and effects apply.
        game.exec("/cataclysm strike moon 0 63 40 0.1");
        game.exec("tick 2");
        // The vertex counter only grows, so drawing is detected as a rise across one tick.
        int before = BufferUploader.verticesDrawn;
        game.exec("tick 1");
        assertTrue(BufferUploader.verticesDrawn > before, "targeting circle and incoming body draw in flight");
        float flash = 0, ripple = 0, trauma = 0, yawShake = 0;
        // Sampling starts after the impact payload and keeps each maximum over 40 ticks, because
        // these amounts rise and decay.
        tickUntil(game, "[payload] brilalio:impact");
        for (int i = 0; i < 40; i++) {
            game.exec("tick 1");
            flash = Math.max(flash, FxState.flashAmount());
            ripple = Math.max(ripple, FxState.rippleAmount());
            trauma = Math.max(trauma, FxState.trauma());
            // The camera yaw differs from the player yaw only when screen shake rotates the
            // camera.
            yawShake = Math.max(yawShake, Math.abs(game.mc.gameRenderer.getMainCamera().getYRot() - game.mc.player.getYRot()));
        }
        String log = game.log.toString();
        for (String p : List.of("targeting", "incoming_strike", "impact", "sky_state", "debris_burst", "block_damage"))
            assertTrue(log.contains("[payload] brilalio:" + p), p);
        assertTrue(flash > 0.3f && ripple > 0 && trauma > 0.4f && yawShake > 0, flash + " " + ripple + " " + trauma + " " + yawShake);
        for (String s : List.of("impact_crack", "impact_boom", "shockwave_pass"))
            assertTrue(log.contains("[sound] brilalio:" + s), s);
        // The particle engine counts additions by class simple name.
        assertTrue(game.mc.particleEngine.added.getOrDefault("DebrisShardParticle", 0) > 0, game.mc.particleEngine.added.toString());
        // The fog value is compared with the render distance in blocks, which is chunks times 16.
        assertTrue(SkyEffects.red(0) > 0 && game.fog[3] < 16 * game.mc.options.getEffectiveRenderDistance(), "class II impact reddens the sky, fog closes in");
        before = BufferUploader.verticesDrawn;
        game.exec("tick 1");
        assertTrue(BufferUploader.verticesDrawn > before);
        for (String e : EFFECTS) assertFalse(SafeRender.disabled(e), e);
        game.quit(); // logging out clears the client effects for the next test in this JVM
    }

    @Test
    void farImpactAndBlackHoleRules(@TempDir Path dir) {
        Main game = new Main("--quickPlaySingleplayer", "world", "--gameDir", dir.toString());
        // Far outside 1.5 shockwave radii: no crack, only the distant rumble delayed by the speed of sound.
        game.exec("/cataclysm strike moon 0 63 160 0.1");
        // The log length after the impact line marks where to look, so only later output is
        // searched for sounds.
        int at = tickUntil(game, "[payload] brilalio:impact");
        game.exec("tick 5");
        assertFalse(game.log.substring(at).contains("[sound] brilalio:"), "sound travels ~9 ticks to a camera 160 blocks away");
        // Ten more ticks, fifteen after the impact in all, are past the travel delay of the
        // rumble.
        game.exec("tick 10");
        String heard = game.log.substring(at);
        // At 160 blocks the crack must be absent even though the rumble is heard.
        assertTrue(heard.contains("[sound] brilalio:distant_rumble") && !heard.contains("brilalio:impact_crack"), heard);
        // A black hole: the pull phase sets the attractor, hums, and lenses the screen when in view.
        game.exec("/cataclysm strike black_hole 0 63 200 0.05");
        tickUntil(game, "[payload] brilalio:black_hole");
        assertNotNull(BlackHoleRenderer.attractor());
        game.exec("tick 30");
        // The first value of LensStrength on the post shader is read back to see that lensing is
        // applied.
        assertTrue(ModShaders.post.getUniform("LensStrength").getValues()[0] > 0, "the hole ahead lenses the screen");
        assertTrue(game.log.toString().contains("[sound] brilalio:black_hole_hum"));
        for (String e : EFFECTS) assertFalse(SafeRender.disabled(e), e);
        game.quit();
        // A new world's lower game time: the hum time of the world left does not silence its hole.
        game = new Main("--quickPlaySingleplayer", "world", "--gameDir", dir.resolve("next").toString());
        game.exec("/cataclysm strike black_hole 0 63 200 0.05");
        tickUntil(game, "[payload] brilalio:black_hole");
        game.exec("tick 30");
        assertTrue(game.log.toString().contains("[sound] brilalio:black_hole_hum"), game.log.toString());
        game.quit();
    }

    @Test
    void debrisCapFreedWhenTheLevelChanges(@TempDir Path dir) throws IOException {
        // The cap is set to 20 so that one strike is enough to fill it.
        Main game = Launch.world(dir, "brilalio-client.toml", "[visuals]\nmaxDebrisParticles = 20\n");
        game.exec("/cataclysm strike moon 0 63 40 0.1");
        tickUntil(game, "[payload] brilalio:impact");
        game.exec("tick 5");
        int shards = game.mc.particleEngine.added.getOrDefault("DebrisShardParticle", 0);
        // Exactly 20 shows that the strike wanted more shards and the cap stopped them.
        assertEquals(20, shards);
        // The dimension change drops the live shards without removing them one by one: they stop counting.
        for (String l : new String[] {"/execute in minecraft:the_nether run tp @s 0 64 0", "tick 2",
                "/execute in minecraft:overworld run tp @s 0 64 0", "tick 2", "/cataclysm strike moon 0 63 -40 0.1"}) game.exec(l);
        tickUntil(game, "[payload] brilalio:impact");
        game.exec("tick 5");
        // The count is cumulative, so it grows past 20 only if the cap was freed by the dimension
        // change. A cap still full would leave it at 20.
        assertTrue(game.mc.particleEngine.added.get("DebrisShardParticle") > shards, game.mc.particleEngine.added.toString());
        game.quit();
    }

    /** Ticks until the launcher prints {@code line}; returns the log position after it. */
    private static int tickUntil(Main game, String line) {
        int from = game.log.length();
        // The search starts at the log length at call time, so an earlier occurrence of the line
        // cannot satisfy it. It gives up after 600 ticks.
        for (int i = 0; i < 600 && game.log.indexOf(line, from) < 0; i++) game.exec("tick 1");
        assertTrue(game.log.indexOf(line, from) >= 0, line);
        // The log length, not the index of the match, is returned, so callers search only output
        // that comes later.
        return game.log.length();
    }
}
