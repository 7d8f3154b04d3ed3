/*
 * Boots a world whose client config turns cinematics off and sets the flash intensity to zero. It
 * then fires a preview strike and checks that each setting takes effect while the impact itself
 * still plays. Finally it builds the mod's config screen through the registered
 * IConfigScreenFactory and reads the entries the screen logs.
 */
package com.brilalio.client;

import com.brilalio.Launch;
import com.brilalio.client.cutscene.CutsceneDirector;
import com.brilalio.client.render.fx.FxState;
import com.brilalio.client.render.fx.ImpactEffectManager;

import net.minecraft.client.main.Main;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** J23, client side: values in config/brilalio-client.toml change behaviour; the config screen factory is registered. */
class ClientConfigTest {

    @Test
    void clientConfigChangesBehaviourAndHasAScreen(@TempDir Path dir) throws IOException {
        Main game = Launch.world(dir, "brilalio-client.toml", "[visuals]\ncinematicEnabled = false\nflashIntensity = 0.0\n");
        game.exec("look 0 30");
        game.exec("/celestialpreview moon 0.5");
        // Two ticks let the start-cutscene payload arrive and the client answer it.
        game.exec("tick 2");
        // No cinematic: the cutscene is acked to the server at once and never opens.
        assertFalse(CutsceneDirector.active());
        assertTrue(game.log.toString().contains("[to server] brilalio:skip_cutscene"));
        assertFalse(game.log.toString().contains("CutsceneScreen"));
        float flash = 0;
        // The flash is sampled every tick for 280 ticks and its maximum is kept, since a flash
        // could peak on a single tick and a final reading alone would miss it.
        for (int i = 0; i < 280; i++) {
            game.exec("tick 1");
            flash = Math.max(flash, FxState.flashAmount());
        }
        // Shaking and a live impact effect show that a zero flash comes from the setting and not
        // from a missing impact.
        assertTrue(ImpactEffectManager.any() && FxState.trauma() > 0, "the impact still plays");
        assertEquals(0, flash, "flashIntensity 0 disables the flash");

        var mod = ModList.get().getModContainerById("brilalio").orElseThrow();
        IConfigScreenFactory factory = mod.getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        // A null parent screen is passed. The screen is then opened directly on the client.
        game.mc.setScreen(factory.createScreen(mod, null));
        game.exec("screen");
        String log = game.log.toString();
        // The screen logs its entries as section.key = value. The hand entry proves that more than
        // the visuals section is listed.
        assertTrue(log.contains("[screen] ConfigurationScreen") && log.contains("visuals.cinematicEnabled = false")
                && log.contains("hand.handModelOverride = "), log);
    }
}
