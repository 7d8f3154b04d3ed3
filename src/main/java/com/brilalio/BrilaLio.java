/*
 * Entry point of the mod. The constructor attaches each registry holder to the mod event bus, adds
 * the network registration listener, and registers one common and one client config spec. The
 * static id helper builds resource locations in the mod's namespace.
 */
package com.brilalio;

import com.brilalio.config.CelestialClientConfig;
import com.brilalio.config.CelestialConfig;
import com.brilalio.network.ModNetwork;
import com.brilalio.registry.ModAttachments;
import com.brilalio.registry.ModBlocks;
import com.brilalio.registry.ModCreativeTabs;
import com.brilalio.registry.ModDataComponents;
import com.brilalio.registry.ModItems;
import com.brilalio.registry.ModParticles;
import com.brilalio.registry.ModSounds;
import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

import org.slf4j.Logger;

@Mod(BrilaLio.MODID)
public class BrilaLio {

    public static final String MODID = "brilalio";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Runs once while the mod is constructed, so the registries are attached to the bus before it
     * fires its registration events.
     */
    public BrilaLio(IEventBus modBus, ModContainer container) {
        ModBlocks.BLOCKS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModDataComponents.COMPONENTS.register(modBus);
        ModSounds.SOUNDS.register(modBus);
        ModParticles.PARTICLES.register(modBus);
        ModCreativeTabs.TABS.register(modBus);
        ModAttachments.ATTACHMENTS.register(modBus);

        // ModNetwork::register is not called here; the bus calls it later when it posts the event
        // type its parameter takes.
        modBus.addListener(ModNetwork::register);

        container.registerConfig(ModConfig.Type.COMMON, CelestialConfig.SPEC);
        container.registerConfig(ModConfig.Type.CLIENT, CelestialClientConfig.SPEC);
    }

    /**
     * Builds an id in this mod's namespace, e.g. id("textures/planets/moon.png") gives
     * brilalio:textures/planets/moon.png.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }
}
