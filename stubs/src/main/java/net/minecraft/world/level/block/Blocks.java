// Stand-in for Minecraft's Blocks: the vanilla blocks BrilaLio names (and the flat world needs), registered
// into BuiltInRegistries.BLOCK, with their vanilla block-tag membership (TagKey.add).
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;


/**
 * Registers each block into BuiltInRegistries.BLOCK as its field is initialised and fills the
 * named block tags at that same moment. Vanilla fills tags from data-pack files when data loads,
 * so a tag here holds only the blocks that name it in reg. Most blocks are a plain Block or one of
 * a few simple subclasses, where vanilla uses dedicated classes with their own properties and
 * behaviour.
 */
public final class Blocks {
    private Blocks() {}

    public static final Block AIR = reg("air", new Block(Properties.of().air().noCollission().replaceable().noLootTable()));
    public static final Block VOID_AIR = reg("void_air", new Block(Properties.of().air().noCollission().replaceable().noLootTable()));
    public static final Block CAVE_AIR = reg("cave_air", new Block(Properties.of().air().noCollission().replaceable().noLootTable()));
    public static final Block STONE = reg("stone", stone(MapColor.STONE, 1.5F, 6.0F, SoundType.STONE), "base_stone_overworld");
    public static final Block GRANITE = reg("granite", stone(MapColor.DIRT, 1.5F, 6.0F, SoundType.STONE), "base_stone_overworld");
    public static final Block DIORITE = reg("diorite", stone(MapColor.QUARTZ, 1.5F, 6.0F, SoundType.STONE), "base_stone_overworld");
    public static final Block ANDESITE = reg("andesite", stone(MapColor.STONE, 1.5F, 6.0F, SoundType.STONE), "base_stone_overworld");
    public static final Block DEEPSLATE = reg("deepslate", new RotatedPillarBlock(Properties.of().mapColor(MapColor.DEEPSLATE).strength(3.0F, 6.0F).sound(SoundType.DEEPSLATE).requiresCorrectToolForDrops()), "base_stone_overworld");
    public static final Block COBBLED_DEEPSLATE = reg("cobbled_deepslate", stone(MapColor.DEEPSLATE, 3.5F, 6.0F, SoundType.DEEPSLATE));
    public static final Block TUFF = reg("tuff", stone(MapColor.TERRACOTTA_CYAN, 1.5F, 6.0F, SoundType.TUFF), "base_stone_overworld");
    public static final Block CALCITE = reg("calcite", stone(MapColor.TERRACOTTA_WHITE, 0.75F, 0.75F, SoundType.CALCITE));
    public static final Block BEDROCK = reg("bedrock", new Block(Properties.of().mapColor(MapColor.STONE).strength(-1.0F, 3600000.0F).noLootTable()));
    public static final Block BARRIER = reg("barrier", new Block(Properties.of().strength(-1.0F, 3600000.8F).noLootTable().noOcclusion()));
    public static final Block GRASS_BLOCK = reg("grass_block", soil(MapColor.GRASS, 0.6F, SoundType.GRASS), "dirt");
    public static final Block DIRT = reg("dirt", soil(MapColor.DIRT, 0.5F, SoundType.GRAVEL), "dirt");
    public static final Block COARSE_DIRT = reg("coarse_dirt", soil(MapColor.DIRT, 0.5F, SoundType.GRAVEL), "dirt");
    public static final Block PODZOL = reg("podzol", soil(MapColor.PODZOL, 0.5F, SoundType.GRAVEL), "dirt");
    public static final Block MYCELIUM = reg("mycelium", soil(MapColor.COLOR_PURPLE, 0.6F, SoundType.GRASS), "dirt");
    public static final Block MOSS_BLOCK = reg("moss_block", soil(MapColor.COLOR_GREEN, 0.1F, SoundType.MOSS), "dirt");
    public static final Block MUD = reg("mud", soil(MapColor.TERRACOTTA_CYAN, 0.5F, SoundType.MUD), "dirt");
    public static final Block PACKED_MUD = reg("packed_mud", new Block(Properties.of().mapColor(MapColor.DIRT).strength(1.0F, 3.0F).sound(SoundType.PACKED_MUD)));
    public static final Block DIRT_PATH = reg("dirt_path", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.65F).sound(SoundType.GRASS).notFullShape()));
    public static final Block FARMLAND = reg("farmland", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.6F).sound(SoundType.GRAVEL).notFullShape()));
    public static final Block CLAY = reg("clay", soil(MapColor.CLAY, 0.6F, SoundType.GRAVEL));
    /**
     * Vanilla sand is a ColoredFallingBlock that falls under gravity; here it is a plain block, as
     * are red sand and gravel.
     */
    public static final Block SAND = reg("sand", soil(MapColor.SAND, 0.5F, SoundType.SAND), "sand");
    public static final Block RED_SAND = reg("red_sand", soil(MapColor.COLOR_ORANGE, 0.5F, SoundType.SAND), "sand");
    public static final Block GRAVEL = reg("gravel", soil(MapColor.STONE, 0.6F, SoundType.GRAVEL));
    public static final Block SANDSTONE = reg("sandstone", stone(MapColor.SAND, 0.8F, 0.8F, SoundType.STONE));
    public static final Block RED_SANDSTONE = reg("red_sandstone", stone(MapColor.COLOR_ORANGE, 0.8F, 0.8F, SoundType.STONE));
    public static final Block COBBLESTONE = reg("cobblestone", stone(MapColor.STONE, 2.0F, 6.0F, SoundType.STONE));
    public static final Block MOSSY_COBBLESTONE = reg("mossy_cobblestone", stone(MapColor.STONE, 2.0F, 6.0F, SoundType.STONE));
    public static final Block TERRACOTTA = reg("terracotta", stone(MapColor.COLOR_ORANGE, 1.25F, 4.2F, SoundType.STONE), "terracotta");
    public static final Block RED_TERRACOTTA = reg("red_terracotta", stone(MapColor.TERRACOTTA_RED, 1.25F, 4.2F, SoundType.STONE), "terracotta");
    public static final Block ORANGE_TERRACOTTA = reg("orange_terracotta", stone(MapColor.TERRACOTTA_ORANGE, 1.25F, 4.2F, SoundType.STONE), "terracotta");
    public static final Block YELLOW_TERRACOTTA = reg("yellow_terracotta", stone(MapColor.TERRACOTTA_YELLOW, 1.25F, 4.2F, SoundType.STONE), "terracotta");
    public static final Block BROWN_TERRACOTTA = reg("brown_terracotta", stone(MapColor.TERRACOTTA_BROWN, 1.25F, 4.2F, SoundType.STONE), "terracotta");
    public static final Block CYAN_TERRACOTTA = reg("cyan_terracotta", stone(MapColor.TERRACOTTA_CYAN, 1.25F, 4.2F, SoundType.STONE), "terracotta");
    public static final Block GLASS = reg("glass", new TransparentBlock(Properties.of().strength(0.3F).sound(SoundType.GLASS).noOcclusion()));
    public static final Block ICE = reg("ice", new Block(Properties.of().mapColor(MapColor.ICE).strength(0.5F).sound(SoundType.GLASS).noOcclusion()), "ice");
    public static final Block PACKED_ICE = reg("packed_ice", new Block(Properties.of().mapColor(MapColor.ICE).strength(0.5F).sound(SoundType.GLASS)), "ice");
    public static final Block BLUE_ICE = reg("blue_ice", new Block(Properties.of().mapColor(MapColor.ICE).strength(2.8F).sound(SoundType.GLASS)), "ice");
    /**
     * Vanilla snow is a layered block with a LAYERS property from 1 to 8; here it has one state.
     */
    public static final Block SNOW = reg("snow", new Block(Properties.of().mapColor(MapColor.SNOW).replaceable().forceSolidOff().strength(0.1F).sound(SoundType.SNOW).notFullShape()));
    public static final Block SNOW_BLOCK = reg("snow_block", new Block(Properties.of().mapColor(MapColor.SNOW).strength(0.2F).sound(SoundType.SNOW)));
    public static final Block POWDER_SNOW = reg("powder_snow", new Block(Properties.of().mapColor(MapColor.SNOW).strength(0.25F).sound(SoundType.POWDER_SNOW).noCollission()));
    public static final Block OBSIDIAN = reg("obsidian", stone(MapColor.COLOR_BLACK, 50.0F, 1200.0F, SoundType.STONE));
    public static final Block CRYING_OBSIDIAN = reg("crying_obsidian", new Block(Properties.of().mapColor(MapColor.COLOR_BLACK).strength(50.0F, 1200.0F).lightLevel(s -> 10).requiresCorrectToolForDrops()));
    public static final Block MAGMA_BLOCK = reg("magma_block", new Block(Properties.of().mapColor(MapColor.NETHER).strength(0.5F).lightLevel(s -> 3).requiresCorrectToolForDrops()));
    public static final Block BASALT = reg("basalt", new RotatedPillarBlock(Properties.of().mapColor(MapColor.COLOR_BLACK).strength(1.25F, 4.2F).sound(SoundType.BASALT).requiresCorrectToolForDrops()));
    public static final Block SMOOTH_BASALT = reg("smooth_basalt", stone(MapColor.COLOR_BLACK, 1.25F, 4.2F, SoundType.BASALT));
    public static final Block BLACKSTONE = reg("blackstone", stone(MapColor.COLOR_BLACK, 1.5F, 6.0F, SoundType.STONE));
    public static final Block NETHERRACK = reg("netherrack", stone(MapColor.NETHER, 0.4F, 0.4F, SoundType.NETHERRACK));
    public static final Block END_STONE = reg("end_stone", stone(MapColor.SAND, 3.0F, 9.0F, SoundType.STONE));
    public static final Block COAL_BLOCK = reg("coal_block", stone(MapColor.COLOR_BLACK, 5.0F, 6.0F, SoundType.STONE));
    public static final Block IRON_BLOCK = reg("iron_block", stone(MapColor.METAL, 5.0F, 6.0F, SoundType.METAL));
    public static final Block OAK_PLANKS = reg("oak_planks", new Block(Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava()), "planks");
    public static final Block OAK_LOG = reg("oak_log", new RotatedPillarBlock(Properties.of().mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD).ignitedByLava()), "logs");
    public static final Block BIRCH_LOG = reg("birch_log", new RotatedPillarBlock(Properties.of().mapColor(MapColor.SAND).strength(2.0F).sound(SoundType.WOOD).ignitedByLava()), "logs");
    public static final Block OAK_LEAVES = reg("oak_leaves", new Block(Properties.of().mapColor(MapColor.PLANT).strength(0.2F).sound(SoundType.GRASS).noOcclusion().ignitedByLava()), "leaves");
    public static final Block BIRCH_LEAVES = reg("birch_leaves", new Block(Properties.of().mapColor(MapColor.PLANT).strength(0.2F).sound(SoundType.GRASS).noOcclusion().ignitedByLava()), "leaves");
    public static final Block OAK_SAPLING = reg("oak_sapling", plant(), "saplings");
    public static final Block SHORT_GRASS = reg("short_grass", new Block(Properties.of().mapColor(MapColor.PLANT).replaceable().noCollission().instabreak().sound(SoundType.GRASS).ignitedByLava()));
    public static final Block DANDELION = reg("dandelion", plant(), "flowers", "small_flowers");
    public static final Block POPPY = reg("poppy", plant(), "flowers", "small_flowers");
    public static final Block WHEAT = reg("wheat", plant(), "crops");
    public static final Block WHITE_WOOL = reg("white_wool", new Block(Properties.of().mapColor(MapColor.SNOW).strength(0.8F).sound(SoundType.WOOL).ignitedByLava()), "wool");
    /**
     * Vanilla chests have facing, type and waterlogged properties; this chest has a single state.
     */
    public static final Block CHEST = reg("chest", new ChestBlock(Properties.of().mapColor(MapColor.WOOD).strength(2.5F).sound(SoundType.WOOD).ignitedByLava()));
    /**
     * Vanilla water and lava carry a LEVEL property; here each has one state and always reports
     * its fluid's default state.
     */
    public static final Block WATER = reg("water", new LiquidBlock(Fluids.WATER, Properties.of().mapColor(MapColor.WATER).strength(100.0F).noLootTable()));
    public static final Block LAVA = reg("lava", new LiquidBlock(Fluids.LAVA, Properties.of().mapColor(MapColor.FIRE).strength(100.0F).lightLevel(s -> 15).noLootTable()));
    /**
     * Vanilla fire has age and face properties, and BaseFireBlock.getState gives soul fire on
     * soul-fire bases; in this stub getState always gives this block's default state.
     */
    public static final Block FIRE = reg("fire", new BaseFireBlock(Properties.of().mapColor(MapColor.FIRE).lightLevel(s -> 15).sound(SoundType.WOOL)), "fire");

    private static Block stone(MapColor c, float hardness, float resistance, SoundType sound) {
        return new Block(Properties.of().mapColor(c).strength(hardness, resistance).sound(sound).requiresCorrectToolForDrops());
    }
    private static Block soil(MapColor c, float hardness, SoundType sound) { return new Block(Properties.of().mapColor(c).strength(hardness).sound(sound)); }
    private static Block plant() { return new Block(Properties.of().mapColor(MapColor.PLANT).noCollission().instabreak().sound(SoundType.GRASS).notFullShape()); }

    private static Block reg(String id, Block block, String... tags) {
        BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(id), block);
        for (String t : tags) TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(t)).add(block);
        return block;
    }
}
