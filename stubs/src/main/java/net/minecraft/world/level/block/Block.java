// Stand-in for Minecraft's Block: only the members BrilaLio calls, plus the block-state table and the
// numeric state ids (BLOCK_STATE_REGISTRY, getId, stateById).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each Block builds every combination of its property values in its constructor and numbers the
 * states at once, in construction order; vanilla numbers states only after registration, by
 * walking the block registry from the Blocks class, so ids here also cover blocks that are never
 * registered.
 */
public class Block extends BlockBehaviour {
    public static final int UPDATE_NEIGHBORS = 1, UPDATE_CLIENTS = 2, UPDATE_INVISIBLE = 4, UPDATE_IMMEDIATE = 8,
            UPDATE_KNOWN_SHAPE = 16, UPDATE_SUPPRESS_DROPS = 32, UPDATE_MOVE_BY_PISTON = 64,
            UPDATE_NONE = 4, UPDATE_ALL = 3, UPDATE_ALL_IMMEDIATE = 11;

    private static final List<BlockState> STATES_BY_ID = new ArrayList<>();
    private static final Map<BlockState, Integer> IDS = new IdentityHashMap<>();
    /** Numeric ids of every block state, in creation order. */
    public static final PalettedContainer.Ids<BlockState> BLOCK_STATE_REGISTRY = new PalettedContainer.Ids<>() {
        @Override public int getId(BlockState s) { Integer i = IDS.get(s); return i == null ? -1 : i; }
        @Override public BlockState byId(int id) { return id >= 0 && id < STATES_BY_ID.size() ? STATES_BY_ID.get(id) : null; }
    };

    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> p : stateProperties()) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> c : combos)
                for (Comparable<?> v : p.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(c);
                    m.put(p, v);
                    next.add(m);
                }
            combos = next;
        }
        synchronized (STATES_BY_ID) {
            for (Map<Property<?>, Comparable<?>> c : combos) {
                BlockState s = new BlockState(this, c);
                states.put(c, s);
                IDS.put(s, STATES_BY_ID.size());
                STATES_BY_ID.add(s);
            }
        }
        defaultState = states.get(combos.get(0));
    }

    /** The properties of this block's states (pillars: AXIS). */
    protected List<Property<?>> stateProperties() { return List.of(); }
    protected final void registerDefaultState(BlockState state) { defaultState = state; }

    public final BlockState defaultBlockState() { return defaultState; }
    /** Stand-in internal: the state of this block with exactly these property values. */
    public BlockState stateFor(Map<Property<?>, Comparable<?>> values) { return states.get(values); }
    public boolean isFullShapeOf(BlockState state) { return isFullShape(state); }

    public static int getId(BlockState state) { return state == null ? 0 : Math.max(0, BLOCK_STATE_REGISTRY.getId(state)); }
    public static BlockState stateById(int id) { BlockState s = BLOCK_STATE_REGISTRY.byId(id); return s == null ? Blocks.AIR.defaultBlockState() : s; }

    public FluidState getFluidState(BlockState state) { return Fluids.EMPTY.defaultFluidState(); }
    /** Called each tick for an entity standing on this block. */
    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {}
    public String getDescriptionId() {
        var id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? "block.unregistered" : "block." + id.getNamespace() + "." + id.getPath();
    }
    @Override public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
