// Stand-in for Minecraft's Fluids: the fluids the world holds, registered into BuiltInRegistries.FLUID.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.resources.ResourceLocation;

public final class Fluids {
    private Fluids() {}

    /**
     * No flowing fluids exist here, and tags are filled in code rather than from data packs.
     */
    public static final Fluid EMPTY = register("empty", new Fluid(true));
    public static final Fluid WATER = register("water", new Fluid(false));
    public static final Fluid LAVA = register("lava", new Fluid(false));

    static {
        FluidTags.WATER.add(WATER);
        TagKey.create(Registries.FLUID, ResourceLocation.withDefaultNamespace("lava")).add(LAVA);
    }

    private static Fluid register(String id, Fluid f) { return BuiltInRegistries.FLUID.register(ResourceLocation.withDefaultNamespace(id), f); }
}
