package com.brilalio.client.particle;

import com.brilalio.destruction.material.FractureStyle;
import com.brilalio.registry.ModParticles;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A broken-off fragment of the shattered block: drawn as a tumbling
 * textured tetrahedron so it looks like a sliver of stone, not a cube.
 *
 * Two behaviours, chosen by the burst's origin:
 *   - attractor == null : normal falling shard with gravity and bounces.
 *   - attractor != null : rip mode — no gravity, every tick a strong
 *     pull towards the black hole plus a tangential swirl, so the debris
 *     streams spiralling into the singularity.
 */
public class DebrisShardParticle extends Particle {

    /**
     * Count of shards currently alive; the spawner stops adding shards once this reaches its
     * configured cap. The engine drops shards without remove() when the level changes or its queue
     * overflows, so shards of another level or past the longest lifetime stop counting here.
     */
    public static int live() {
        ClientLevel now = Minecraft.getInstance().level;
        // Kept in spawn order, so the pruning stops at the first young shard of this level.
        for (Iterator<DebrisShardParticle> it = LIVE.iterator(); it.hasNext(); ) {
            DebrisShardParticle s = it.next();
            if (s.level == now && now.getGameTime() - s.born < 160) break;
            it.remove();
        }
        return LIVE.size();
    }
    private static final Set<DebrisShardParticle> LIVE = new LinkedHashSet<>();
    private final long born;

    private final TextureAtlasSprite sprite;
    private final float u0, v0, u1, v1;
    private final float size;
    /** Tetrahedron vertices in particle-local space. */
    private final Vector3f[] verts = new Vector3f[4];
    private final Quaternionf rot = new Quaternionf();
    private final Quaternionf oRot = new Quaternionf();
    private final Vector3f spinAxis;
    private float spinSpeed;

    private final boolean hot, sparks, flammable;
    private final FractureStyle style;
    private final float cr, cg, cb;
    private final @Nullable Vec3 attractor;

    private int bounces;

    public DebrisShardParticle(ClientLevel level, double x, double y, double z,
                               double vx, double vy, double vz, BlockState state, FractureStyle style,
                               boolean hot, boolean sparks, boolean flammable, @Nullable Vec3 attractor) {
        super(level, x, y, z);
        this.xd = vx;
        this.yd = vy;
        this.zd = vz;
        this.style = style;
        this.hot = hot;
        this.sparks = sparks;
        this.flammable = flammable;
        this.attractor = attractor;

        this.sprite = Minecraft.getInstance().getBlockRenderer().getBlockModelShaper().getParticleIcon(state);
        // Each shard samples a small random window of the real block texture.
        float u = random.nextFloat() * 0.75f, v = random.nextFloat() * 0.75f;
        // With u and v at most 0.75 and span at most 0.25, the sampled window never passes the far
        // edge of the sprite.
        float span = style == FractureStyle.SHATTER ? 0.18f : 0.25f;
        this.u0 = sprite.getU(u); this.v0 = sprite.getV(v);
        this.u1 = sprite.getU(u + span); this.v1 = sprite.getV(v + span);

        // Chunk size per style.
        this.size = switch (style) {
            case SPLINTER -> 0.15f + random.nextFloat() * 0.25f;
            case SHATTER -> 0.12f + random.nextFloat() * 0.18f;
            case DUST, FLAKE -> 0.07f + random.nextFloat() * 0.10f;
            case MELT -> 0.08f + random.nextFloat() * 0.12f;
            default -> 0.14f + random.nextFloat() * 0.30f;
        };

        // Random vertices, each of the first three pushed out along one axis.
        // Anisotropic scale per style turns splinter fragments into long
        // needles and shatter fragments into flat shards.
        float sxs = 1f, sys = 1f, szs = 1f;
        if (style == FractureStyle.SPLINTER) { sxs = 0.35f; sys = 2.4f; szs = 0.35f; }
        if (style == FractureStyle.SHATTER)  { sxs = 1.4f; sys = 1.2f; szs = 0.15f; }
        // The first three vertices are pushed half a unit along x, y and z in turn, so the four
        // points spread apart instead of bunching into a flat sliver.
        for (int i = 0; i < 4; i++) {
            verts[i] = new Vector3f(
                    (random.nextFloat() - 0.5f) * sxs,
                    (random.nextFloat() - 0.5f) * sys,
                    (random.nextFloat() - 0.5f) * szs)
                    .add(i == 0 ? 0.5f * sxs : 0, i == 1 ? 0.5f * sys : 0, i == 2 ? 0.5f * szs : 0)
                    .mul(this.size);
        }

        this.spinAxis = new Vector3f(random.nextFloat() - .5f, random.nextFloat() - .5f, random.nextFloat() - .5f).normalize();
        this.spinSpeed = 0.15f + random.nextFloat() * 0.5f;
        if (style == FractureStyle.SHATTER) this.spinSpeed *= 1.6f;
        // Dust and flake fragments fall at half the normal gravity.
        this.gravity = style == FractureStyle.DUST || style == FractureStyle.FLAKE ? 0.5f : 1.0f;
        this.friction = 0.985f;
        // Lifetime is 70 to 159 ticks.
        this.lifetime = 70 + random.nextInt(90);
        // Rip-mode shards skip collision, because tickRip moves them by hand.
        this.hasPhysics = attractor == null;

        // Per-shard tint: keep the texel colour with a slight random darkening.
        // Hot shards get an orange tint.
        float tint = hot ? 1f : 0.85f + random.nextFloat() * 0.15f;
        this.cr = tint;
        this.cg = hot ? 0.75f : tint;
        this.cb = hot ? 0.55f : tint;

        this.setSize(size, size);
        // Every constructed shard joins the live set; remove() takes it back out.
        born = level.getGameTime();
        LIVE.add(this);
    }

