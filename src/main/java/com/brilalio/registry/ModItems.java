/*
 * Registers every item of the mod under the "brilalio" namespace: the gauntlet, one block item for
 * each ModBlocks block and two materials. ModCreativeTabs lists all thirteen.
 */
package com.brilalio.registry;

import com.brilalio.item.CelestialGauntletItem;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    private ModItems() {}

    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("brilalio");

    /**
     * Stacks to one and has epic rarity. fireResistant keeps the dropped item from burning up in
     * fire or lava.
     */
    public static final DeferredItem<CelestialGauntletItem> CELESTIAL_GAUNTLET = ITEMS.registerItem(
            "celestial_gauntlet",
            CelestialGauntletItem::new,
            new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());

    /**
     * registerSimpleBlockItem reuses the block's id and default item properties. Reading the
     * ModBlocks holders here forces ModBlocks to be initialized first, so each block must be
     * declared there before its item can exist. If one of these lines is dropped, that block can
     * still be placed but has no item.
     */
    public static final DeferredItem<BlockItem> MOLTEN_ROCK = ITEMS.registerSimpleBlockItem(ModBlocks.MOLTEN_ROCK);
    public static final DeferredItem<BlockItem> GLOWING_OBSIDIAN = ITEMS.registerSimpleBlockItem(ModBlocks.GLOWING_OBSIDIAN);
    public static final DeferredItem<BlockItem> MOLTEN_IRON = ITEMS.registerSimpleBlockItem(ModBlocks.MOLTEN_IRON);
    public static final DeferredItem<BlockItem> MOLTEN_GOLD = ITEMS.registerSimpleBlockItem(ModBlocks.MOLTEN_GOLD);
    public static final DeferredItem<BlockItem> MOLTEN_COPPER = ITEMS.registerSimpleBlockItem(ModBlocks.MOLTEN_COPPER);
    public static final DeferredItem<BlockItem> NEUTRON_CRYSTAL = ITEMS.registerSimpleBlockItem(ModBlocks.NEUTRON_CRYSTAL);
    public static final DeferredItem<BlockItem> STAR_CORE = ITEMS.registerSimpleBlockItem(ModBlocks.STAR_CORE);
    public static final DeferredItem<BlockItem> METEORITE = ITEMS.registerSimpleBlockItem(ModBlocks.METEORITE);
    public static final DeferredItem<BlockItem> IMPACT_GLASS = ITEMS.registerSimpleBlockItem(ModBlocks.IMPACT_GLASS);
    public static final DeferredItem<BlockItem> ASH_BLOCK = ITEMS.registerSimpleBlockItem(ModBlocks.ASH_BLOCK);

    /**
     * Default properties: stacks of 64, common rarity, and it can burn.
     */
    public static final DeferredItem<Item> METEORIC_IRON = ITEMS.registerSimpleItem(
            "meteoric_iron", new Item.Properties());

    /**
     * Rare rarity, and fire-resistant like the gauntlet, so it survives lava.
     */
    public static final DeferredItem<Item> CELESTIAL_FRAGMENT = ITEMS.registerSimpleItem(
            "celestial_fragment", new Item.Properties().rarity(Rarity.RARE).fireResistant());
}
