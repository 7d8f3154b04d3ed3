/*
 * Describes one cataclysm as mostly immutable settings fixed through the nested Builder:
 * dimension, center, radii, blast class, body type, seed, shape, visual id and effect switches. It
 * also carries a few runtime fields. The id, start tick, group, surface height and chunk progress
 * can change after construction, so the engine and jobs update one shared object in place. save
 * writes every field to an NBT tag and packs the boolean switches into one int bitmask. load
 * rebuilds the event through the same Builder, then restores the runtime fields directly.
 */
package com.brilalio.destruction.api;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A single cataclysm: where, how big, what kind of body, and which effects apply.
 * Built by callers and handed to {@link CataclysmEngine}.
 */
public final class DestructionEvent {
    public static final int SHAPE_CRATER = 0;
    public static final int SHAPE_SPHERE = 1;

    /**
     * Stays 0 until assigned; CataclysmEngine treats 0 as unassigned.
     */
    private long id;
    private final ResourceKey<Level> dimension;
    /**
     * Not final, because resolveSurface can replace y with a concrete surface height.
     */
    private double x, y, z;
    /** Surface radius — the rim of the excavation. */
    private final float radius;
    /** Shockwave radius (>= radius). */
    private final float shockwaveRadius;
    /** 0..10. */
    private final int blastClass;
    private final BodyType bodyType;
    private final long seed;
    /**
     * Compared against SHAPE_CRATER and SHAPE_SPHERE elsewhere; any int is accepted here.
     */
    private final int shape;
    private final String visualId;
    private final boolean destroyBlocks;
    private final boolean damageEntities;
    private final boolean worldFracture;
    private final boolean breakVoid;
    private final boolean structuralCollapse;
    private final boolean spawnMeteors;
    private final boolean skyEffects;
    private final boolean broadcastVisuals;
    /**
     * Cleared by resolveSurface once y holds a real height.
     */
    private boolean surfaceRelative;
    @Nullable private final UUID sourceEntity;
    private final float scale;
    /** Group id shared by related blasts. */
    private long group;
    /** Whether the crater fills with an impact ocean. */
    private final boolean ocean;

    // Runtime progress.
    private long startTick;
    /**
     * Progress counters that processing code sets and bumps; they are saved and reloaded with the
     * event.
     */
    private int chunksProcessed;
    private int chunksTotal;

    /**
     * Copies plain values out of the builder, so later builder calls do not change a built event;
     * startTick and the chunk counters start at zero.
     */
    private DestructionEvent(Builder builder) {
        this.id = builder.id;
        this.dimension = builder.dimension;
        this.x = builder.center.x;
        this.y = builder.center.y;
        this.z = builder.center.z;
        this.radius = builder.radius;
        // Clamps so the shockwave never sits inside the crater rim: radius 40 with shockwaveRadius
        // 30 gives 40 for both. outerRadius relies on this.
        this.shockwaveRadius = Math.max(builder.radius, builder.shockwaveRadius);
        this.blastClass = builder.blastClass;
        this.bodyType = builder.bodyType;
        this.seed = builder.seed;
        this.shape = builder.shape;
        this.visualId = builder.visualId;
        this.destroyBlocks = builder.destroyBlocks;
        this.damageEntities = builder.damageEntities;
        this.worldFracture = builder.worldFracture;
        this.breakVoid = builder.breakVoid;
        this.structuralCollapse = builder.structuralCollapse;
        this.spawnMeteors = builder.spawnMeteors;
        this.skyEffects = builder.skyEffects;
        this.broadcastVisuals = builder.broadcastVisuals;
        this.surfaceRelative = builder.surfaceRelative;
        this.sourceEntity = builder.sourceEntity;
        this.scale = builder.scale;
        this.group = builder.group;
        this.ocean = builder.ocean;
    }

    public static Builder builder(ResourceKey<Level> dimension, Vec3 center) {
        return new Builder(dimension, center);
    }

    // ---- accessors -----------------------------------------------------------------------

