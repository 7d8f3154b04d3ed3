// Stand-in for Minecraft's BlockBehaviour: the block's Properties (strength, resistance, sound, map colour,
// solidity...) and the behaviour hooks BrilaLio calls; the setters of what nothing reads keep nothing.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;

import java.util.function.ToIntFunction;

/**
 * Vanilla BlockBehaviour decides shapes through getShape and getCollisionShape overrides; here a
 * block's shape is only the hasCollision and fullShape flags set through Properties, so fullness
 * cannot differ between states of one block.
 */
public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final float explosionResistance;

    protected BlockBehaviour(Properties properties) { this.properties = properties; this.explosionResistance = properties.explosionResistance; }

    public Properties properties() { return properties; }
    public float getExplosionResistance() { return explosionResistance; }
    public float defaultDestroyTime() { return properties.destroyTime; }
    /** True when the block's shape is a full cube (false for chests, paths, plants...). */
    protected boolean isFullShape(BlockState state) { return properties.hasCollision && properties.fullShape; }

    @FunctionalInterface public interface StatePredicate { boolean test(BlockState state, BlockGetter level, BlockPos pos); }
    @FunctionalInterface public interface StateArgumentPredicate<A> { boolean test(BlockState state, BlockGetter level, BlockPos pos, A arg); }

    public static class Properties {
        public MapColor mapColor = MapColor.NONE;
        public float destroyTime, explosionResistance;
        public SoundType soundType = SoundType.STONE;
        public boolean hasCollision = true, canOcclude = true, fullShape = true, isAir, replaceable, ignitedByLava, liquid, forceSolidOff;

        public static Properties of() { return new Properties(); }

        public Properties mapColor(MapColor c) { mapColor = c; return this; }
        public Properties strength(float destroy, float resistance) { destroyTime = destroy; explosionResistance = Math.max(0, resistance); return this; }
        public Properties strength(float both) { return strength(both, both); }
        public Properties instabreak() { return strength(0.0F); }
        public Properties sound(SoundType s) { soundType = s; return this; }
        /**
         * Vanilla keeps this function to give each state its own light emission; here the function
         * is dropped, so no state emits light.
         */
        public Properties lightLevel(ToIntFunction<BlockState> f) { return this; }
        public Properties noCollission() { hasCollision = false; canOcclude = false; return this; }
        public Properties noOcclusion() { canOcclude = false; return this; }
        public Properties air() { isAir = true; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        public Properties ignitedByLava() { ignitedByLava = true; return this; }
        public Properties liquid() { liquid = true; return this; }
        public Properties forceSolidOff() { forceSolidOff = true; return this; }
        public Properties requiresCorrectToolForDrops() { return this; }
        public Properties noLootTable() { return this; }
        public Properties emissiveRendering(StatePredicate p) { return this; }
        public Properties hasPostProcess(StatePredicate p) { return this; }
        public Properties isRedstoneConductor(StatePredicate p) { return this; }
        public Properties isSuffocating(StatePredicate p) { return this; }
        public Properties isViewBlocking(StatePredicate p) { return this; }
        public <A> Properties isValidSpawn(StateArgumentPredicate<A> p) { return this; }
        /** Stand-in internal: marks a block whose shape is not a full cube. */
        public Properties notFullShape() { fullShape = false; return this; }
    }
}
