// Stand-in for Minecraft's ParticleOptions: only the members BrilaLio calls.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