    @Override
    public void remove() {
        // The removed check keeps a second remove() call from touching the live set again.
        if (!removed) LIVE.remove(this);
        super.remove();
    }

    @Override
    public void tick() {
        // Saving the previous rotation before any update lets render blend between the two by
        // partial tick.
        oRot.set(rot);
        if (attractor != null) { tickRip(); return; }

        // super.tick() zeroes vertical speed on landing, so the speed from before the move is kept
        // to work out the bounce.
        double prevYd = yd;
        super.tick();
        if (removed) return;
        rot.rotateAxis(spinSpeed, spinAxis);

        if (onGround) {
            // Fast-falling fragments bounce up to three times; slow ones just
            // lose spin and slide to rest.
            if (prevYd < -0.12 && bounces < 3) { yd = -prevYd * 0.35; bounces++; spinSpeed *= 0.6f; }
            else spinSpeed *= 0.7f;
            xd *= 0.72; zd *= 0.72;
        }

        // Trail particles come every second tick during the first 70% of lifetime, so a fragment
        // stops trailing before it fades.
        if ((hot || flammable) && age % 2 == 0 && age < lifetime * 0.7f) {
            level.addParticle(hot ? ModParticles.EMBER.get() : ModParticles.SMOKE_PUFF.get(),
                    x, y, z, xd * 0.1, 0.02, zd * 0.1);
        }
        if (hot && age % 5 == 0 && random.nextBoolean()) {
            level.addParticle(ModParticles.SMOKE_PUFF.get(), x, y, z, 0, 0.03, 0);
        }
        if (sparks && age < 15 && random.nextInt(3) == 0) {
            level.addParticle(ModParticles.SPARK.get(), x, y, z, xd * 0.5 + (random.nextDouble() - .5) * .2, yd * 0.5, zd * 0.5);
        }
    }

