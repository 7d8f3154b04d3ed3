// Stand-in for Minecraft's BlockState: one shared instance per block and property values; only the members
// BrilaLio calls. CODEC writes "namespace:path[prop=value,...]".
package net.minecraft.world.level.block.state;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One instance exists per block and value combination, found through Block.stateFor, so setValue
 * returns a shared instance. Vanilla BlockState caches per-state data such as shapes and light,
 * while every query here reads the block's Properties, so all states of a block answer alike.
 */
public final class BlockState {
    /**
     * Vanilla CODEC encodes a map with Name and Properties fields; this one is a single string.
     */
    public static final Codec<BlockState> CODEC = Codec.STRING.xmap(BlockState::parse, BlockState::toString);

    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) { this.block = block; this.values = values; }

    public Block getBlock() { return block; }
    public boolean is(Block b) { return block == b; }
    public boolean is(TagKey<Block> tag) { return tag.contains(block); }
    public boolean isAir() { return block.properties().isAir; }
    public FluidState getFluidState() { return block.getFluidState(this); }
    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return block.properties().destroyTime; }
    public boolean canBeReplaced() { return block.properties().replaceable; }
    public boolean ignitedByLava() { return block.properties().ignitedByLava; }
    public boolean liquid() { return block.properties().liquid; }
    public boolean hasBlockEntity() { return block instanceof EntityBlock; }
    public SoundType getSoundType() { return block.properties().soundType; }
    public MapColor getMapColor(BlockGetter level, BlockPos pos) { return block.properties().mapColor; }
    public boolean canOcclude() { return block.properties().canOcclude; }
    public boolean hasCollision() { return block.properties().hasCollision; }
    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) { return block.isFullShapeOf(this); }
    /**
     * The face is ignored; vanilla tests the support shape of that side.
     */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) { return block.isFullShapeOf(this); }
    public boolean isSolidRender(BlockGetter level, BlockPos pos) { return canOcclude() && block.isFullShapeOf(this); }
    /** Legacy solidity: collides and is not replaceable (forceSolidOff overrides). */
    public boolean isSolid() {
        BlockBehaviour.Properties p = block.properties();
        return !p.forceSolidOff && p.hasCollision && !p.replaceable && !p.liquid;
    }
    public boolean blocksMotion() { return isSolid(); }

    public Collection<Property<?>> getProperties() { return values.keySet(); }
    public boolean hasProperty(Property<?> p) { return values.containsKey(p); }
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> p) {
        Comparable<?> v = values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + this);
        return (T) v;
    }
    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> p, V value) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + this);
        Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(values);
        m.put(p, value);
        BlockState s = block.stateFor(m);
        if (s == null) throw new IllegalArgumentException("Cannot set property " + p + " to " + value + " on " + block);
        return s;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override public String toString() {
        StringBuilder sb = new StringBuilder(String.valueOf(BuiltInRegistries.BLOCK.getKey(block)));
        if (!values.isEmpty()) {
            sb.append('[');
            boolean first = true;
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                sb.append(e.getKey().getName()).append('=').append(((Property) e.getKey()).getName((Comparable) e.getValue()));
            }
            sb.append(']');
        }
        return sb.toString();
    }

    /** Parses "namespace:path[prop=value,...]"; unknown blocks read as air. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static BlockState parse(String s) {
        int b = s.indexOf('[');
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(b < 0 ? s : s.substring(0, b)));
        if (block == null) return Blocks.AIR.defaultBlockState();
        BlockState state = block.defaultBlockState();
        if (b >= 0 && s.endsWith("]") && s.length() > b + 2) {
            for (String kv : s.substring(b + 1, s.length() - 1).split(",")) {
                String[] p = kv.split("=", 2);
                for (Property<?> prop : state.getProperties()) {
                    // Unknown property names and values that fail to parse are skipped, where
                    // vanilla's block-state parser reports an error.
                    if (p.length == 2 && prop.getName().equals(p[0].trim())) {
                        Comparable v = prop.parse(p[1].trim());
                        if (v != null) state = state.setValue((Property) prop, v);
                    }
                }
            }
        }
        return state;
    }
}
