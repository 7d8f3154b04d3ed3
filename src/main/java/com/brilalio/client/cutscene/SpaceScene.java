package com.brilalio.client.cutscene;

import com.brilalio.BrilaLio;
import com.brilalio.celestial.CelestialBody;
import com.brilalio.client.render.PlanetRenderer;
import com.brilalio.client.render.RenderUtil;
import com.brilalio.client.render.hand.HandAnimator;
import com.brilalio.client.render.hand.HandModelManager;
import com.brilalio.client.render.hand.HandRenderer;
import com.brilalio.config.CelestialClientConfig;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Everything in space: the starfield, the home planet, the targeted body, the hand, and the
 * particle systems fed by {@link CutsceneDirector}.
 *
 * <p>Positions are drawn relative to the camera.</p>
 */
public final class SpaceScene {

    private static final ResourceLocation STAR = BrilaLio.id("textures/fx/star.png");
    private static final ResourceLocation SMOKE = BrilaLio.id("textures/fx/smoke.png");
    private static final ResourceLocation FIRE = BrilaLio.id("textures/fx/fire.png");

    /** Stars live on a sky sphere this far from the camera. Inside the far plane with room to spare. */
    private static final float SKY = 9000.0F;
    private static final int STAR_COUNT = 2600;

    private static final float[] starDir;
    private static final float[] starMag;
    private static final float[] starTint;

    static {
        // Fixed seed, so the starfield is the same in every run and every frame.
        Random r = new Random(195L);
        starDir = new float[STAR_COUNT * 3];
        starMag = new float[STAR_COUNT];
        starTint = new float[STAR_COUNT];
        for (int i = 0; i < STAR_COUNT; i++) {
            // Uniform height u with a uniform angle gives directions evenly spread over the
            // sphere, with no clustering at the poles.
            double u = r.nextDouble() * 2 - 1;
            double th = r.nextDouble() * Math.PI * 2;
            double s = Math.sqrt(1 - u * u);
            starDir[i * 3] = (float) (s * Math.cos(th));
            starDir[i * 3 + 1] = (float) u;
            starDir[i * 3 + 2] = (float) (s * Math.sin(th));
            // Cubing a uniform value makes most stars dim and a few bright.
            starMag[i] = (float) Math.pow(r.nextDouble(), 3.0);
            starTint[i] = r.nextFloat();
        }
    }

    private SpaceScene() {}

    // --- particle systems ------------------------------------------------------------------

    private static final class P {
        final Vector3f pos;
        final Vector3f vel;
        final float size;
        final float maxLife;
        final float r, g, b;
        final boolean additive;
        float life;

        P(Vector3f pos, Vector3f vel, float size, float life, float r, float g, float b, boolean additive) {
            this.pos = pos;
            this.vel = vel;
            this.size = size;
            // maxLife keeps the starting life so that fade and growth can use life / maxLife.
            this.maxLife = this.life = life;
            this.r = r;
            this.g = g;
            this.b = b;
            this.additive = additive;
        }
    }

    private static final List<P> PARTICLES = new ArrayList<>();
    private static final Random RNG = new Random();
    /**
     * -1 marks "no previous frame", so the first frame after clear() advances particles by zero.
     */
    private static long lastNanos = -1L;

    /**
     * The shockwave: ejecta in the body's surface colours, and for an emissive star also
     * additive gas in its glow colour.
     */
    public static void burst(CutsceneDirector.Cutscene c) {
        CelestialBody body = c.body;
        // 420 particles at a particle setting of 1.0, scaled linearly by the client config.
        int n = (int) (420 * CelestialClientConfig.particles());
        float r = ((body.glowColor >> 16) & 0xFF) / 255f;
        float g = ((body.glowColor >> 8) & 0xFF) / 255f;
        float b = (body.glowColor & 0xFF) / 255f;
        float sr = ((body.surfaceColor >> 16) & 0xFF) / 255f;
        float sg = ((body.surfaceColor >> 8) & 0xFF) / 255f;
        float sb = (body.surfaceColor & 0xFF) / 255f;

        for (int i = 0; i < n; i++) {
            Vector3f d = randomDir();
            // Spawned just inside the surface at 0.95 radius and flung outward along the same
            // direction.
            Vector3f pos = new Vector3f(c.bodyHome).add(new Vector3f(d).mul(c.bodyRadius * 0.95F));
            Vector3f vel = new Vector3f(d).mul((0.40F + RNG.nextFloat() * 1.4F) * c.bodyRadius);
            // Only an emissive body produces gas, about 60% of its particles. Rocky bodies produce
            // only non-additive ejecta in the surface colour.
            boolean gas = body.emissive && RNG.nextFloat() < 0.6F;
            PARTICLES.add(new P(pos, vel,
                    c.bodyRadius * (0.15F + RNG.nextFloat() * 0.45F),
                    1.5F + RNG.nextFloat() * 2.0F,
                    gas ? r : sr, gas ? g : sg, gas ? b : sb, gas));
        }
    }

