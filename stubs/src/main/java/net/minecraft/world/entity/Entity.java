// Stand-in for Minecraft's Entity: only the members BrilaLio calls, plus what the stand-in world needs
// (tick with fire and simple motion physics, setLevel, removal flag). Look vector as in the game:
// yaw 0 faces +Z, yaw 90 faces -X, positive pitch looks down.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    protected static final DamageSources DAMAGE_SOURCES = new DamageSources();
    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    public double xo, yo, zo;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    public boolean hurtMarked, hasImpulse, noPhysics;
    public float fallDistance;
    public int tickCount;
    protected boolean onGround;
    private boolean shiftKeyDown;
    private int remainingFireTicks;
    private RemovalReason removalReason;

    public Entity(EntityType<?> type, Level level) { this.type = type; this.level = level; }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public Component getName() { return Component.translatable(type.getDescriptionId()); }
    public Component getDisplayName() { return getName(); }
    public String getScoreboardName() { return getUUID().toString(); }

    // --- position and rotation ---
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockZ() { return (int) Math.floor(z); }
    /** The block this entity stands on (as the game: 0.2 below the feet). */
    public BlockPos getOnPos() { return BlockPos.containing(x, y - 0.2, z); }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void setPos(Vec3 p) { setPos(p.x, p.y, p.z); }
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z); xo = x; yo = y; zo = z; setYRot(yRot); setXRot(xRot); yRotO = yRot; xRotO = xRot;
    }
    public void teleportTo(double x, double y, double z) { moveTo(x, y, z, yRot, xRot); }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float r) { yRot = r; }
    public void setXRot(float r) { xRot = r; }
    public float getViewYRot(float partial) { return partial == 1.0F ? yRot : yRotO + partial * (yRot - yRotO); }
    public float getViewXRot(float partial) { return partial == 1.0F ? xRot : xRotO + partial * (xRot - xRotO); }
    public static Vec3 calculateViewVector(float xRot, float yRot) {
        double p = Math.toRadians(xRot), w = Math.toRadians(-yRot);
        return new Vec3(Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }
    public Vec3 getLookAngle() { return calculateViewVector(xRot, yRot); }
    public float getEyeHeight() { return type.eyeHeight(); }
    public float getBbWidth() { return type.width(); }
    public float getBbHeight() { return type.height(); }
    public double getEyeY() { return y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }
    public Vec3 getEyePosition(float partial) {
        return new Vec3(xo + (x - xo) * partial, yo + (y - yo) * partial + getEyeHeight(), zo + (z - zo) * partial);
    }
    public AABB getBoundingBox() { double w = getBbWidth() / 2; return new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w); }
    public double distanceToSqr(double px, double py, double pz) { return position().distanceToSqr(px, py, pz); }
    public double distanceToSqr(Entity e) { return position().distanceToSqr(e.position()); }
    public float distanceTo(Entity e) { return (float) Math.sqrt(distanceToSqr(e)); }

    // --- motion ---
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }
    public boolean onGround() { return onGround; }
    public void resetFallDistance() { fallDistance = 0; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean b) { shiftKeyDown = b; }
    public boolean isSteppingCarefully() { return isShiftKeyDown(); }
    public boolean isCrouching() { return isShiftKeyDown(); }

    // --- fire, damage, removal ---
    public boolean fireImmune() { return false; }
    public int getRemainingFireTicks() { return remainingFireTicks; }
    public void setRemainingFireTicks(int t) { remainingFireTicks = t; }
    public void igniteForSeconds(float s) { igniteForTicks((int) (s * 20.0F)); }
    public void igniteForTicks(int t) { if (remainingFireTicks < t) remainingFireTicks = t; }
    public void clearFire() { remainingFireTicks = 0; }
    public boolean isOnFire() { return !fireImmune() && remainingFireTicks > 0; }
    /**
     * Every entity shares one static DamageSources here, while the game returns the damage sources
     * of the entity's level.
     */
    public DamageSources damageSources() { return DAMAGE_SOURCES; }
    /**
     * Only a removed entity counts as invulnerable here, while the game also checks the
     * invulnerable flag and fire immunity.
     */
    public boolean isInvulnerableTo(DamageSource src) { return isRemoved(); }
    /** Plain entities take no damage (as the game's base Entity); LivingEntity overrides. */
    public boolean hurt(DamageSource src, float amount) { if (isInvulnerableTo(src)) return false; hurtMarked = true; return false; }
    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }
    public void remove(RemovalReason r) { if (removalReason == null) removalReason = r; }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void kill() { remove(RemovalReason.KILLED); }

    /** One game tick: called by the level for every entity it holds (server side). */
    public void tick() { baseTick(); if (!noPhysics) travel(); }

    protected void baseTick() {
        xo = x; yo = y; zo = z; yRotO = yRot; xRotO = xRot; tickCount++;
        // Water never clears the fire here, unlike the game, where touching water puts it out.
        if (remainingFireTicks > 0) {
            if (fireImmune()) remainingFireTicks = Math.max(0, remainingFireTicks - 4);
            else { if (remainingFireTicks % 20 == 0) hurt(damageSources().onFire(), 1.0F); remainingFireTicks--; }
        }
        if (level != null && y < level.getMinBuildHeight() - 64) onBelowWorld();
    }

    protected void onBelowWorld() { discard(); }

    private boolean solidAt(double px, double py, double pz) {
        if (level == null) return false;
        BlockState s = level.getBlockState(BlockPos.containing(px, py, pz));
        // Any block holding a fluid never collides here, whereas in the game a waterlogged block
        // keeps its collision shape.
        return s.hasCollision() && s.getFluidState().isEmpty();
    }

    /** Moves by the delta movement with gravity and drag; full blocks stop it (feet-column collision). */
    protected void travel() {
        // Collision tests single points at the feet and head, not the bounding box against block
        // shapes as the game does, so box width and partial blocks are ignored; also the game's
        // base Entity.tick does not move a plain entity at all.
        Vec3 v = deltaMovement;
        double vx = v.x, vy = v.y, vz = v.z, nx = x + vx, nz = z + vz, ny = y + vy;
        if (solidAt(nx, y + 0.01, z)) { nx = x; vx = 0; }
        if (solidAt(nx, y + 0.01, nz)) { nz = z; vz = 0; }
        onGround = false;
        if (vy <= 0 && solidAt(nx, ny - 1.0E-4, nz)) { ny = Math.floor(ny - 1.0E-4) + 1; vy = 0; onGround = true; }
        else if (vy > 0 && solidAt(nx, ny + getBbHeight(), nz)) { ny = y; vy = 0; }
        setPos(nx, ny, nz);
        if (onGround) { if (fallDistance > 0) checkFallDamage(fallDistance); fallDistance = 0; }
        else if (vy < 0) fallDistance -= (float) vy;
        double f = onGround ? 0.546 : 0.91;
        deltaMovement = new Vec3(Math.abs(vx * f) < 0.003 ? 0 : vx * f, (vy - 0.08) * 0.98, Math.abs(vz * f) < 0.003 ? 0 : vz * f);
        if (onGround) deltaMovement = new Vec3(deltaMovement.x, 0, deltaMovement.z);
        hasImpulse = false;
    }

    protected void checkFallDamage(float distance) {}

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }

    @Override public String toString() { return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]"; }
}