    /**
     * Rip mode: no gravity or collision, just a strong pull into the
     * singularity. The target is lifted 40 blocks above the attractor, so
     * debris streams upward into the vortex rather than crashing into the
     * ground around it.
     */
    private void tickRip() {
        // Previous position is set by hand because super.tick(), which would normally do it, is
        // not called in rip mode.
        xo = x; yo = y; zo = z;
        if (age++ >= lifetime) { remove(); return; }

        // Aiming 40 blocks above the attractor pulls the stream upward instead of dragging it
        // along the ground.
        Vec3 to = attractor.add(0, 40.0, 0);
        double dx = to.x - x, dy = to.y - y, dz = to.z - z;
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (dist < 6.0) { remove(); return; } // swallowed by the singularity

        // Pull whose softened 1/r strength rises towards the core, plus a
        // tangential swirl.
        double pull = 0.06 + 3.0 / Math.max(10.0, dist);
        // The small offset stops a divide by zero when the shard sits straight above or below the
        // target.
        double horiz = Math.sqrt(dx * dx + dz * dz) + 1e-3;
        double tangX = -dz / horiz, tangZ = dx / horiz;
        double k = 0.94; // damping so it accelerates inward then collapses, not boomerangs
        xd = xd * k + (dx / dist) * pull + tangX * pull * 1.3;
        zd = zd * k + (dz / dist) * pull + tangZ * pull * 1.3;
        // Vertical motion is damped harder and pulled more weakly, so the spiral stays mostly
        // horizontal.
        yd = yd * 0.9 + (dy / dist) * pull * 0.7;
        x += xd; y += yd; z += zd;
        rot.rotateAxis(spinSpeed * 1.5f, spinAxis);
    }

    public void render(VertexConsumer buffer, Camera camera, float pt) {
        Vec3 cam = camera.getPosition();
        float px = (float) (Mth.lerp(pt, xo, x) - cam.x);
        float py = (float) (Mth.lerp(pt, yo, y) - cam.y);
        float pz = (float) (Mth.lerp(pt, zo, z) - cam.z);

        Quaternionf q = new Quaternionf(oRot).slerp(rot, pt);
        Vector3f[] wv = new Vector3f[4];
        // Vertices are copied before transforming so the stored local shape is never changed.
        for (int i = 0; i < 4; i++) wv[i] = q.transform(new Vector3f(verts[i])).add(px, py, pz);

        int light = hot ? 0x00F000F0 : getLightColor(pt); // molten shards glow in the dark
        // Alpha falls linearly to zero over the last 10 ticks and is clamped so it never goes
        // negative.
        float fade = Math.min(1f, (lifetime - age - pt) / 10f);
        float a = Math.max(0f, fade);
        // The four faces of the tetrahedron.
        tri(buffer, wv[0], wv[1], wv[2], light, a);
        // Winding differs per face so every face has the same orientation on the closed solid.
        tri(buffer, wv[0], wv[3], wv[1], light, a);
        tri(buffer, wv[1], wv[3], wv[2], light, a);
        tri(buffer, wv[2], wv[3], wv[0], light, a);
    }

    /** Each triangle is emitted as a quad with a repeated last vertex, since
     *  this particle uses the quad vertex format; the collapsed quad renders
     *  as a triangle. */
    private void tri(VertexConsumer b, Vector3f a, Vector3f c, Vector3f d, int light, float alpha) {
        b.addVertex(a.x, a.y, a.z).setUv(u0, v0).setColor(cr, cg, cb, alpha).setLight(light);
        b.addVertex(c.x, c.y, c.z).setUv(u1, v0).setColor(cr, cg, cb, alpha).setLight(light);
        b.addVertex(d.x, d.y, d.z).setUv(u1, v1).setColor(cr, cg, cb, alpha).setLight(light);
        b.addVertex(d.x, d.y, d.z).setUv(u0, v1).setColor(cr, cg, cb, alpha).setLight(light); // degenerate 4th vertex -> triangle
    }

    @Override
    public ParticleRenderType getRenderType() { return ParticleRenderType.TERRAIN_SHEET; }
}
