// Stand-in for Minecraft's DamageSources (Level.damageSources()): only the members BrilaLio (and the stand-in) calls.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;

public class DamageSources {
    public DamageSource source(ResourceKey<DamageType> key) { return new DamageSource(DamageTypes.registry().getHolderOrThrow(key)); }
    /**
     * Each call builds a new source here, while the game hands out one stored instance.
     */
    public DamageSource hotFloor() { return source(DamageTypes.HOT_FLOOR); }
    public DamageSource onFire() { return source(DamageTypes.ON_FIRE); }
    public DamageSource fall() { return source(DamageTypes.FALL); }
    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL); }
    public DamageSource fellOutOfWorld() { return source(DamageTypes.FELL_OUT_OF_WORLD); }
}
