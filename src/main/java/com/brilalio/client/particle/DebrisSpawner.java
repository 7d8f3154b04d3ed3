package com.brilalio.client.particle;

import com.brilalio.client.render.fx.BlackHoleRenderer;
import com.brilalio.config.CelestialClientConfig;
import com.brilalio.destruction.material.FractureStyle;
import com.brilalio.network.Payloads;
import com.brilalio.registry.ModParticles;
import com.brilalio.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Consumes {@link Payloads.DebrisBurst} and converts it into physical fragment
 * particles plus the cheap supporting FX (dust wash, sparks, embers, smoke,
 * break sound). Capped by config so big impacts don't crater the frame rate.
 */
public final class DebrisSpawner {

    private DebrisSpawner() {}

    public static void spawn(Payloads.DebrisBurst burst) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null || mc.player == null) return;

        Vec3 cam = mc.gameRenderer.getMainCamera().getPosition();
        int max = CelestialClientConfig.MAX_DEBRIS_PARTICLES.get();
        float mult = CelestialClientConfig.particles();
        RandomSource rnd = level.random;

        // A rip burst tears shards into the black hole: track the renderer's
        // attractor, falling back to the burst origin when there is none.
        Vec3 attractor = burst.kind() == Payloads.DebrisBurst.KIND_RIP ? BlackHoleRenderer.attractor() : null;
        // Rip mode always has a target, because the burst origin stands in when no black hole is
        // active.
        if (burst.kind() == Payloads.DebrisBurst.KIND_RIP && attractor == null) attractor = burst.origin();

        // Fragments per sampled block, before the config multiplier.
        int perSample = switch (burst.kind()) {
            case Payloads.DebrisBurst.KIND_SHATTER -> 7;
            case Payloads.DebrisBurst.KIND_COLLAPSE -> 4;
            case Payloads.DebrisBurst.KIND_RIP -> 2;
            default -> 3;
        };
        // However small the multiplier, each sampled block still gets at least one fragment.
        perSample = Math.max(1, Math.round(perSample * mult));

        boolean soundPlayed = false;
        // Indexes positions and styles in step with stateIds, so all three arrays must be at least
        // as long as stateIds.
        for (int i = 0; i < burst.stateIds().length; i++) {
            BlockPos pos = BlockPos.of(burst.positions()[i]);
            double dist2 = cam.distanceToSqr(pos.getX(), pos.getY(), pos.getZ());
            // Skip samples farther than 220 blocks from the camera.
            if (dist2 > 220.0 * 220.0) continue;

            BlockState state = Block.stateById(burst.stateIds()[i]);
            if (state.isAir()) continue;
            int bits = burst.styles()[i];
            // The style byte packs the fracture style ordinal in its low 4 bits and the hot,
            // sparks and flammable flags in bits 4 to 6.
            FractureStyle style = FractureStyle.byOrdinal(bits & 0xF);
            boolean hot = (bits & 0x10) != 0;
            boolean sparks = (bits & 0x20) != 0;
            boolean flammable = (bits & 0x40) != 0;

            Vec3 at = Vec3.atCenterOf(pos);
            // Fragments fly outward from the burst origin.
            Vec3 out = at.subtract(burst.origin());
            // Only horizontal distance is used; a block directly above or below the origin gets a
            // random horizontal direction instead of dividing by nearly zero.
            double nm = Math.sqrt(out.x * out.x + out.z * out.z);
            Vec3 dir = nm < 1e-3 ? new Vec3(rnd.nextDouble() - .5, 0, rnd.nextDouble() - .5).normalize()
                    : new Vec3(out.x / nm, 0, out.z / nm);
            // Collapse fragments drift out slowly; the others speed up with intensity. Example:
            // intensity 1 gives 2.1, or 2.73 for shatter.
            double speed = (burst.kind() == Payloads.DebrisBurst.KIND_COLLAPSE ? 0.15 : 0.5 + burst.intensity() * 1.6)
                    * (style == FractureStyle.SHATTER ? 1.3 : 1.0);

            for (int k = 0; k < perSample; k++) {
                // Stops this block's fragments at the live cap; later blocks still get their
                // ambient effects.
                if (DebrisShardParticle.live() >= max) break;
                double sp = speed * (0.4 + rnd.nextDouble());
                double vx = dir.x * sp + (rnd.nextDouble() - 0.5) * 0.4;
                double vz = dir.z * sp + (rnd.nextDouble() - 0.5) * 0.4;
                // Collapse fragments start moving slightly downward; the others are thrown up, by at
                // least 0.4.
                double vy = burst.kind() == Payloads.DebrisBurst.KIND_COLLAPSE
                        ? -0.1
                        : 0.4 + rnd.nextDouble() * 1.2 * Math.max(0.3, burst.intensity());
                DebrisShardParticle shard = new DebrisShardParticle(
                        level,
                        at.x + (rnd.nextDouble() - .5), at.y + (rnd.nextDouble() - .5), at.z + (rnd.nextDouble() - .5),
                        vx, vy, vz, state, style, hot, sparks, flammable, attractor);
                mc.particleEngine.add(shard);
            }

            // Shards pulled into the hole get no ambient effects or sound.
            if (attractor != null) continue;

            // Per-block ambience.
            if (style == FractureStyle.DUST || style == FractureStyle.CRUMBLE || burst.kind() == Payloads.DebrisBurst.KIND_COLLAPSE) {
                if (rnd.nextFloat() < 0.6f * mult) {
                    level.addParticle(ModParticles.DUST_CLOUD.get(), at.x, at.y, at.z, dir.x * 0.2, 0.05, dir.z * 0.2);
                }
            }
            if (sparks) {
                // The loop runs while s is below 4 times the multiplier, so a fractional
                // multiplier rounds the count up.
                for (int s = 0; s < 4 * mult; s++)
                    level.addParticle(ModParticles.SPARK.get(), at.x, at.y, at.z,
                            (rnd.nextDouble() - .5) * 0.8, rnd.nextDouble() * 0.6, (rnd.nextDouble() - .5) * 0.8);
            }
            if (hot || flammable) {
                level.addParticle(ModParticles.EMBER.get(), at.x, at.y, at.z, dir.x * 0.2, 0.3, dir.z * 0.2);
            }
            if (style == FractureStyle.FLAKE && rnd.nextBoolean())
                level.addParticle(ModParticles.SMOKE_PUFF.get(), at.x, at.y, at.z, 0, 0.05, 0);

            // One material-aware break sound per burst, at the first sample within 48 blocks.
            if (!soundPlayed && dist2 < 48.0 * 48.0) {
                soundPlayed = true;
                level.playLocalSound(at.x, at.y, at.z, state.getSoundType().getBreakSound(), SoundSource.BLOCKS,
                        2.0f, 0.6f + rnd.nextFloat() * 0.3f, false);
                if (burst.kind() == Payloads.DebrisBurst.KIND_COLLAPSE) {
                    level.playLocalSound(at.x, at.y, at.z, ModSounds.COLLAPSE_CRUNCH.get(), SoundSource.BLOCKS, 3.0f, 0.8f, false);
                }
            }
        }
    }
}
