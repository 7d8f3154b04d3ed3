/*
 * Registers one creative tab under the "brilalio" namespace. Its title comes from the
 * itemGroup.brilalio translation key and its icon is the gauntlet. It lists all thirteen items
 * that ModItems registers. The icon and the item list are both built lazily through suppliers, so
 * the item holders are read only after registration has finished.
 */
package com.brilalio.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {
    private ModCreativeTabs() {}

    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "brilalio");

    /** One tab holding the gauntlet, every block item and the materials. */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = TABS.register("main", () ->
            CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.brilalio"))
                    .icon(() -> new ItemStack(ModItems.CELESTIAL_GAUNTLET.get()))
                    .displayItems((params, output) -> {
                        // Items appear in the order they are accepted: the gauntlet, then the ten
                        // block items, then the two materials. A new item shows in this tab only
                        // if a line for it is added here.
                        output.accept(ModItems.CELESTIAL_GAUNTLET.get());
                        output.accept(ModItems.MOLTEN_ROCK.get());
                        output.accept(ModItems.GLOWING_OBSIDIAN.get());
                        output.accept(ModItems.MOLTEN_IRON.get());
                        output.accept(ModItems.MOLTEN_GOLD.get());
                        output.accept(ModItems.MOLTEN_COPPER.get());
                        output.accept(ModItems.NEUTRON_CRYSTAL.get());
                        output.accept(ModItems.STAR_CORE.get());
                        output.accept(ModItems.METEORITE.get());
                        output.accept(ModItems.IMPACT_GLASS.get());
                        output.accept(ModItems.ASH_BLOCK.get());
                        output.accept(ModItems.METEORIC_IRON.get());
                        output.accept(ModItems.CELESTIAL_FRAGMENT.get());
                    })
                    .build());
}
