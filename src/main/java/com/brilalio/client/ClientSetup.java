/*
 * Runs once on the mod bus during client startup and registers everything the client side needs.
 * Setup wires the gauntlet item's static client hooks and this mod's config screen. The remaining
 * handlers register the selector key, HUD layer, shaders, particle providers, the item's custom
 * renderer and the hand-model reload listener. OPEN_SELECTOR is only registered here; its presses
 * are consumed on each client tick by ClientEvents.
 */
package com.brilalio.client;

import com.brilalio.BrilaLio;
import com.brilalio.client.gui.CelestialSelectorScreen;
import com.brilalio.client.hud.StrikeHud;
import com.brilalio.client.item.GauntletItemRenderer;
import com.brilalio.client.particle.CataclysmParticles;
import com.brilalio.client.render.ModShaders;
import com.brilalio.client.render.hand.HandModelManager;
import com.brilalio.item.CelestialGauntletItem;
import com.brilalio.registry.ModItems;
import com.brilalio.registry.ModParticles;

import java.io.IOException;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/** Client init, particle + shader + keybind + HUD registration, selector/config screen wiring. */
@EventBusSubscriber(modid = "brilalio", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientSetup {

    private ClientSetup() {}

    /** Rebindable key opening the selector while holding the gauntlet (default G). */
    public static final KeyMapping OPEN_SELECTOR = new KeyMapping(
            "key.brilalio.selector",
            71,
            "key.categories.brilalio");

    /**
     * Fills two static hooks on the item. clientGameTime returns the loaded level's game time, or
     * 0 when no level is loaded. openSelector opens the selector screen for a given hand.
     */
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Wire the item's client hooks.
        CelestialGauntletItem.clientGameTime = () ->
                Minecraft.getInstance().level == null ? 0L : Minecraft.getInstance().level.getGameTime();
        // Unlike the key path in ClientEvents, this hook opens the selector without checking
        // whether another screen is already open.
        CelestialGauntletItem.openSelector = hand ->
                Minecraft.getInstance().setScreen(new CelestialSelectorScreen(hand));
        // Register the config screen.
        ModList.get().getModContainerById("brilalio").ifPresent(c ->
                c.registerExtensionPoint(
                        IConfigScreenFactory.class,
                        (IConfigScreenFactory) ConfigurationScreen::new));
    }

    @SubscribeEvent
    public static void onKeys(RegisterKeyMappingsEvent event) {
        // Registration adds the key to the controls menu and makes it report clicks for
        // ClientEvents to consume.
        event.register(OPEN_SELECTOR);
    }

    @SubscribeEvent
    public static void onGuiLayers(RegisterGuiLayersEvent event) {
        // registerAboveAll draws the strike HUD on top of every other GUI layer.
        event.registerAboveAll(BrilaLio.id("strike_hud"), StrikeHud::renderHud);
    }

    @SubscribeEvent
    public static void onShaders(RegisterShadersEvent event) throws IOException {
        // An IOException from shader loading is not caught here and propagates out of the event.
        ModShaders.register(event);
    }

    @SubscribeEvent
    public static void onParticles(RegisterParticleProvidersEvent event) {
        // Each of the six particle types is paired with a provider factory that receives the
        // type's sprite set.
        event.registerSpriteSet(ModParticles.EMBER.get(), CataclysmParticles.EmberProvider::new);
        event.registerSpriteSet(ModParticles.SPARK.get(), CataclysmParticles.SparkProvider::new);
        event.registerSpriteSet(ModParticles.STAR_GLINT.get(), CataclysmParticles.StarProvider::new);
        event.registerSpriteSet(ModParticles.ASH.get(), CataclysmParticles.AshProvider::new);
        event.registerSpriteSet(ModParticles.SMOKE_PUFF.get(), CataclysmParticles.SmokeProvider::new);
        event.registerSpriteSet(ModParticles.DUST_CLOUD.get(), CataclysmParticles.DustProvider::new);
    }

    @SubscribeEvent
    public static void onClientExtensions(RegisterClientExtensionsEvent event) {
        // The gauntlet is drawn by a lazily created custom item renderer.
        event.registerItem(new IClientItemExtensions() {
            // The renderer is created on the first getCustomRenderer call and reused afterwards.
            private GauntletItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new GauntletItemRenderer();
                }
                return renderer;
            }
        }, ModItems.CELESTIAL_GAUNTLET.get());
    }

    @SubscribeEvent
    public static void onReloadListeners(RegisterClientReloadListenersEvent event) {
        // The shared HandModelManager instance is registered so it reloads together with client
        // resources.
        event.registerReloadListener(HandModelManager.INSTANCE);
    }
}
