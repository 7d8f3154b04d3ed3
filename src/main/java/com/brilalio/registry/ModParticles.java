/*
 * Registers six option-less particle types under the "brilalio" namespace, all made by one helper
 * so each gets the same flag. A client-side provider has to be registered for each type before it
 * can render.
 */
package com.brilalio.registry;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModParticles {
    private ModParticles() {}

    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "brilalio");

    /**
     * Adds one entry to PARTICLES and returns its holder. The name becomes the path of the
     * brilalio id.
     */
    private static DeferredHolder<ParticleType<?>, SimpleParticleType> register(String name) {
        // Always shown, ignoring the normal particle distance limit.
        return PARTICLES.register(name, () -> new SimpleParticleType(true));
    }

    /**
     * Declaration order does not matter: each holder is resolved by its own id once PARTICLES has
     * been registered.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> EMBER = register("ember");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ASH = register("ash");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SPARK = register("spark");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SMOKE_PUFF = register("smoke_puff");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> DUST_CLOUD = register("dust_cloud");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> STAR_GLINT = register("star_glint");
}
