// Stand-in for Minecraft's Level: blocks through overridable chunk access (getChunk/hasChunk), the entity
// list, a real voxel raycast (clip), heights; only the members BrilaLio calls plus what the world needs.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld"), NETHER = key("the_nether"), END = key("the_end");
    public static final int MIN_Y = -64, HEIGHT = 384, SEA_LEVEL = 63;

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    protected final List<Entity> entities = new ArrayList<>();
    private final DamageSources damageSources = new DamageSources();
    private final LevelLightEngine lightEngine = new LevelLightEngine();

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) { this.dimension = dimension; this.isClientSide = isClientSide; }

    private static ResourceKey<Level> key(String path) { return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(path)); }

    public ResourceKey<Level> dimension() { return dimension; }
    @Override public boolean isClientSide() { return isClientSide; }
    public MinecraftServer getServer() { return null; }
    public RegistryAccess registryAccess() { return RegistryAccess.BUILTIN; }
    public DamageSources damageSources() { return damageSources; }
    public LevelLightEngine getLightEngine() { return lightEngine; }

    // ---- chunks: overridable (ServerLevel owns them, ClientLevel delegates) ----
    /** The chunk at chunk coordinates, loaded (generated if needed). */
    public abstract LevelChunk getChunk(int cx, int cz);
    /** Whether the chunk is loaded (overridable; a level that delegates may keep this default). */
    public boolean hasChunk(int cx, int cz) { return true; }

    public LevelChunk getChunkAt(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }
    public boolean hasChunkAt(BlockPos pos) { return hasChunk(pos.getX() >> 4, pos.getZ() >> 4); }
    public boolean isLoaded(BlockPos pos) { return !isOutsideBuildHeight(pos) && hasChunkAt(pos); }
    @Override public int getMinBuildHeight() { return MIN_Y; }
    @Override public int getHeight() { return HEIGHT; }
    public int getSectionsCount() { return HEIGHT >> 4; }
    public int getSeaLevel() { return SEA_LEVEL; }

    @Override public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Blocks.VOID_AIR.defaultBlockState();
        return getChunkAt(pos).getBlockState(pos);
    }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return isOutsideBuildHeight(pos) ? null : getChunkAt(pos).getBlockEntity(pos); }
    public boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }

    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        // Only flag 64 is passed on here, while Minecraft's setBlock also acts on other flags,
        // such as 1 for neighbour updates and 2 for sending the change to clients.
        BlockState old = getChunkAt(pos).setBlockState(pos, state, (flags & 64) != 0);
        return old != null;
    }
    /**
     * This always writes air, while Minecraft's removeBlock writes the block of the fluid that was
     * there, so a waterlogged block leaves its water behind.
     */
    public boolean removeBlock(BlockPos pos, boolean isMoving) { return setBlock(pos, Blocks.AIR.defaultBlockState(), 3 | (isMoving ? 64 : 0)); }

    /** World x, z: the y above the top block matching the heightmap type (minY for an empty column). */
    public int getHeight(Heightmap.Types type, int x, int z) { return getChunk(x >> 4, z >> 4).getHeight(type, x & 15, z & 15) + 1; }

    // ---- raycast ----
    /** A voxel walk from the start to the end; stops at the first block (or fluid) the context picks. */
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = floor(from.x), y = floor(from.y), z = floor(from.z);
        int ex = floor(to.x), ey = floor(to.y), ez = floor(to.z);
        int sx = Double.compare(dx, 0), sy = Double.compare(dy, 0), sz = Double.compare(dz, 0);
        double tdx = sx == 0 ? Double.MAX_VALUE : Math.abs(1 / dx), tdy = sy == 0 ? Double.MAX_VALUE : Math.abs(1 / dy), tdz = sz == 0 ? Double.MAX_VALUE : Math.abs(1 / dz);
        double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? 1 - frac(from.x) : frac(from.x));
        double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? 1 - frac(from.y) : frac(from.y));
        double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? 1 - frac(from.z) : frac(from.z));
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, y, z);
        Direction face = null;
        double t = 0;
        for (int steps = 0; steps < 1 << 16; steps++) {
            BlockState state = getBlockState(pos);
            if (ctx.blockMode().stops(state) || ctx.fluidMode().canPick(state.getFluidState())) {
                // The hit point here is where the ray enters the block's cell, while Minecraft
                // clips against the block's shape, so for a slab or fence its hit point and face
                // can differ.
                Vec3 at = new Vec3(from.x + dx * t, from.y + dy * t, from.z + dz * t);
                if (face == null) return new BlockHitResult(at, nearest(-dx, -dy, -dz), pos.immutable(), true);
                return new BlockHitResult(at, face, pos.immutable(), false);
            }
            if (x == ex && y == ey && z == ez) break;
            if (tx <= ty && tx <= tz) { if (tx > 1) break; t = tx; x += sx; tx += tdx; face = sx > 0 ? Direction.WEST : Direction.EAST; }
            else if (ty <= tz) { if (ty > 1) break; t = ty; y += sy; ty += tdy; face = sy > 0 ? Direction.DOWN : Direction.UP; }
            else { if (tz > 1) break; t = tz; z += sz; tz += tdz; face = sz > 0 ? Direction.NORTH : Direction.SOUTH; }
            pos.set(x, y, z);
        }
        return BlockHitResult.miss(to, nearest(dx, dy, dz), BlockPos.containing(to.x, to.y, to.z));
    }

    private static int floor(double v) { return (int) Math.floor(v); }
    private static double frac(double v) { return v - Math.floor(v); }
    private static Direction nearest(double x, double y, double z) {
        double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
        if (ax >= ay && ax >= az) return x >= 0 ? Direction.EAST : Direction.WEST;
        if (ay >= az) return y >= 0 ? Direction.UP : Direction.DOWN;
        return z >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    // ---- entities ----
    public boolean addFreshEntity(Entity entity) {
        if (entities.contains(entity)) return false;
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }
    /** Stand-in internal: take an entity out of this level's list (dimension change, logout). */
    public void removeEntity(Entity entity) { entities.remove(entity); }
    public Iterable<Entity> getAllEntities() { return List.copyOf(live(Entity.class)); }
    public Entity getEntity(int id) { for (Entity e : live(Entity.class)) if (e.getId() == id) return e; return null; }
    public Entity getEntity(UUID id) { for (Entity e : live(Entity.class)) if (e.getUUID().equals(id)) return e; return null; }
    public List<? extends Player> players() { return live(Player.class); }

    protected <T extends Entity> List<T> live(Class<T> cls) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) if (!e.isRemoved() && cls.isInstance(e)) out.add(cls.cast(e));
        return out;
    }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, AABB box) {
        List<T> out = new ArrayList<>();
        for (T e : live(cls)) if (e.getBoundingBox().intersects(box)) out.add(e);
        return out;
    }

    /** True when the entity's box overlaps no block with collision. */
    public boolean noCollision(Entity entity) { return noCollision(entity.getBoundingBox()); }
    /**
     * Each overlapped cell here counts as a full cube with collision or none, while Minecraft
     * tests the blocks' collision shapes, entities with hard collision and the world border.
     */
    public boolean noCollision(AABB box) {
        for (int x = floor(box.minX); x <= floor(box.maxX - 1e-7); x++)
            for (int y = floor(box.minY); y <= floor(box.maxY - 1e-7); y++)
                for (int z = floor(box.minZ); z <= floor(box.maxZ - 1e-7); z++)
                    if (getBlockState(new BlockPos(x, y, z)).hasCollision()) return false;
        return true;
    }

    /** Ticks every entity and drops removed ones. */
    public void tickEntities() {
        for (Entity e : List.copyOf(entities)) if (!e.isRemoved()) e.tick();
        entities.removeIf(Entity::isRemoved);
    }

    // ---- sounds and particles (kept by the client side; the server forwards sounds to listeners) ----
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {}
    public void addParticle(ParticleOptions particle, double x, double y, double z, double vx, double vy, double vz) {}
}
