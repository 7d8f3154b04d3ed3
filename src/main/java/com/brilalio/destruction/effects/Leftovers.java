/*
 * Maps a body type and a pick value to the block states a blast leaves behind: floor, wall lining,
 * an upper and lower rim layer, fracture walls and upright basalt. Every public chooser builds a
 * fixed list of candidates and hands it to the shared pick helper, which splits the pick range
 * into equal slots. The rim chooser also fills some of its slots from the surface-debris list. It
 * rescales the same pick for that list, so one random value gives both choices.
 */
package com.brilalio.destruction.effects;

import com.brilalio.destruction.api.BodyType;
import com.brilalio.registry.ModBlocks;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Materials left behind by destruction: crater floor, lining and rim, and fracture walls.
 * The set depends on the body type.
 *
 * <p>Every choice is deterministic in the {@code pick} value from [0,1): the same value
 * always gives the same block.
 */
public final class Leftovers {
    private Leftovers() {}

    /**
     * Slot index is the integer part of t times the list length, clamped to the last index. For
     * example, t = 0.55 with six states gives 3.3, so index 3; t = 1.0 still gives the last entry
     * instead of running past the end.
     */
    private static BlockState pick(double t, BlockState... states) {
        int i = Math.min(states.length - 1, (int) (t * states.length));
        return states[i];
    }

    /** Crater floor, depending on what the body is made of. */
    public static BlockState floor(BodyType type, double pick) {
        return switch (type) {
            // Red sand fills two of the six slots, so any pick below 1/3 gives red sand.
            case MARTIAN -> pick(pick,
                    Blocks.RED_SAND.defaultBlockState(), Blocks.RED_SAND.defaultBlockState(),
                    Blocks.TERRACOTTA.defaultBlockState(), Blocks.RED_TERRACOTTA.defaultBlockState(),
                    Blocks.ORANGE_TERRACOTTA.defaultBlockState(), Blocks.RED_SANDSTONE.defaultBlockState());
            // Eight candidates, each covering a 1/8 band; for example, pick 0.5 gives 4.0, so
            // index 4, mud.
            case EARTHLIKE -> pick(pick,
                    Blocks.DIRT.defaultBlockState(), Blocks.COARSE_DIRT.defaultBlockState(),
                    Blocks.GRAVEL.defaultBlockState(), Blocks.COBBLESTONE.defaultBlockState(),
                    Blocks.MUD.defaultBlockState(), Blocks.COBBLED_DEEPSLATE.defaultBlockState(),
                    Blocks.PACKED_MUD.defaultBlockState(), Blocks.MOSSY_COBBLESTONE.defaultBlockState());
            case OCEAN_WORLD -> pick(pick, Blocks.MUD.defaultBlockState(), Blocks.CLAY.defaultBlockState(),
                    Blocks.GRAVEL.defaultBlockState(), Blocks.SAND.defaultBlockState());
            case LAVA_WORLD -> pick(pick, Blocks.MAGMA_BLOCK.defaultBlockState(), Blocks.BLACKSTONE.defaultBlockState(),
                    ModBlocks.MOLTEN_ROCK.get().defaultBlockState(), Blocks.BASALT.defaultBlockState());
            case GAS_GIANT -> pick(pick, Blocks.SMOOTH_BASALT.defaultBlockState(), Blocks.TUFF.defaultBlockState(),
                    Blocks.CALCITE.defaultBlockState(), Blocks.YELLOW_TERRACOTTA.defaultBlockState(),
                    Blocks.BROWN_TERRACOTTA.defaultBlockState());
            case ICE_GIANT -> pick(pick, Blocks.PACKED_ICE.defaultBlockState(), Blocks.BLUE_ICE.defaultBlockState(),
                    Blocks.SMOOTH_BASALT.defaultBlockState(), Blocks.CYAN_TERRACOTTA.defaultBlockState());
            case ICY -> pick(pick, Blocks.PACKED_ICE.defaultBlockState(), Blocks.SNOW_BLOCK.defaultBlockState(),
                    Blocks.BLUE_ICE.defaultBlockState(), Blocks.GRAVEL.defaultBlockState());
            // Both stellar types share this three-entry list, each taking a third of the range.
            case STAR, WHITE_DWARF -> pick(pick, Blocks.MAGMA_BLOCK.defaultBlockState(),
                    ModBlocks.MOLTEN_ROCK.get().defaultBlockState(),
                    ModBlocks.GLOWING_OBSIDIAN.get().defaultBlockState());
            // Plain obsidian is listed twice, so it covers picks in [0.25, 0.5) and [0.75, 1).
            case NEUTRON_STAR -> pick(pick, ModBlocks.GLOWING_OBSIDIAN.get().defaultBlockState(),
                    Blocks.OBSIDIAN.defaultBlockState(), Blocks.CRYING_OBSIDIAN.defaultBlockState(),
                    Blocks.OBSIDIAN.defaultBlockState());
            case BLACK_HOLE -> pick(pick, Blocks.OBSIDIAN.defaultBlockState(), Blocks.CRYING_OBSIDIAN.defaultBlockState(),
                    Blocks.BLACKSTONE.defaultBlockState(), Blocks.END_STONE.defaultBlockState());
            case METEOR -> pick(pick, Blocks.MAGMA_BLOCK.defaultBlockState(), Blocks.BLACKSTONE.defaultBlockState(),
                    Blocks.NETHERRACK.defaultBlockState());
            // Any body type without its own case above lands here.
            default -> pick(pick, Blocks.GRAVEL.defaultBlockState(), Blocks.ANDESITE.defaultBlockState(),
                    Blocks.TUFF.defaultBlockState(), Blocks.SMOOTH_BASALT.defaultBlockState(),
                    Blocks.COBBLESTONE.defaultBlockState());
        };
    }