    public long id() { return id; }
    public ResourceKey<Level> dimension() { return dimension; }
    public double x() { return x; }
    public double y() { return y; }
    public double z() { return z; }
    /**
     * Built fresh from the current coordinates, so it reflects a later resolveSurface.
     */
    public Vec3 center() { return new Vec3(x, y, z); }
    public float radius() { return radius; }
    public float shockwaveRadius() { return shockwaveRadius; }
    public int blastClass() { return blastClass; }
    public BodyType bodyType() { return bodyType; }
    public long seed() { return seed; }
    public int shape() { return shape; }
    public String visualId() { return visualId; }
    public boolean destroyBlocks() { return destroyBlocks; }
    public boolean damageEntities() { return damageEntities; }
    public boolean worldFracture() { return worldFracture; }
    public boolean breakVoid() { return breakVoid; }
    public boolean structuralCollapse() { return structuralCollapse; }
    public boolean spawnMeteors() { return spawnMeteors; }
    public boolean skyEffects() { return skyEffects; }
    public boolean broadcastVisuals() { return broadcastVisuals; }
    public boolean surfaceRelative() { return surfaceRelative; }
    @Nullable public UUID sourceEntity() { return sourceEntity; }
    public float scale() { return scale; }
    public long group() { return group; }
    public boolean ocean() { return ocean; }

    /** Assigns a shared group id. */
    public void setGroup(long group) { this.group = group; }

    public long startTick() { return startTick; }
    public int chunksProcessed() { return chunksProcessed; }
    public int chunksTotal() { return chunksTotal; }

    // ---- mutation (builder-time and runtime) ---------------------------------------------

    public void assignId(long id) { this.id = id; }
    public void setStartTick(long tick) { this.startTick = tick; }
    public void setChunksTotal(int total) { this.chunksTotal = total; }
    public void incrementProcessed() { this.chunksProcessed++; }

    /** Replaces a surface-relative Y with the concrete surface height, only once. */
    public void resolveSurface(double surfaceY) {
        // Only the first call on a surface-relative event has effect: resolveSurface(72) sets y to
        // 72, and a later resolveSurface(90) is ignored. An event that was never surface-relative
        // keeps its y.
        if (surfaceRelative) {
            this.y = surfaceY;
            this.surfaceRelative = false;
        }
    }

    /** Outer edge affected by this event — the larger of crater and shockwave. */
    public double outerRadius() {
        // Returns shockwaveRadius alone because the constructor keeps it at least as large as
        // radius.
        return shockwaveRadius;
    }

