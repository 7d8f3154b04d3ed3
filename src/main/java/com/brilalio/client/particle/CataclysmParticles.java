/*
 * Defines the mod's particle behaviours and the providers that create them. Each provider record
 * keeps its SpriteSet and passes fixed settings to one of three classes: Glow (embers, sparks,
 * stars), Cloud (smoke, dust) or Ash. Each constructor sets velocity, gravity, lifetime and size.
 * Each tick calls super.tick() first, for movement and aging, then reshapes size, alpha, roll or
 * drift from age / lifetime.
 */
package com.brilalio.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * The mod's own particle implementations and their ParticleProviders.
 */
public final class CataclysmParticles {
    /**
     * This class is only a holder and is never instantiated.
     */
    private CataclysmParticles() {
    }

    /**
     * Shared base of the glowing particles: fades out and shrinks every tick, and either rises or falls
     * under gravity. The light is fixed at full brightness.
     */
    public static class Glow extends TextureSheetParticle {
        /**
         * The randomised starting size. tick always scales from this value, so the shrink does not
         * compound from tick to tick.
         */
        private final float baseSize;
        private final boolean rising;

        Glow(ClientLevel level, double x, double y, double z, double vx, double vy,
             double vz, SpriteSet sprites, boolean rising, float size, int life) {
            super(level, x, y, z, vx, vy, vz);
            // Each horizontal component gets up to ±0.02 of jitter, so particles spawned with the
            // same velocity spread out.
            this.xd = vx + (random.nextDouble() - 0.5) * 0.04;
            this.yd = vy;
            this.zd = vz + (random.nextDouble() - 0.5) * 0.04;
            this.rising = rising;
            // The size is scaled by a random 0.7 to 1.3.
            this.baseSize = size * (0.7f + random.nextFloat() * 0.6f);
            this.quadSize = this.baseSize;
            // The lifetime is life plus 0 to life/2 extra ticks; life 30 gives 30 to 45. The +1
            // keeps the nextInt bound positive when life is 0 or 1.
            this.lifetime = life + random.nextInt(life / 2 + 1);
            // Negative gravity gives rising particles a slight upward pull, while falling ones
            // drop fast.
            this.gravity = rising ? -0.02f : 0.6f;
            this.friction = 0.94f;
            // Only falling particles collide with blocks, so rising ones pass through ceilings.
            this.hasPhysics = !rising;
            pickSprite(sprites);
        }

        @Override
        public void tick() {
            super.tick();
            float k = (float) this.age / this.lifetime;
            // The size shrinks linearly to 20% of baseSize by the end of life.
            this.quadSize = this.baseSize * (1.0f - k * 0.8f);
            // Alpha fades quadratically: at half life (k = 0.5) it is still 0.75, and it reaches 0
            // at the end.
            this.alpha = 1.0f - k * k;
            if (this.rising) {
                // Sways slightly from side to side while rising
                this.xd += (random.nextDouble() - 0.5) * 0.01;
                this.zd += (random.nextDouble() - 0.5) * 0.01;
            }
        }

        /**
         * 0xF000F0 packs full block light and full sky light.
         */
        @Override
        public int getLightColor(float pt) {
            // Glowing particles are not affected by the surrounding light
            return 0xF000F0;
        }

        @Override
        public ParticleRenderType getRenderType() {
            // A translucent sheet is needed for the alpha fade in tick to show.
            return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
        }
    }

