// Stand-in for Minecraft's LivingEntity: health, hurt that really damages (posting NeoForge's
// LivingIncomingDamageEvent first) and kills, invulnerability frames, fall damage, knockback, death.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private float health;
    private final float maxHealth;
    public int invulnerableTime, hurtTime, deathTime;
    protected float lastHurt;
    protected boolean dead;
    private DamageSource lastDamageSource;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level, float maxHealth) {
        super(type, level); this.maxHealth = maxHealth; this.health = maxHealth;
    }

    public float getHealth() { return health; }
    public void setHealth(float h) { health = Math.max(0.0F, Math.min(h, getMaxHealth())); }
    public float getMaxHealth() { return maxHealth; }
    public boolean isDeadOrDying() { return health <= 0.0F; }
    @Override public boolean isAlive() { return !isRemoved() && health > 0.0F; }

    @Override
    public boolean hurt(DamageSource src, float amount) {
        if (isInvulnerableTo(src) || level() == null || level().isClientSide || isDeadOrDying()) return false;
        LivingIncomingDamageEvent ev = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, src, amount));
        if (ev.isCanceled()) return false;
        amount = ev.getAmount();
        if (fireImmune() && (src.getMsgId().equals("onFire") || src.getMsgId().equals("inFire"))) return false;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            actuallyHurt(src, amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount; invulnerableTime = 20; hurtTime = 10;
            actuallyHurt(src, amount);
            Entity by = src.getEntity();
            if (by != null && by != this) {
                double dx = by.getX() - getX(), dz = by.getZ() - getZ();
                if (dx * dx + dz * dz > 1.0E-4) knockback(0.4, dx, dz);
            }
        }
        hurtMarked = true;
        lastDamageSource = src;
        if (isDeadOrDying()) die(src);
        return true;
    }

    /**
     * Only health drops here, while the game first reduces the amount by armor, effects and
     * absorption.
     */
    protected void actuallyHurt(DamageSource src, float amount) { setHealth(health - amount); }

    /** Pushed away from (x, z), the direction toward the attacker, as the game does. */
    public void knockback(double strength, double x, double z) {
        // Knockback resistance is not applied here, unlike the game, which scales the strength
        // down by that attribute first.
        if (strength <= 0) return;
        hasImpulse = true;
        Vec3 v = getDeltaMovement(), d = new Vec3(x, 0, z).normalize().scale(strength);
        setDeltaMovement(v.x / 2 - d.x, onGround ? Math.min(0.4, v.y / 2 + strength) : v.y, v.z / 2 - d.z);
    }

    public void die(DamageSource src) {
        // Only the flag is set here, while the game also posts a death event and drops loot and
        // experience.
        if (dead) return;
        dead = true;
        lastDamageSource = src;
    }

    @Override public void kill() { if (!isDeadOrDying()) { setHealth(0); die(damageSources().genericKill()); } }
    @Override protected void onBelowWorld() { hurt(damageSources().fellOutOfWorld(), 4.0F); }

    @Override protected void checkFallDamage(float distance) {
        int dmg = (int) Math.ceil(distance - 3.0F);
        if (dmg > 0) hurt(damageSources().fall(), dmg);
    }

    @Override
    protected void baseTick() {
        super.baseTick();
        if (invulnerableTime > 0) invulnerableTime--;
        if (hurtTime > 0) hurtTime--;
        if (isDeadOrDying() && level() != null && !level().isClientSide) tickDeath();
    }

    /** Mobs vanish 20 ticks after death; players stay until they respawn. */
    protected void tickDeath() { if (++deathTime >= 20) remove(RemovalReason.KILLED); }
}