    // ---- persistence ---------------------------------------------------------------------

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.putLong("id", id);
        t.putString("dim", dimension.location().toString());
        t.putDouble("x", x);
        t.putDouble("y", y);
        t.putDouble("z", z);
        t.putFloat("r", radius);
        t.putFloat("sr", shockwaveRadius);
        t.putInt("cls", blastClass);
        t.putInt("type", bodyType.ordinal());
        t.putLong("seed", seed);
        t.putInt("shape", shape);
        t.putString("vis", visualId);
        // Bit layout: 1 blocks, 2 entities, 4 fracture, 8 void, 16 collapse, 32 meteors, 64 sky,
        // 128 visuals, 256 surface-relative, 512 ocean; load decodes the same bits. An event
        // resolved before saving stores bit 256 clear, so it reloads with its concrete y.
        int flags = (destroyBlocks ? 1 : 0) | (damageEntities ? 2 : 0) | (worldFracture ? 4 : 0)
                | (breakVoid ? 8 : 0) | (structuralCollapse ? 16 : 0) | (spawnMeteors ? 32 : 0)
                | (skyEffects ? 64 : 0) | (broadcastVisuals ? 128 : 0) | (surfaceRelative ? 256 : 0)
                | (ocean ? 512 : 0);
        t.putInt("flags", flags);
        // A null source writes no key, which load reads back as null.
        if (sourceEntity != null) t.putUUID("src", sourceEntity);
        t.putFloat("scale", scale);
        t.putLong("group", group);
        t.putLong("start", startTick);
        t.putInt("done", chunksProcessed);
        t.putInt("total", chunksTotal);
        return t;
    }

    public static DestructionEvent load(CompoundTag t) {
        // The dimension was stored as its location string and is recreated here as a dimension
        // key.
        ResourceKey<Level> dim = ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.parse(t.getString("dim")));
        int flags = t.getInt("flags");
        // The shockwave radius passes through the constructor's clamp again, and blast class
        // through the builder's 0..10 clamp. An unknown body ordinal becomes ROCKY, a missing
        // scale key defaults to 1.0, and the stored seed replaces the builder's random one.
        Builder b = builder(dim, new Vec3(t.getDouble("x"), t.getDouble("y"), t.getDouble("z")))
                .radius(t.getFloat("r"))
                .shockwaveRadius(t.getFloat("sr"))
                .blastClass(t.getInt("cls"))
                .bodyType(BodyType.byOrdinal(t.getInt("type")))
                .seed(t.getLong("seed"))
                .shape(t.getInt("shape"))
                .visualId(t.getString("vis"))
                .destroyBlocks((flags & 1) != 0)
                .damageEntities((flags & 2) != 0)
                .worldFracture((flags & 4) != 0)
                .breakVoid((flags & 8) != 0)
                .structuralCollapse((flags & 16) != 0)
                .spawnMeteors((flags & 32) != 0)
                .skyEffects((flags & 64) != 0)
                .broadcastVisuals((flags & 128) != 0)
                .surfaceRelative((flags & 256) != 0)
                .ocean((flags & 512) != 0)
                .scale(t.contains("scale") ? t.getFloat("scale") : 1.0F)
                .group(t.getLong("group"))
                .source(t.hasUUID("src") ? t.getUUID("src") : null);
        DestructionEvent e = b.build();
        // The id and progress are written straight into the fields after build, because the
        // builder's id is left at 0 and the constructor starts the counters at zero.
        e.id = t.getLong("id");
        e.startTick = t.getLong("start");
        e.chunksProcessed = t.getInt("done");
        e.chunksTotal = t.getInt("total");
        return e;
    }

    @Override
    public String toString() {
        // Coordinates are cast to int, which truncates toward zero, so x = -3.7 prints as -3.
        return "DestructionEvent{id=" + id + ", " + bodyType + " class " + blastClass
                + " at " + (int) x + "," + (int) y + "," + (int) z
                + " r=" + radius + " shock=" + shockwaveRadius + "}";
    }

    // ---- builder -------------------------------------------------------------------------

    public static final class Builder {
        private long id;
        private final ResourceKey<Level> dimension;
        private final Vec3 center;
        /**
         * Defaults for an unconfigured builder are a class-1 rocky crater of radius 32 with a 96
         * shockwave and most effects switched on.
         */
        private float radius = 32;
        private float shockwaveRadius = 96;
        private int blastClass = 1;
        private BodyType bodyType = BodyType.ROCKY;
        /**
         * Each builder draws a fresh random seed unless seed() overrides it.
         */
        private long seed = ThreadLocalRandom.current().nextLong();
        private int shape = SHAPE_CRATER;
        private String visualId = "moon";
        private boolean destroyBlocks = true;
        private boolean damageEntities = true;
        private boolean worldFracture = false;
        private boolean breakVoid = false;
        private boolean structuralCollapse = true;
        private boolean spawnMeteors = true;
        private boolean skyEffects = true;
        private boolean broadcastVisuals = true;
        private boolean surfaceRelative = false;
        @Nullable private UUID sourceEntity;
        private float scale = 1.0F;
        private long group;
        private boolean ocean;

        private Builder(ResourceKey<Level> dimension, Vec3 center) {
            this.dimension = dimension;
            this.center = center;
        }

        public Builder radius(float r) { this.radius = r; return this; }
        public Builder shockwaveRadius(float r) { this.shockwaveRadius = r; return this; }
        /**
         * Clamps to 0..10, so 14 becomes 10 and -2 becomes 0.
         */
        public Builder blastClass(int c) { this.blastClass = Math.max(0, Math.min(10, c)); return this; }
        public Builder bodyType(BodyType t) { this.bodyType = t; return this; }
        public Builder seed(long s) { this.seed = s; return this; }
        public Builder shape(int s) { this.shape = s; return this; }
        public Builder visualId(String v) { this.visualId = v; return this; }
        public Builder destroyBlocks(boolean v) { this.destroyBlocks = v; return this; }
        public Builder damageEntities(boolean v) { this.damageEntities = v; return this; }
        public Builder worldFracture(boolean v) { this.worldFracture = v; return this; }
        public Builder breakVoid(boolean v) { this.breakVoid = v; return this; }
        public Builder structuralCollapse(boolean v) { this.structuralCollapse = v; return this; }
        public Builder spawnMeteors(boolean v) { this.spawnMeteors = v; return this; }
        public Builder skyEffects(boolean v) { this.skyEffects = v; return this; }
        public Builder broadcastVisuals(boolean v) { this.broadcastVisuals = v; return this; }
        public Builder surfaceRelative(boolean v) { this.surfaceRelative = v; return this; }
        public Builder source(@Nullable UUID entity) { this.sourceEntity = entity; return this; }
        /**
         * An id set here is kept by CataclysmEngine, which allocates one only when the id is 0.
         */
        public Builder id(long id) { this.id = id; return this; }
        public Builder scale(float s) { this.scale = s; return this; }
        public Builder group(long g) { this.group = g; return this; }
        public Builder ocean(boolean v) { this.ocean = v; return this; }

        /**
         * Each call makes a new event from the current builder values, so repeated builds from one
         * builder share a seed unless seed() is called between them.
         */
        public DestructionEvent build() {
            return new DestructionEvent(this);
        }
    }
}