    /**
     * The comet tail: hot particles streaming back from the falling body. Count, size and heat
     * grow with {@code u}.
     */
    public static void trail(CutsceneDirector.Cutscene c, float u) {
        // Called repeatedly. At u = 1 each call adds 11 times the particle setting, against 1 at u
        // = 0.
        int n = (int) ((1.0F + u * u * 10.0F) * CelestialClientConfig.particles());
        // direction of travel, from release (or home) toward the entry point
        Vector3f fwd = new Vector3f(c.entryPoint).sub(c.releasePos == null ? c.bodyHome : c.releasePos).normalize();
        for (int i = 0; i < n; i++) {
            Vector3f d = randomDir();
            Vector3f pos = new Vector3f(c.bodyPos).add(new Vector3f(d).mul(c.bodyRadius * 0.9F));
            // Particles are thrown backwards at 2 to 5 body radii per second, plus a small
            // sideways scatter.
            Vector3f vel = new Vector3f(fwd).mul(-c.bodyRadius * (2.0F + RNG.nextFloat() * 3.0F))
                    .add(new Vector3f(d).mul(c.bodyRadius * 0.3F));
            float heat = 0.4F + 0.6F * u;
            PARTICLES.add(new P(pos, vel,
                    c.bodyRadius * (0.20F + RNG.nextFloat() * 0.45F * (0.3F + u)),
                    0.5F + RNG.nextFloat() * 0.5F,
                    1.0F * heat, (0.35F + 0.5F * RNG.nextFloat()) * heat, 0.10F * heat, true));
        }
    }

    private static Vector3f randomDir() {
        double u = RNG.nextDouble() * 2 - 1;
        double th = RNG.nextDouble() * Math.PI * 2;
        double s = Math.sqrt(1 - u * u);
        return new Vector3f((float) (s * Math.cos(th)), (float) u, (float) (s * Math.sin(th)));
    }

    public static void clear() {
        PARTICLES.clear();
        lastNanos = -1L;
    }

    // --- the frame -------------------------------------------------------------------------

