// Stand-in for Minecraft's ClipContext: the ray and what it stops at, for Level.clip.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from, to;
    private final Block block;
    private final Fluid fluid;
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from; this.to = to; this.block = block; this.fluid = fluid; this.entity = entity;
    }

    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }
    public Block blockMode() { return block; }
    public Fluid fluidMode() { return fluid; }
    public Entity getEntity() { return entity; }

    /** Which blocks stop the ray: COLLIDER only blocks with collision, OUTLINE/VISUAL any non-air block except fluids. */
    public enum Block {
        COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING;

        /**
         * Whole blocks stand in for shapes here: Minecraft tests each mode's voxel shape against
         * the ray, and FALLDAMAGE_RESETTING also stops at blocks tagged fall_damage_resetting.
         */
        public boolean stops(BlockState s) {
            if (s.isAir() || s.liquid()) return false;
            return this == COLLIDER || this == FALLDAMAGE_RESETTING ? s.hasCollision() : true;
        }
    }

    public enum Fluid {
        NONE, SOURCE_ONLY, ANY, WATER;

        public boolean canPick(FluidState f) {
            if (f.isEmpty()) return false;
            return switch (this) {
                case NONE -> false;
                case SOURCE_ONLY -> f.isSource();
                case ANY -> true;
                case WATER -> f.is(net.minecraft.tags.FluidTags.WATER);
            };
        }
    }
}