    /** Lining of the crater walls. */
    public static BlockState lining(BodyType type, double pick) {
        // This check comes first, so a type that is stellar gets the molten list even if a later
        // check would also match it.
        if (type.isStellar() || type == BodyType.LAVA_WORLD) {
            return pick(pick, Blocks.MAGMA_BLOCK.defaultBlockState(),
                    ModBlocks.MOLTEN_ROCK.get().defaultBlockState(), Blocks.BASALT.defaultBlockState(),
                    ModBlocks.GLOWING_OBSIDIAN.get().defaultBlockState());
        }
        if (type == BodyType.ICY || type == BodyType.ICE_GIANT) {
            return pick(pick, Blocks.PACKED_ICE.defaultBlockState(), Blocks.SMOOTH_BASALT.defaultBlockState(),
                    Blocks.TUFF.defaultBlockState());
        }
        // Fallback for every type that is neither stellar, a lava world, icy nor an ice giant.
        return pick(pick, Blocks.BASALT.defaultBlockState(), Blocks.BLACKSTONE.defaultBlockState(),
                Blocks.MAGMA_BLOCK.defaultBlockState(), Blocks.SMOOTH_BASALT.defaultBlockState(),
                Blocks.OBSIDIAN.defaultBlockState());
    }

    /** Crater rim. {@code overlay} is the top layer of the rim, otherwise a lower one. */
    public static BlockState rim(BodyType type, double pick, boolean overlay) {
        if (overlay) {
            // For stellar types a pick below 0.15 returns glowing obsidian before the slot split.
            // Other types with the same pick fall into slot 0 and get magma.
            if (type.isStellar() && pick < 0.15) return ModBlocks.GLOWING_OBSIDIAN.get().defaultBlockState();
            // Seven slots; slots 4 and 5 come from surface debris. Both debris calls run on every
            // call, even though only one slot is used. For pick 0.65: 0.65 × 7 = 4.55 selects slot
            // 4. That slot's debris pick is 4.55 % 1 = 0.55, so slot 4's band [4/7, 5/7) spreads
            // across the whole [0,1) range again.
            return pick(pick, Blocks.MAGMA_BLOCK.defaultBlockState(),
                    ModBlocks.MOLTEN_ROCK.get().defaultBlockState(), Blocks.BLACKSTONE.defaultBlockState(),
                    Blocks.BASALT.defaultBlockState(), surfaceDebris(type, pick * 7 % 1),
                    surfaceDebris(type, pick * 3 % 1), Blocks.COBBLED_DEEPSLATE.defaultBlockState());
        }
        // Lower rim layer: eight slots, with debris at indexes 5 and 6, rescaled by 13 and 5 so
        // they vary independently of the outer pick.
        return pick(pick, Blocks.BLACKSTONE.defaultBlockState(), Blocks.BASALT.defaultBlockState(),
                Blocks.COBBLED_DEEPSLATE.defaultBlockState(), Blocks.MAGMA_BLOCK.defaultBlockState(),
                Blocks.TUFF.defaultBlockState(), surfaceDebris(type, pick * 13 % 1),
                surfaceDebris(type, pick * 5 % 1), Blocks.OBSIDIAN.defaultBlockState());
    }

    /** Material that the destruction LEAVES on the surface around the crater. */
    private static BlockState surfaceDebris(BodyType type, double pick) {
        return switch (type) {
            case EARTHLIKE -> pick(pick, Blocks.DIRT.defaultBlockState(), Blocks.COBBLESTONE.defaultBlockState(),
                    Blocks.GRAVEL.defaultBlockState());
            case MARTIAN -> pick(pick, Blocks.RED_TERRACOTTA.defaultBlockState(), Blocks.RED_SANDSTONE.defaultBlockState());
            case ICY, ICE_GIANT -> pick(pick, Blocks.PACKED_ICE.defaultBlockState(), Blocks.SNOW_BLOCK.defaultBlockState());
            // Ignores the pick and always returns the same block for this type.
            case NEUTRON_STAR -> ModBlocks.NEUTRON_CRYSTAL.get().defaultBlockState();
            default -> pick(pick, Blocks.COBBLESTONE.defaultBlockState(), Blocks.GRAVEL.defaultBlockState());
        };
    }

    public static BlockState basaltColumn() {
        // Forces the pillar axis to Y so the column stands vertically.
        return Blocks.BASALT.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y);
    }

    /** Fracture wall: red-hot in places, cooled in others. */
    public static BlockState crackWall(double pick) {
        // Magma is listed first and last, so it takes two of the five slots: any pick below 0.2 or
        // at least 0.8.
        return pick(pick, Blocks.MAGMA_BLOCK.defaultBlockState(),
                ModBlocks.MOLTEN_ROCK.get().defaultBlockState(), Blocks.BASALT.defaultBlockState(),
                ModBlocks.GLOWING_OBSIDIAN.get().defaultBlockState(), Blocks.MAGMA_BLOCK.defaultBlockState());
    }
}
