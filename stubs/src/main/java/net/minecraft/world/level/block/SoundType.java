// Stand-in for Minecraft's SoundType: only the members BrilaLio calls (constants compared by identity).
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/**
 * Each constant holds only a name, where vanilla SoundType holds volume, pitch and five sound
 * events given at construction; here getBreakSound builds "block.<name>.break" on its first call
 * and caches it.
 */
public class SoundType {
    public static final SoundType WOOD = new SoundType("wood"), GRAVEL = new SoundType("gravel"), GRASS = new SoundType("grass"),
            STONE = new SoundType("stone"), METAL = new SoundType("metal"), GLASS = new SoundType("glass"), WOOL = new SoundType("wool"),
            SAND = new SoundType("sand"), SNOW = new SoundType("snow"), POWDER_SNOW = new SoundType("powder_snow"),
            MOSS = new SoundType("moss"), MOSS_CARPET = new SoundType("moss_carpet"), AZALEA_LEAVES = new SoundType("azalea_leaves"),
            CHERRY_LEAVES = new SoundType("cherry_leaves"), CHERRY_WOOD = new SoundType("cherry_wood"), BAMBOO_WOOD = new SoundType("bamboo_wood"),
            NETHER_WOOD = new SoundType("nether_wood"), STEM = new SoundType("stem"), COPPER = new SoundType("copper"),
            NETHERITE_BLOCK = new SoundType("netherite_block"), ANCIENT_DEBRIS = new SoundType("ancient_debris"),
            AMETHYST = new SoundType("amethyst_block"), AMETHYST_CLUSTER = new SoundType("amethyst_cluster"),
            BASALT = new SoundType("basalt"), ROOTED_DIRT = new SoundType("rooted_dirt"), MUD = new SoundType("mud"),
            PACKED_MUD = new SoundType("packed_mud"), TUFF = new SoundType("tuff"), CALCITE = new SoundType("calcite"),
            DEEPSLATE = new SoundType("deepslate"), NETHERRACK = new SoundType("netherrack"), EMPTY = new SoundType("empty");

    private final String name;
    private SoundEvent breakSound;

    public SoundType(String name) { this.name = name; }

    private static SoundEvent event(String id) { return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(id)); }

    public SoundEvent getBreakSound() { return breakSound != null ? breakSound : (breakSound = event("block." + name + ".break")); }
    @Override public String toString() { return "SoundType[" + name + "]"; }
}