    /**
     * Renders the whole space frame. Called with the projection already set and the main FBO
     * bound; GuiGraphics' pending buffer has been flushed.
     */
    public static void render(CutsceneDirector.Cutscene c, float time) {
        long now = System.nanoTime();
        // dt is capped at 0.1 s so a stall or a pause does not teleport particles or kill them all
        // in one step.
        float dt = lastNanos < 0L ? 0.0F : Math.min(0.1F, (now - lastNanos) / 1e9F);
        lastNanos = now;

        float t = (float) c.clock;
        CutsceneDirector.SpaceCam cam = c.cam;
        Matrix4f view = cam.viewRotation();

        RenderUtil.beginWorld(view);
        renderStars(cam);

        // --- the home planet ----------------------------------------------------------------
        Vector3f sun = new Vector3f(c.sunDir);
        // After the release the light turns over about 0.8 s toward a direction behind and to the side
        // of the planet-to-body line, tilted up.
        if (t > CutsceneDirector.RELEASE) {
            Vector3f chase = new Vector3f(c.toPlanet).negate().mul(0.6F).add(
                    new Vector3f(c.toPlanet).cross(new Vector3f(0, 1, 0)).normalize().mul(0.6F))
                    .add(0.0F, 0.5F, 0.0F).normalize();
            sun.lerp(chase, Easing.smooth(Easing.range(t, CutsceneDirector.RELEASE, CutsceneDirector.RELEASE + 0.8F))).normalize();
        }
        // The home planet sits at the world origin, so its camera-relative position is simply the
        // negated camera position.
        Vector3f planet = new Vector3f(cam.pos).negate();
        Matrix4f planetPose = new Matrix4f()
                .translation(planet)
                .rotateY(time * 0.02F + 1.3F);
        PlanetRenderer.renderSphere(PlanetRenderer.MINECRAFT_WORLD, planetPose, CutsceneDirector.WORLD_RADIUS,
                sun, 0.0F, 0x8CC8FF, time, 1.0F, 0.05F);
        PlanetRenderer.renderAtmosphere(planet, CutsceneDirector.WORLD_RADIUS * 1.06F, 0x7FB8FF, 0.95F, 3.0F);

        // the marked impact point: a pulsing flare at the spot the body is falling to
        if (t > CutsceneDirector.RELEASE) {
            Vector3f marker = new Vector3f(c.entryPoint).sub(cam.pos);
            float pulse = 0.6F + 0.4F * (float) Math.sin(time * 9.0F);
            PlanetRenderer.renderFlare(marker, 12.0F * pulse, 0xFF2020, 0.9F, time);
        }

        // --- the targeted body --------------------------------------------------------------
        if (t > 2.8F) {
            Vector3f bodyRel = new Vector3f(c.bodyPos).sub(cam.pos);
            // a star leads with its own light; a rock keeps the sun
            Vector3f light = c.body.emissive ? new Vector3f(bodyRel).negate().normalize() : sun;
            PlanetRenderer.render(c.body, bodyRel, c.bodyRadius, time * 0.15F, light, time, 1.0F);

            // --- the entry: glowing shells around the body ------------------------------------
            if (t > CutsceneDirector.RELEASE) {
                float u = Easing.range(t, CutsceneDirector.RELEASE, CutsceneDirector.SPACE_END);
                // u runs from 0 to 1 over the fall. The shells only begin to grow in the last 45%
                // of it.
                float entry = Easing.smooth(Easing.range(u, 0.55F, 1.0F)); // ramps up once low
                // the inner burn sheath
                PlanetRenderer.renderAtmosphere(bodyRel, c.bodyRadius * (1.1F + entry * 0.4F),
                        0xFF6A1A, 0.25F + entry * 0.9F, 1.3F);
                // an outer envelope that only appears as the entry ramps up
                PlanetRenderer.renderAtmosphere(bodyRel, c.bodyRadius * (1.6F + entry * 1.0F),
                        0xFFD27A, entry * 0.7F, 2.4F);
            }
        }

        // --- the hand and its light cracks ---------------------------------------------------
        HandAnimator anim = HandModelManager.INSTANCE.animator();
        if (c.handVisible && anim != null) {
            Vector3f bodyRel = new Vector3f(c.bodyPos).sub(cam.pos);
            // The hand model matrix is in world space. Pre-translating by minus the camera
            // position puts it in the same camera-relative frame as everything else.
            Matrix4f pose = new Matrix4f().translation(new Vector3f(cam.pos).negate()).mul(c.handModel);
            float l = c.handLight;
            // point light from the body in its glow colour: strong for a star, faint for a rock
            boolean star = c.body.emissive;
            int gc = c.body.glowColor;
            Vector3f pointColor = new Vector3f(((gc >> 16) & 255) / 255f, ((gc >> 8) & 255) / 255f, (gc & 255) / 255f)
                    .mul((star ? 2.2F : 0.5F) * l);
            HandRenderer.render(anim, pose, 0, new HandRenderer.Lighting(
                    sun,
                    new Vector3f(1.0F, 0.95F, 0.9F).mul(0.9F * l),
                    bodyRel,
                    pointColor,
                    c.bodyRadius * 3.0F,
                    new Vector3f(0.03F, 0.03F, 0.05F).mul(l),
                    new Vector3f(0.25F, 0.4F, 1.0F).mul(l),
                    1.6F * l, 1.0F, time * 20.0F));

            // light cracks around the body for a short window; stronger against a star
            if (t > CutsceneDirector.GRAB_CONTACT && t < CutsceneDirector.RELEASE + 0.1F) {
                renderLightCracks(c, bodyRel, time,
                        Easing.range(t, CutsceneDirector.GRAB_CONTACT, CutsceneDirector.GRAB_CONTACT + 0.4F)
                                * (c.body.emissive ? 1.0F : 0.35F));
            }
        }

        // --- particles last ------------------------------------------------------------------
        renderParticles(cam, dt);

        RenderUtil.endWorld();
    }

