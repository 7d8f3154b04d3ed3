/*
 * Boots the launcher without a world and checks what the mod registered. It checks the load log
 * line with its item, block and payload counts, and that the gauntlet item resolves by id. It
 * counts the mod's sound events, particle types and attachment types by namespace. It also looks
 * up the creative tab and the select_body server-bound payload, and checks that the common config
 * spec loaded and wrote its file into the temporary game directory.
 */
package com.brilalio;

import com.brilalio.config.CelestialConfig;
import com.brilalio.registry.ModItems;

import net.minecraft.client.main.Main;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J1: the launcher loads the mod as NeoForge does. */
class ModLoadsTest {

    @Test
    void launcherLoadsTheMod(@TempDir Path dir) {
        Main game = new Main("--gameDir", dir.toString());
        // The full log is the failure message, so a changed count shows the line that was actually
        // printed.
        assertTrue(game.log.toString().contains("Loaded brilalio: 13 items, 10 blocks, 3+10 payload types"), game.log.toString());
        assertEquals(ModItems.CELESTIAL_GAUNTLET.get(), BuiltInRegistries.ITEM.get(BrilaLio.id("celestial_gauntlet")));
        // Filtering on the mod's namespace keeps vanilla entries out of the counts. Adding or
        // removing a sound or particle means updating these numbers.
        assertEquals(26, BuiltInRegistries.SOUND_EVENT.keySet().stream().filter(k -> k.getNamespace().equals(BrilaLio.MODID)).count());
        assertEquals(6, BuiltInRegistries.PARTICLE_TYPE.keySet().stream().filter(k -> k.getNamespace().equals(BrilaLio.MODID)).count());
        assertNotNull(BuiltInRegistries.CREATIVE_MODE_TAB.get(BrilaLio.id("main")));
        assertEquals(1, NeoForgeRegistries.ATTACHMENT_TYPES.keySet().stream().filter(k -> k.getNamespace().equals(BrilaLio.MODID)).count());
        assertTrue(NetworkRegistry.TO_SERVER.containsKey(ResourceLocation.fromNamespaceAndPath(BrilaLio.MODID, "select_body")));
        // The file check confirms that the default common config was written into this run's own
        // config folder on first load.
        assertTrue(CelestialConfig.SPEC.isLoaded() && dir.resolve("config/brilalio-common.toml").toFile().exists());
    }
}
