// Stand-in for NeoForge's RegisterParticleProvidersEvent (mod bus): collects particle providers by type.
package net.neoforged.neoforge.client.event;

import java.util.Map;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ParticleType;
import net.neoforged.bus.api.Event;

public class RegisterParticleProvidersEvent extends Event {
    /** Makes a provider from the type's sprite set (the game's ParticleEngine.SpriteParticleRegistration). */
    @FunctionalInterface
    public interface SpriteParticleRegistration {
        ParticleProvider<?> create(SpriteSet sprites);
    }

    private final Map<ParticleType<?>, SpriteParticleRegistration> providers;

    public RegisterParticleProvidersEvent(Map<ParticleType<?>, SpriteParticleRegistration> providers) { this.providers = providers; }

    public void registerSpriteSet(ParticleType<?> type, SpriteParticleRegistration registration) {
        providers.put(type, registration);
    }
}