    private static void renderStars(CutsceneDirector.SpaceCam cam) {
        RenderSystem.setShaderTexture(0, STAR);
        RenderUtil.additive();
        // stars compose with space, not with the far plane: test false, write false
        RenderSystem.depthMask(false);
        RenderSystem.disableDepthTest();

        // streak stars along the motion so acceleration is visible without a number
        Vector3f rot = new Vector3f(cam.forward).sub(cam.prevForward);
        Vector3f move = new Vector3f(cam.pos).sub(cam.prevPos);
        float speed = Math.min(1.0F, move.length() / 120.0F);
        // A stationary camera leaves move at zero length; normalizing it would produce NaN.
        if (move.lengthSquared() > 1.0e-6) {
            move.normalize();
        }

        BufferBuilder b = RenderUtil.beginBillboards();
        Vector3f right = new Vector3f(cam.forward).cross(cam.up).normalize();
        Vector3f up = new Vector3f(right).cross(cam.forward).normalize();
        Vector3f start = new Vector3f();
        Vector3f end = new Vector3f();

        for (int i = 0; i < STAR_COUNT; i++) {
            float dx = starDir[i * 3], dy = starDir[i * 3 + 1], dz = starDir[i * 3 + 2];
            float mag = starMag[i];
            float tint = starTint[i];
            float r = 0.80F + 0.20F * tint;
            float g = 0.85F + 0.15F * (1 - Math.abs(tint - 0.5F));
            float bl = 1.0F - 0.25F * tint;
            float a = 0.35F + 0.65F * mag;

            // streak direction on the sphere: opposite to rotation and to translation
            start.set(dx, dy, dz);
            // Both offsets are zero on a still camera, so end equals start and the star falls back
            // to a round billboard.
            end.set(start).sub(new Vector3f(rot).mul(1.5F)).sub(new Vector3f(move).mul(speed * 0.18F)).normalize();
            float streak = start.distance(end);

            start.mul(SKY);
            end.mul(SKY);
            if (streak > 0.002F) {
                RenderUtil.streak(b, start, end, 9.0F + mag * 18.0F, r, g, bl, a, 0.0F);
            } else {
                RenderUtil.billboard(b, start.x, start.y, start.z, 7.0F + mag * 30.0F, 0.0F, right, up, r, g, bl, a);
            }
        }
        RenderUtil.draw(b);

        // a few faint nebulae for depth
        RenderSystem.setShaderTexture(0, SMOKE);
        b = RenderUtil.beginBillboards();
        // Fixed seed, rebuilt each frame, so the nebulae stay put.
        Random nr = new Random(42);
        for (int i = 0; i < 14; i++) {
            Vector3f d = new Vector3f(nr.nextFloat() * 2 - 1, nr.nextFloat() * 1.2F - 0.6F, nr.nextFloat() * 2 - 1)
                    .normalize().mul(SKY * 0.95F);
            float hue = nr.nextFloat();
            RenderUtil.billboard(b, d.x, d.y, d.z, 2500.0F + nr.nextFloat() * 2500.0F,
                    nr.nextFloat() * 6.0F, right, up,
                    0.35F + 0.40F * hue, 0.15F + 0.20F * nr.nextFloat(), 0.6F + 0.4F * (1.0F - hue), 0.12F);
        }
        RenderUtil.draw(b);

        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderUtil.alphaBlend();
    }

