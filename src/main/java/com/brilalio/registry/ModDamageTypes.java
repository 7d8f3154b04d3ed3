/*
 * Holds the resource keys for two damage types and builds DamageSource objects for them from the
 * level's damage-type registry.
 */
package com.brilalio.registry;

import com.brilalio.BrilaLio;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

public final class ModDamageTypes {
    private ModDamageTypes() {}

    /**
     * The damage types are data-driven registry entries, so each key needs a matching JSON entry
     * under the brilalio namespace.
     */
    public static final ResourceKey<DamageType> CATACLYSM = ResourceKey.create(
            Registries.DAMAGE_TYPE, BrilaLio.id("cataclysm"));
    public static final ResourceKey<DamageType> CATACLYSM_ABSOLUTE = ResourceKey.create(
            Registries.DAMAGE_TYPE, BrilaLio.id("cataclysm_absolute"));

    /**
     * getHolderOrThrow throws when the key has no entry, so a missing data entry fails at this
     * call. The attacker, which may be null, is used as both the causing and the direct entity.
     */
    public static DamageSource source(ServerLevel level, ResourceKey<DamageType> type, @Nullable Entity attacker) {
        return new DamageSource(
                level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(type),
                attacker);
    }
}
