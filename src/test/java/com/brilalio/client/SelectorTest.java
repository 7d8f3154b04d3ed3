package com.brilalio.client;

import com.brilalio.client.gui.CelestialSelectorScreen;
import com.brilalio.network.Payloads;
import com.brilalio.registry.ModDataComponents;
import com.brilalio.registry.ModItems;

import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/** J9: choosing a body in the selector (GUI 960x540: tabs at y 39, first grid cell at 50 90, slider at y 506 from x 505). */
class SelectorTest {

    /**
     * Starts a singleplayer world in dir and runs each line as a command, in order.
     */
    private static Main start(Path dir, String... lines) {
        Main game = new Main("--quickPlaySingleplayer", "world", "--gameDir", dir.toString());
        for (String l : lines) game.exec(l);
        return game;
    }

    @Test
    void selectorStoresBodyAndYieldOnTheGauntlet(@TempDir Path dir) {
        // The tick lets the given gauntlet reach the hand before use opens the selector.
        Main game = start(dir, "/give Dev brilalio:celestial_gauntlet", "tick", "use");
        assertInstanceOf(CelestialSelectorScreen.class, game.mc.screen);
        // Stars tab, wheel down to Deep Space, its first cell, then the yield slider dragged to 25%.
        for (String l : new String[] {"click 480 39", "scroll -1", "click 50 90", "click 520 506", "drag 600 506", "release 600 506", "tick 2"})
            game.exec(l);
        ItemStack held = game.player.getItemInHand(InteractionHand.MAIN_HAND);
        assertEquals("kepler_22b", held.get(ModDataComponents.SELECTED_BODY.get()));
        assertEquals(0.25f, held.get(ModDataComponents.YIELD.get()));
        String tip = held.getTooltipLines(Item.TooltipContext.EMPTY, null, TooltipFlag.NORMAL).stream()
                .map(Component::getString).collect(Collectors.joining("\n"));
        assertTrue(tip.contains("Selected: Kepler-22b") && tip.contains("Blast class: V") && tip.contains("Yield: 25%"), tip);
        assertTrue(game.log.toString().contains("[sound] brilalio:tab_click"), game.log.toString());

        // Closed with Esc, opened again with G: it shows the stored choice.
        for (String l : new String[] {"key esc", "key g", "tick", "screen"}) game.exec(l);
        String log = game.log.toString();
        // The screen command dumps the open screen's text last, so the log ends with its yield
        // line and hint.
        assertTrue(log.contains("[screen] closed CelestialSelectorScreen") && log.endsWith("Yield: 25%\n  Click a body to select it, scroll to browse\n"), log);
        // lastIndexOf picks the dump of the reopened screen, not an earlier one.
        assertTrue(log.substring(log.lastIndexOf("[screen] CelestialSelectorScreen")).contains("Crater 138 m, shockwave 500 m"), log);
    }

    @Test
    void serverTrustsOnlyKnownBodiesAndClampsTheYield(@TempDir Path dir) {
        Main game = start(dir, "/give Dev brilalio:celestial_gauntlet", "tick");
        ItemStack held = game.player.getItemInHand(InteractionHand.MAIN_HAND);
        // Sent straight to the server, skipping the GUI, so only the server's checks decide.
        PacketDistributor.sendToServer(new Payloads.SelectBody("nibiru", 0.5f));
        game.exec("tick");
        // held was fetched once, before the packets; the test expects the server to update this
        // same stack.
        assertFalse(held.has(ModDataComponents.SELECTED_BODY.get()), "an unknown id is ignored, not defaulted");
        PacketDistributor.sendToServer(new Payloads.SelectBody("sun", 7f));
        game.exec("tick");
        assertEquals("sun", held.get(ModDataComponents.SELECTED_BODY.get()));
        // The yield of 7 is clamped down to 1.
        assertEquals(1f, held.get(ModDataComponents.YIELD.get()));
        // The slider pulled past its left end gives the 5% floor; the wheel up from Solar System wraps to Deep Space.
        for (String l : new String[] {"key g", "tick", "click 520 506", "drag 400 506", "release 400 506", "scroll 1", "tick", "screen"}) game.exec(l);
        assertEquals(0.05f, held.get(ModDataComponents.YIELD.get()));
        // Black Hole is listed after the wrap, so the Deep Space tab is open.
        assertTrue(game.log.toString().contains("  Black Hole\n"), game.log.toString());
    }

    @Test
    void selectorFollowsTheHandHoldingTheGauntlet(@TempDir Path dir) {
        // No gauntlet is in either hand yet.
        Main game = start(dir, "key g", "tick", "use", "tick");
        assertNull(game.mc.screen, "no gauntlet: neither G nor use opens the selector");
        ItemStack off = new ItemStack(ModItems.CELESTIAL_GAUNTLET.get());
        // Only the off hand holds a gauntlet, so the screen must report OFF_HAND.
        game.player.setItemInHand(InteractionHand.OFF_HAND, off);
        for (String l : new String[] {"key g", "tick"}) game.exec(l);
        assertEquals(InteractionHand.OFF_HAND, assertInstanceOf(CelestialSelectorScreen.class, game.mc.screen).hand());
        // Tab click on the active tab keeps it; the grid's second cell (Venus) is stored on the off-hand gauntlet.
        for (String l : new String[] {"click 330 39", "click 130 90", "tick"}) game.exec(l);
        assertEquals("venus", off.get(ModDataComponents.SELECTED_BODY.get()));
        assertFalse(game.log.toString().contains("tab_click"), "the active tab is consumed without a sound");
    }
}
