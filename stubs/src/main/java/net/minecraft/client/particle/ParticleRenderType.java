// Stand-in for Minecraft's ParticleRenderType: the named sheets BrilaLio uses (drawing is plain).
package net.minecraft.client.particle;

public record ParticleRenderType(String name) {
    public static final ParticleRenderType TERRAIN_SHEET = new ParticleRenderType("TERRAIN_SHEET"),
            PARTICLE_SHEET_OPAQUE = new ParticleRenderType("PARTICLE_SHEET_OPAQUE"),
            PARTICLE_SHEET_TRANSLUCENT = new ParticleRenderType("PARTICLE_SHEET_TRANSLUCENT");
}
