// Stand-in for Minecraft's ParticleEngine: providers by particle type; particles added are kept and ticked, dropped on a level change.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    /** Particles ever added, by class simple name. */
    public final Map<String, Integer> added = new HashMap<>();

    /** Registers the provider a factory makes from the type's sprite set (a single plain sprite here). */
    public void registerSpriteSet(ParticleType<?> type, Function<SpriteSet, ? extends ParticleProvider<?>> factory) {
        TextureAtlasSprite sprite = new TextureAtlasSprite();
        providers.put(type, factory.apply(new SpriteSet() {
            public TextureAtlasSprite get(int age, int lifetime) { return sprite; }
            public TextureAtlasSprite get(Random random) { return sprite; }
        }));
    }

    @SuppressWarnings("unchecked")
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider<ParticleOptions> p = (ParticleProvider<ParticleOptions>) providers.get(options.getType());
        Minecraft mc = Minecraft.getInstance();
        if (p == null || mc.level == null) return null;
        Particle particle = p.createParticle(options, mc.level, x, y, z, xd, yd, zd);
        if (particle != null) add(particle);
        return particle;
    }

    public void add(Particle particle) {
        // Added at once and without a cap; the game queues new particles until its tick and evicts
        // the oldest past 16384 per render type.
        particles.add(particle);
        added.merge(particle.getClass().getSimpleName(), 1, Integer::sum);
    }

    /** A new level (a dimension change) drops every particle, without remove(), as the game does. */
    public void setLevel(ClientLevel level) { particles.clear(); }

    public void tick() {
        for (Particle p : List.copyOf(particles)) if (p.isAlive()) p.tick();
        particles.removeIf(p -> !p.isAlive());
    }

    /** Runs every particle's render into a buffer that accepts and drops the vertices. */
    public void render(Camera camera, float partialTick) {
        for (Particle p : List.copyOf(particles)) p.render(VertexConsumer.DISCARD, camera, partialTick);
    }
}