    /**
     * Light cracks: 40 additive streaks radiating from the body in its glow colour, seeded by the
     * strike id and biased toward the camera, plus a bright billboard at the body's centre.
     */
    private static void renderLightCracks(CutsceneDirector.Cutscene c, Vector3f bodyRel, float time, float strength) {
        RenderSystem.setShaderTexture(0, STAR);
        RenderUtil.additive();
        RenderSystem.depthMask(false);
        RenderSystem.enableDepthTest();
        BufferBuilder b = RenderUtil.beginBillboards();
        int gc = c.body.glowColor;
        float r = ((gc >> 16) & 255) / 255f, g = ((gc >> 8) & 255) / 255f, bl = (gc & 255) / 255f;

        // deterministic per strike
        Random rr = new Random(c.strikeId * 31L);
        Vector3f toCam = new Vector3f(bodyRel).negate().normalize();
        for (int i = 0; i < 40; i++) {
            Vector3f d = new Vector3f(rr.nextFloat() * 2 - 1, rr.nextFloat() * 2 - 1, rr.nextFloat() * 2 - 1).normalize();
            d.add(new Vector3f(toCam).mul(0.6F)).normalize(); // bias to the face toward the camera
            float len = c.bodyRadius * (2.5F + rr.nextFloat() * 6.0F) * (0.85F + 0.15F * (float) Math.sin(time * 6.0F + i));
            Vector3f start = new Vector3f(bodyRel).add(new Vector3f(d).mul(c.bodyRadius * 0.6F));
            Vector3f end = new Vector3f(bodyRel).add(new Vector3f(d).mul(len));
            RenderUtil.streak(b, start, end, c.bodyRadius * (0.08F + rr.nextFloat() * 0.18F) , r, g, bl, strength * 0.9F, 0.0F);
        }
        // central glow on the body
        Vector3f right = new Vector3f(toCam).cross(new Vector3f(0, 1, 0)).normalize();
        Vector3f up = new Vector3f(right).cross(toCam).normalize();
        RenderUtil.billboard(b, bodyRel.x, bodyRel.y, bodyRel.z, c.bodyRadius * 3.2F, time, right, up, r, g, bl, strength * 0.8F);
        RenderUtil.draw(b);
        RenderSystem.depthMask(true);
        RenderUtil.alphaBlend();
    }

    // --- particle rendering -----------------------------------------------------------------

    private static void renderParticles(CutsceneDirector.SpaceCam cam, float dt) {
        if (PARTICLES.isEmpty()) {
            return;
        }
        Vector3f right = new Vector3f(cam.forward).cross(cam.up).normalize();
        Vector3f up = new Vector3f(right).cross(cam.forward).normalize();

        Iterator<P> it = PARTICLES.iterator();
        while (it.hasNext()) {
            P p = it.next();
            p.life -= dt;
            if (p.life <= 0.0F) {
                it.remove();
                continue;
            }
            // Particles move before they are drawn, so the first drawn position is already one
            // step advanced.
            p.pos.add(new Vector3f(p.vel).mul(dt));
            // Linear drag of 60% per second. At 60 fps each frame keeps about 99% of the velocity.
            p.vel.mul(1.0F - 0.6F * dt); // drag
        }

        RenderSystem.depthMask(false);
        // two passes: smoke under, fire over
        for (int pass = 0; pass < 2; pass++) {
            boolean add = pass == 1;
            RenderSystem.setShaderTexture(0, add ? STAR : SMOKE);
            if (add) {
                RenderUtil.additive();
            } else {
                RenderUtil.alphaBlend();
            }
            BufferBuilder b = RenderUtil.beginBillboards();
            int count = 0;
            for (P p : PARTICLES) {
                if (p.additive != add) {
                    continue;
                }
                float k = p.life / p.maxLife;
                // Particles grow from their spawn size to 1.6 times it as life runs out, while
                // alpha fades with k.
                float size = p.size * (1.6F - 0.6F * k);
                Vector3f rel = new Vector3f(p.pos).sub(cam.pos);
                // The rotation seed comes from maxLife, so each particle keeps a fixed sprite
                // angle for its whole life.
                RenderUtil.billboard(b, rel.x, rel.y, rel.z, size, p.maxLife * 7.0F + k,
                        right, up, p.r, p.g, p.b, k * (add ? 0.8F : 0.55F));
                count++;
            }
            if (count > 0) {
                RenderUtil.draw(b);
            } else {
                // close the empty buffer
                b.build();
            }
        }
        RenderSystem.depthMask(true);
        RenderUtil.alphaBlend();
    }
}
