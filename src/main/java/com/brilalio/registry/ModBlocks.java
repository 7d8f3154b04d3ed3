/*
 * Registers the mod's blocks under the "brilalio" namespace. The seven MoltenBlock variants all
 * take their properties from glowing() and differ in map color, light, hardness, blast resistance,
 * sound and the float given to the MoltenBlock constructor. Meteorite, impact glass and ash use
 * vanilla block classes with their own properties. ModItems registers a block item for every
 * holder declared here.
 */
package com.brilalio.registry;

import com.brilalio.block.MoltenBlock;

import net.minecraft.util.ColorRGBA;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ColoredFallingBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    private ModBlocks() {}

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("brilalio");

    /**
     * The float passed to MoltenBlock is 1.0 here, 0.0 for glowing obsidian and neutron crystal,
     * 2.0 for the three molten metals and 6.0 for the star core; MoltenBlock decides what it does.
     */
    public static final DeferredBlock<MoltenBlock> MOLTEN_ROCK = BLOCKS.registerBlock("molten_rock",
            p -> new MoltenBlock(p, 1.0f),
            glowing(MapColor.COLOR_ORANGE, 12, 2.0f, 6.0f, SoundType.BASALT));
    /**
     * Hardness 40 and resistance 1200, against molten rock's 2 and 6, make this block far slower
     * to mine and far harder to blow up.
     */
    public static final DeferredBlock<MoltenBlock> GLOWING_OBSIDIAN = BLOCKS.registerBlock("glowing_obsidian",
            p -> new MoltenBlock(p, 0.0f),
            glowing(MapColor.COLOR_PURPLE, 10, 40.0f, 1200.0f, SoundType.STONE));
    public static final DeferredBlock<MoltenBlock> MOLTEN_IRON = BLOCKS.registerBlock("molten_iron",
            p -> new MoltenBlock(p, 2.0f),
            glowing(MapColor.COLOR_ORANGE, 14, 5.0f, 6.0f, SoundType.METAL));
    public static final DeferredBlock<MoltenBlock> MOLTEN_GOLD = BLOCKS.registerBlock("molten_gold",
            p -> new MoltenBlock(p, 2.0f),
            glowing(MapColor.GOLD, 14, 3.0f, 6.0f, SoundType.METAL));
    public static final DeferredBlock<MoltenBlock> MOLTEN_COPPER = BLOCKS.registerBlock("molten_copper",
            p -> new MoltenBlock(p, 2.0f),
            glowing(MapColor.COLOR_ORANGE, 13, 3.0f, 6.0f, SoundType.COPPER));
    /**
     * It has the highest hardness of the set at 75 and shares the top resistance of 3600 with the
     * star core.
     */
    public static final DeferredBlock<MoltenBlock> NEUTRON_CRYSTAL = BLOCKS.registerBlock("neutron_crystal",
            p -> new MoltenBlock(p, 0.0f),
            glowing(MapColor.DIAMOND, 13, 75.0f, 3600.0f, SoundType.AMETHYST));
    /**
     * Light level 15 is the game's maximum, so this is the brightest block here.
     */
    public static final DeferredBlock<MoltenBlock> STAR_CORE = BLOCKS.registerBlock("star_core",
            p -> new MoltenBlock(p, 6.0f),
            glowing(MapColor.COLOR_YELLOW, 15, 60.0f, 3600.0f, SoundType.AMETHYST));

    /**
     * A plain Block that gives no light. Because of requiresCorrectToolForDrops it drops nothing
     * unless it is mined with a tool the block tags accept.
     */
    public static final DeferredBlock<Block> METEORITE = BLOCKS.registerSimpleBlock("meteorite",
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(6.0f, 12.0f)
                    .sound(SoundType.ANCIENT_DEBRIS)
                    .requiresCorrectToolForDrops());
    // Glass-like: see-through, no mob spawns, never suffocates or blocks view.
    public static final DeferredBlock<TransparentBlock> IMPACT_GLASS = BLOCKS.registerBlock("impact_glass",
            TransparentBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_GREEN)
                    .strength(0.6f)
                    .sound(SoundType.GLASS)
                    .noOcclusion()
                    .isValidSpawn((state, level, pos, type) -> false)
                    .isRedstoneConductor((state, level, pos) -> false)
                    .isSuffocating((state, level, pos) -> false)
                    .isViewBlocking((state, level, pos) -> false));
    /**
     * Falls like sand. The ARGB value 0xFF5A5A5A is opaque grey with 0x5A in each color channel,
     * and it colors the dust shown under the block when it is about to fall.
     */
    public static final DeferredBlock<ColoredFallingBlock> ASH_BLOCK = BLOCKS.registerBlock("ash_block",
            p -> new ColoredFallingBlock(new ColorRGBA(0xFF5A5A5A), p),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_GRAY)
                    .strength(0.5f)
                    .sound(SoundType.SAND));

    /** Properties for a self-lit block that renders emissive and with post-processing. */
    private static BlockBehaviour.Properties glowing(MapColor color, int light, float hardness, float resistance,
                                                     SoundType sound) {
        // The lambda returns the same light level for every state. Emissive rendering and
        // post-processing are switched on for every state and position. Since
        // requiresCorrectToolForDrops is set here, no glowing block drops without the right tool.
        return BlockBehaviour.Properties.of()
                .mapColor(color)
                .lightLevel(state -> light)
                .strength(hardness, resistance)
                .sound(sound)
                .requiresCorrectToolForDrops()
                .emissiveRendering((state, level, pos) -> true)
                .hasPostProcess((state, level, pos) -> true);
    }
}