    /**
     * Embers rise with base size 0.08 and live 30 to 45 ticks.
     */
    public record EmberProvider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double vx, double vy, double vz) {
            return new Glow(level, x, y, z, vx, vy, vz, sprites, true, 0.08f, 30);
        }
    }

    /**
     * Sparks fall with collisions on and live only 12 to 18 ticks.
     */
    public record SparkProvider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double vx, double vy, double vz) {
            return new Glow(level, x, y, z, vx, vy, vz, sprites, false, 0.06f, 12);
        }
    }

    /**
     * The requested velocity is dropped, because Ash picks its own.
     */
    public record AshProvider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double vx, double vy, double vz) {
            return new Ash(level, x, y, z, sprites);
        }
    }

    /**
     * Stars rise like embers but are larger, at 0.1, and live 25 to 37 ticks.
     */
    public record StarProvider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double vx, double vy, double vz) {
            return new Glow(level, x, y, z, vx, vy, vz, sprites, true, 0.1f, 25);
        }
    }

    /**
     * Shared base of the clouds (smoke / dust): large, spreading out gradually, translucent and fading
     * with age.
     */
    public static class Cloud extends TextureSheetParticle {
        /**
         * The final size reached at the end of life. The cloud starts at 30% of it.
         */
        private final float target;

        Cloud(ClientLevel level, double x, double y, double z, double vx, double vy,
              double vz, SpriteSet sprites, boolean heavy) {
            super(level, x, y, z, vx, vy, vz);
            // Unlike Glow, the given velocity is kept exactly, with no jitter.
            this.xd = vx;
            this.yd = vy;
            this.zd = vz;
            this.friction = 0.92f;
            // Smoke floats up (slightly negative gravity), dust settles
            this.gravity = heavy ? 0.003f : -0.01f;
            // Lifetime is 60 to 139 ticks.
            this.lifetime = 60 + random.nextInt(80);
            // Smoke targets a size of 1.6 to 4.1 and dust 2.5 to 5.0.
            this.target = (heavy ? 2.5f : 1.6f) + random.nextFloat() * 2.5f;
            this.quadSize = this.target * 0.3f;
            // Random initial rotation, so clouds spawned together do not share an outline
            this.roll = random.nextFloat() * 6.28f;
            this.oRoll = this.roll;
            // Smoke is a neutral grey of 0.25 to 0.45. Dust is a lighter grey tinted warm: g = 0.6
            // gives (0.63, 0.552, 0.468).
            float g = heavy ? 0.55f + random.nextFloat() * 0.15f : 0.25f + random.nextFloat() * 0.2f;
            setColor(g * (heavy ? 1.05f : 1.0f), g * (heavy ? 0.92f : 1.0f), g * (heavy ? 0.78f : 1.0f));
            // This starts at the same 0.75 the fade in tick begins from, so the first tick does
            // not jump.
            this.alpha = 0.75f;
            pickSprite(sprites);
        }

        @Override
        public void tick() {
            super.tick();
            float k = (float) this.age / this.lifetime;
            // Spreads out fast at first, then slower
            float grown = 1.0f - (1.0f - k) * (1.0f - k);
            this.quadSize = this.target * (0.3f + 0.7f * grown);
            // Alpha falls linearly from 0.75 to 0.
            this.alpha = 0.75f * (1.0f - k);
            // Turns slowly at a steady rate
            this.oRoll = this.roll;
            // The cloud turns 0.01 radians per tick.
            this.roll += 0.01f;
        }

        @Override
        public ParticleRenderType getRenderType() {
            return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
        }
    }

    /**
     * Ash: small grey flecks that fall slowly and drift sideways, gone as soon as they land.
     */
    public static class Ash extends TextureSheetParticle {
        /**
         * The random offset of the sine/cosine drift, so flecks do not sway in step.
         */
        private final float phase;

        Ash(ClientLevel level, double x, double y, double z, SpriteSet sprites) {
            super(level, x, y, z, 0.0, 0.0, 0.0);
            // Horizontal speed starts within ±0.01, and vertical speed between −0.02 and −0.05.
            this.xd = (random.nextDouble() - 0.5) * 0.02;
            this.yd = -0.02 - random.nextDouble() * 0.03;
            this.zd = (random.nextDouble() - 0.5) * 0.02;
            // Low gravity, so it falls slowly
            this.gravity = 0.02f;
            // Lifetime is 120 to 239 ticks, unless the fleck lands first.
            this.lifetime = 120 + random.nextInt(120);
            this.quadSize = 0.05f + random.nextFloat() * 0.06f;
            // Random phase of the sideways drift
            this.phase = random.nextFloat() * 6.28f;
            // Grey level is 0.25 to 0.5, the same for all channels.
            float g = 0.25f + random.nextFloat() * 0.25f;
            setColor(g, g, g);
            pickSprite(sprites);
        }

        @Override
        public void tick() {
            super.tick();
            // Drifts sideways instead of dropping straight down
            this.xd += Math.sin(this.age * 0.1 + this.phase) * 0.002;
            this.zd += Math.cos(this.age * 0.08 + this.phase) * 0.002;
            // Removed on landing
            if (this.onGround) {
                // The fleck is removed the first tick it touches ground.
                this.remove();
            }
        }

        @Override
        public ParticleRenderType getRenderType() {
            // Opaque rendering fits Ash, since its alpha is never changed.
            return ParticleRenderType.PARTICLE_SHEET_OPAQUE;
        }
    }

    /**
     * Smoke is the light cloud variant, which floats upward.
     */
    public record SmokeProvider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double vx, double vy, double vz) {
            return new Cloud(level, x, y, z, vx, vy, vz, sprites, false);
        }
    }

    /**
     * Dust is the heavy cloud variant, which settles slowly.
     */
    public record DustProvider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double vx, double vy, double vz) {
            return new Cloud(level, x, y, z, vx, vy, vz, sprites, true);
        }
    }
}
