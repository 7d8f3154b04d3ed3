/*
 * Draws and voices the aftermath of one impact in the sky, fed by an impact payload and the game
 * time at which its light reaches the viewer. tick must run once per game tick: it stays idle
 * until that start time, then on its first pass records the camera distance and runs onArrive,
 * which raises the flash and shake and queues timed sound cues. Later ticks play due cues, fire
 * the delayed shake, trigger the shockwave pass once and spawn landing particles per meteor,
 * returning false once the effect is spent. render runs per frame and draws the fireball, shock
 * dome, cloud, dust, ocean wall and meteors, but only after tick has marked arrival. Both paths
 * derive age in ticks from startTime and share the arrival flag, the cue list, the landed flags
 * and the global FxState slots.
 */
package com.brilalio.client.render.fx;

import com.brilalio.BrilaLio;
import com.brilalio.celestial.CelestialBody;
import com.brilalio.client.cutscene.CutsceneDirector;
import com.brilalio.client.render.ModShaders;
import com.brilalio.client.render.PlanetRenderer;
import com.brilalio.client.render.RenderUtil;
import com.brilalio.config.CelestialClientConfig;
import com.brilalio.destruction.api.BodyType;
import com.brilalio.destruction.effects.MeteorField;
import com.brilalio.network.Payloads;
import com.brilalio.registry.ModParticles;
import com.brilalio.registry.ModSounds;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.SplittableRandom;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Everything drawn in the sky after an impact: a volumetric fireball, the
 * ground shock dome and its refracting front, a mushroom cloud, spreading
 * ground dust, the tsunami wall and steam of an ocean impact, and the falling
 * meteors of a great strike, together with the scheduled impact sounds.
 *
 * One instance per active impact.
 */
public final class ImpactEffect {
    /**
     * Textures bound per layer: SMOKE for the cloud, FIRE for the cloud core and meteors, DUST for
     * ground puffs, TSUNAMI for the ocean wall and STEAM for the rising vapour.
     */
    private static final ResourceLocation SMOKE = BrilaLio.id("textures/fx/smoke.png");
    private static final ResourceLocation FIRE = BrilaLio.id("textures/fx/fire.png");
    private static final ResourceLocation DUST = BrilaLio.id("textures/fx/dust.png");
    private static final ResourceLocation TSUNAMI = BrilaLio.id("textures/fx/tsunami.png");
    private static final ResourceLocation STEAM = BrilaLio.id("textures/fx/steam.png");

    /**
     * Blocks per tick, which is 343 per second at 20 ticks per second; sound delays are distance
     * divided by this, so 1715 blocks delays a cue by 100 ticks.
     */
    private static final double SOUND_SPEED = 17.15;

    /**
     * The payload drives every size, speed and flag below; radius, shockwaveRadius and waveSpeed
     * are read again on each tick and frame rather than cached.
     */
    final Payloads.Impact p;
    /**
     * Looked up with "_final" stripped from the visual id, and used only to pick the whiter
     * stellar fireball core.
     */
    final CelestialBody body;
    /**
     * Gates flash, cues, shake and all large visuals; impacts that are not major draw only
     * meteors.
     */
    final boolean major;
    final boolean blackHoleFinal;
    /**
     * A sphere impact skips the fireball and the mushroom cloud but keeps the shock, dust and
     * ocean layers.
     */
    final boolean sphere;
    final boolean meteorOnly;

    /** Planned [fireball max radius, cloud top height]. */
    final double fireballMax;
    final double cloudHeight;

    /**
     * Generated once from the payload seed so every frame replays the same paths; landed runs in
     * parallel so each meteor's landing particles spawn a single time.
     */
    final List<MeteorField.Meteor> meteors;
    final boolean[] landed;
    /**
     * tick is the absolute game tick at which the cue becomes due; tick plays and removes it then.
     */
    private record Cue(long tick, SoundEvent sound, float volume, float pitch) {}

    /** Scheduled sounds, delayed by the speed of sound from the impact. */
    private final List<Cue> cues = new ArrayList<>();

    /** Per-dust-puff seeds, fixed so the deposit never shimmers. */
    private final float[] puffSeed;

    /**
     * Set once the shock front reaches the camera so the ripple, shake and pass sound fire only
     * once.
     */
    private boolean frontPassed;
    /**
     * Camera distance sampled at arrival; onArrive decides closeness and sound delays from it,
     * while tick and render recompute distance live.
     */
    private double startDistance;
    /**
     * Game time in ticks; age is the current game time plus the partial tick minus this, and is
     * negative before arrival.
     */
    private final double startTime;
    private boolean arrived;
    /**
     * Together these hold the one delayed heavy shake, timed to match the boom or the distant
     * rumble.
     */
    private boolean shakeScheduled;
    private long shakeTick;

    ImpactEffect(Payloads.Impact p, double startTime) {
        this.p = p;
        // The "_final" suffix is removed before lookup so a final variant resolves to its base
        // body.
        this.body = CelestialBody.byId(p.visualId().replace("_final", ""));
        this.major = p.has(Payloads.Impact.FLAG_MAJOR);
        this.blackHoleFinal = p.has(Payloads.Impact.FLAG_BLACK_HOLE_FINAL);
        this.sphere = p.has(Payloads.Impact.FLAG_SPHERE);
        this.meteorOnly = !major;

        double r = p.radius();
        double sr = p.shockwaveRadius();
        // Largest of 70% of the crater radius and 20% of the shock radius, capped at 3200. With
        // radius 100 and shock radius 2000 it is max(70, 400) = 400, or 520 for the black-hole
        // finale.
        this.fireballMax = Math.min(3200, Math.max(r * 0.70, sr * 0.20)) * (blackHoleFinal ? 1.3 : 1.0);
        // Cloud height scales with the blast class.
        this.cloudHeight = Math.min(4200, 500 + p.blastClass() * 340) * (blackHoleFinal ? 1.2 : 1.0);

        // Meteor storm.
        int visual = p.has(Payloads.Impact.FLAG_METEORS)
                ? Math.max(p.realMeteors(), (int) Math.min(
                        CelestialClientConfig.VISUAL_METEORS.get() * CelestialClientConfig.particles(),
                        60 + r * 5))
                : 0;
        // With no meteors the list is empty, so landed has length zero and renderMeteors returns
        // at once.
        this.meteors = visual > 0
                ? MeteorField.generate(p.seed(), p.center().x, p.center().y, p.center().z, r, visual)
                : List.of();
        this.landed = new boolean[meteors.size()];

        // XOR with a fixed constant gives a seed different from the cloud and steam seeds, so the
        // dust layout doesn't mirror those layers.
        SplittableRandom rnd = new SplittableRandom(p.seed() ^ 0x5EEDL);
        // Four floats per puff, read by renderDust as angle, lag, height and size factors;
        // Math.max guards a negative product.
        int puffs = (int) (CelestialClientConfig.DUST_PUFFS.get() * CelestialClientConfig.particles());
        puffSeed = new float[Math.max(0, puffs) * 4];
        for (int i = 0; i < puffSeed.length; i++) puffSeed[i] = (float) rnd.nextDouble();
        this.startTime = startTime;
    }

    /**
     * Includes the partial tick so motion is smooth between ticks; returns 0 with no level loaded.
     */
    private double age(float partial) {
        Minecraft mc = Minecraft.getInstance();
        return mc.level == null ? 0 : (double) mc.level.getGameTime() + partial - startTime;
    }

    /** The moment light reaches the camera: flash, shake, the cue chain. */
    private void onArrive() {
        // Minor impacts get no flash, shake or cues.
        if (!major) return;
        double d = startDistance;
        double r = p.radius();
        double sr = p.shockwaveRadius();
        boolean inCinematic = CutsceneDirector.active();
        // A running cutscene always counts as close.
        boolean close = inCinematic || d < sr * 1.5;
        // Full flash within three shock radii, otherwise 0.65.
        float flash = d < sr * 3 ? 1f : 0.65f;
        FxState.flash(flash);
        // Impact frames run only for close or cinematic viewers.
        if (close) FxState.impactFrames(true);
        FxState.shake(0.25f, false);
        CutsceneDirector.onImpact(p);

        long now = Minecraft.getInstance().level == null ? 0 : Minecraft.getInstance().level.getGameTime();
        // Volume of the crack: blast class 5 gives 0.65, and it reaches the 1.0 cap from class 10.
        float loud = (float) Math.min(1.0, 0.25 + p.blastClass() * 0.08);
        if (close) {
            // All playing sounds stop the instant the light arrives.
            Minecraft.getInstance().getSoundManager().stop();
            // In a cutscene the boom is not delayed by distance.
            long boom = now + 6 + (inCinematic ? 0 : (long) (Math.max(0, d - r) / SOUND_SPEED));
            // Crack and main boom share the boom tick, a deeper second boom follows 4 ticks later,
            // then rumble, debris and two fading echoes trail out to 130 ticks.
            cues.add(new Cue(boom,     ModSounds.IMPACT_CRACK.get(), loud, 0.9f));
            cues.add(new Cue(boom,     ModSounds.IMPACT_BOOM.get(), 1.0f, 0.85f + 0.15f * (float) Math.random()));
            cues.add(new Cue(boom + 4, ModSounds.IMPACT_BOOM.get(), 0.7f, 0.6f));
            // The whine is added only very near the crater or during a cutscene.
            if (d < r * 2.5 || inCinematic)
                cues.add(new Cue(boom + 2, ModSounds.FLASH_WHINE.get(), 0.6f, 1.0f));
            cues.add(new Cue(boom + 30, ModSounds.DISTANT_RUMBLE.get(), 1.0f, 0.8f));
            cues.add(new Cue(boom + 50, ModSounds.DEBRIS_RAIN.get(), 0.8f, 1.0f));
            cues.add(new Cue(boom + 70, ModSounds.DISTANT_ECHO.get(), 0.6f, 0.9f));
            cues.add(new Cue(boom + 130, ModSounds.DISTANT_ECHO.get(), 0.35f, 0.75f));
            // The heavy shake is timed to the boom.
            shakeTick = boom;
            // Ocean impact.
            if (p.has(Payloads.Impact.FLAG_OCEAN)) {
                // Steam hiss at 8 ticks and tsunami roar at 20 ticks after the boom.
                cues.add(new Cue(boom + 8, ModSounds.STEAM_HISS.get(), 1.0f, 0.7f));
                cues.add(new Cue(boom + 20, ModSounds.TSUNAMI_ROAR.get(), 1.0f, 0.8f));
            }
        } else {
            // Far viewers hear from the centre with no 6-tick lead. Volume example: distance 5000
            // and shock radius 2000 give 1 − 0.5 = 0.5; from 4 shock radii out it is floored at
            // 0.2.
            long arrive = now + (long) (d / SOUND_SPEED);
            float vol = (float) Math.max(0.2, 1.0 - d / (sr * 5));
            cues.add(new Cue(arrive, ModSounds.DISTANT_RUMBLE.get(), vol, 0.7f));
            cues.add(new Cue(arrive + 10, ModSounds.IMPACT_BOOM.get(), vol * 0.6f, 0.5f));
            cues.add(new Cue(arrive + 80, ModSounds.DISTANT_ECHO.get(), vol * 0.5f, 0.7f));
            shakeTick = arrive;
        }
        // Set in both branches so tick fires exactly one delayed shake.
        shakeScheduled = true;
    }

    /** @return false once the effect is fully spent */
    boolean tick(Camera camera) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return false;
        long now = mc.level.getGameTime();
        if (!arrived) {
            // Before arrival the effect stays alive but does nothing.
            if (now < startTime) return true;
            arrived = true;
            startDistance = camera.getPosition().distanceTo(p.center());
            onArrive();
        }
        double age = age(0f);

        // Play the cues whose time has come.
        for (int i = cues.size() - 1; i >= 0; i--) {
            Cue c = cues.get(i);
            if (now >= c.tick) {
                mc.getSoundManager().play(SimpleSoundInstance.forUI(c.sound, c.pitch, c.volume));
                cues.remove(i);
            }
        }

        Vec3 cam = camera.getPosition();
        double d = cam.distanceTo(p.center());
        double sr = p.shockwaveRadius();
        double r = p.radius();

        // Blast class 5 at distance 2000 with shock radius 2000 gives s = 0.5 × 0.75 = 0.375 and a
        // shake of 0.925; the 0.12 floor keeps far viewers shaken slightly.
        if (major && shakeScheduled && now >= shakeTick) {
            shakeScheduled = false;
            float s = (float) (p.blastClass() / 10.0 * Math.max(0.12, Math.min(1, 1 - d / (sr * 4))));
            FxState.shake(0.4f + s * 1.4f, true);
        }

        // The front starts at the crater radius and grows by waveSpeed each tick; renderShock uses
        // the same formula, so the pass lines up with the drawn dome.
        double front = r + p.waveSpeed() * age;
        // Only viewers inside the shock radius feel the pass. With radius 100, speed 20 and
        // distance 900 it fires at age 40.
        if (major && !frontPassed && d < sr && front >= d) {
            frontPassed = true;
            // Strength is 1 at the centre and never below 0.2.
            float k = (float) Math.max(0.2, 1 - d / sr);
            // The screen ripple needs post-processing on a high-end setup; otherwise a faint flash
            // stands in.
            if (!CelestialClientConfig.lowEnd() && CelestialClientConfig.POST_PROCESSING.get())
                FxState.ripple(k);
            else
                FxState.flash(0.3f * k);
            FxState.shake(0.8f * k, true);
            mc.getSoundManager().play(SimpleSoundInstance.forUI(ModSounds.SHOCKWAVE_PASS.get(),
                    1.0f, Math.min(1f, 0.5f + k)));
        }

        // A meteor counts as landed once its flight time has elapsed, even when far away, so the
        // loop never revisits it.
        for (int i = 0; i < meteors.size(); i++) {
            if (landed[i]) continue;
            var m = meteors.get(i);
            double t = age - m.delay();
            if (t < m.flightTicks()) continue;
            landed[i] = true;
            double x = m.px(m.flightTicks());
            double z = m.pz(m.flightTicks());
            // Distance is taken at the camera's own height, so the 200-block cut is horizontal
            // only.
            if (cam.distanceToSqr(x, cam.y, z) >= 200 * 200) continue;
            // Particles sit on the motion-blocking surface at the landing column, one block above
            // it.
            double y = mc.level.getHeight(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(x), (int) Math.floor(z));
            for (int k = 0; k < 6; k++) {
                mc.level.addParticle(ModParticles.SMOKE_PUFF.get(), x, y + 1, z,
                        (Math.random() - 0.5) * 0.2, 0.15, (Math.random() - 0.5) * 0.2);
                mc.level.addParticle(ModParticles.EMBER.get(), x, y + 1, z,
                        (Math.random() - 0.5) * 0.6, 0.4 + Math.random() * 0.4, (Math.random() - 0.5) * 0.6);
            }
            // The local crack plays only within 64 blocks of the landing point.
            if (cam.distanceToSqr(x, y, z) < 64 * 64)
                mc.level.playLocalSound(x, y, z, ModSounds.IMPACT_CRACK.get(),
                        SoundSource.BLOCKS, 2.0f, 1.4f, false);
        }

        // Live while visuals or queued sounds remain.
        double life = major ? 4800 : 200;
        // Queued cues keep the effect alive past its visual life, so late echoes still play.
        return age < life || !cues.isEmpty();
    }

    /**
     * Positions are shifted to be camera-relative before going to float, which keeps precision at
     * large world coordinates; right is the camera's left vector negated.
     */
    void render(Camera camera, float partial, Matrix4f view, Matrix4f proj) {
        double age = age(partial);
        // Nothing draws until tick has marked arrival.
        if (!arrived || age < 0) return;
        Vec3 cam = camera.getPosition();
        Vector3f c = new Vector3f((float) (p.center().x - cam.x), (float) (p.center().y - cam.y),
                (float) (p.center().z - cam.z));
        // Seconds; the shaders receive time × 20, which is ticks again.
        float time = (float) (age / 20.0);
        Vector3f right = new Vector3f(camera.getLeftVector()).negate();
        Vector3f up = new Vector3f(camera.getUpVector());

        // Additive and refracting layers are drawn before the alpha-blended cloud and dust, each
        // layer restoring blend and depth state itself.
        if (major) {
            if (!sphere) renderFireball(c, age, time);
            renderShock(c, age, time);
            renderMushroom(c, age, time, right, up);
            renderDust(c, age, time, right, up);
            if (p.has(Payloads.Impact.FLAG_OCEAN)) renderOcean(c, age, time, right, up);
        }
        // Meteors draw for every impact, major or not.
        renderMeteors(cam, age, right, up);
    }

    // ---- fireball: animated volumetric gas, not a particle sprite ---------

    private double fireballRadius(double age) {
        // Fast expansion easing toward the maximum radius.
        return fireballMax * (1 - Math.exp(-age / 18.0));
    }

    /**
     * Fully opaque for 220 ticks, then linear to zero at 480; age 350 gives 0.5. Dust reuses this
     * as its warm tint.
     */
    private float fireballAlpha(double age) {
        return age < 220 ? 1f : (float) Math.max(0, 1 - (age - 220) / 260.0);
    }

    /**
     * Skipped for spheres, after fade-out, or when the fireball shader failed to load.
     */
    private void renderFireball(Vector3f c, double age, float time) {
        float alpha = fireballAlpha(age);
        if (alpha <= 0 || ModShaders.fireball == null) return;
        float fr = (float) fireballRadius(age);
        // The fireball rises over time.
        Vector3f center = new Vector3f(c).add(0, (float) (fr * 0.35 + age * 0.6), 0);

        // Fade the fireball as the camera gets inside it.
        float inside = (float) Math.max(0, Math.min(1, (fr * 1.25 - center.length()) / (fr * 0.5)));
        // With radius 400 and the centre 400 away, inside = (500 − 400) / 200 = 0.5, so alpha is
        // scaled by 0.575.
        alpha *= 1f - 0.85f * inside;
        if (alpha <= 0.01f) return;

        ShaderInstance s = ModShaders.fireball;
        // Noise texture feeds the shader's turbulence.
        RenderSystem.setShaderTexture(0, BrilaLio.id("textures/fx/noise.png"));
        // Stellar bodies and the black-hole finale get a whiter core; the finale also gets a
        // violet edge.
        boolean stellar = body.type.isStellar() || blackHoleFinal;
        ModShaders.set(s, "Time", time * 20f);
        ModShaders.set(s, "CoreColor", 1f, 0.97f, stellar ? 0.9f : 0.75f);
        ModShaders.set(s, "EdgeColor",
                blackHoleFinal ? 0.6f : 1f,
                blackHoleFinal ? 0.15f : 0.28f,
                blackHoleFinal ? 0.9f : 0.04f);
        ModShaders.set(s, "Alpha", alpha);
        ModShaders.set(s, "Turbulence", 1.2f);
        RenderSystem.setShader(() -> s);
        RenderUtil.additive();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        BufferBuilder b = RenderUtil.beginPTN();
        // A 24 × 48 sphere, slowly turned about Y so the gas pattern drifts.
        RenderUtil.sphere(b, new Matrix4f().translation(center).rotateY(time * 0.05f), fr, 24, 48);
        RenderUtil.draw(b);

        // A glowing shell of heated air around the gas.
        PlanetRenderer.renderAtmosphere(center, fr * 1.25f, 0xFF8A30, alpha * 0.8f, 1.8f);

        // Restores cull, depth writes and normal blending for the layers after this one.
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderUtil.alphaBlend();

        // Hand it to the lighting pass, keeping the nearest light.
        float radius = fr * 3.5f;
        // FxState holds one light shared by all impacts; a zero radius marks the slot empty, and
        // otherwise this fireball takes it only when nearer to the camera.
        if (alpha > 0.05f && (FxState.lightRadius == 0 || center.length() < FxState.lightPos.length())) {
            FxState.lightPos.set(center);
            FxState.lightColor.set(1f * alpha, 0.55f * alpha, 0.2f * alpha);
            FxState.lightRadius = radius;
        }
    }

    // ---- ground shock dome ------------------------------------------------

    private void renderShock(Vector3f c, double age, float time) {
        // Drawn only while the front is inside the shock radius. At half the radius k is 0.5 and
        // the dome alpha is 0.35.
        double front = p.radius() + p.waveSpeed() * age;
        double sr = p.shockwaveRadius();
        if (front >= sr) return;
        float k = (float) (front / sr);
        float alpha = (1 - k) * 0.7f;

        // The glowing dome is skipped when its shader is missing, while the refraction below may
        // still draw.
        if (ModShaders.glowShell != null) {
            ShaderInstance s = ModShaders.glowShell;
            ModShaders.set(s, "Color", 1f, 0.85f, 0.7f, alpha);
            ModShaders.set(s, "Power", 4f);
            ModShaders.set(s, "Inner", 0f);
            ModShaders.set(s, "Time", time * 20f);
            RenderSystem.setShader(() -> s);
            RenderUtil.additive();
            RenderSystem.depthMask(false);
            RenderSystem.disableCull();
            BufferBuilder b = RenderUtil.beginPTN();
            RenderUtil.dome(b, new Matrix4f().translation(c), (float) front, 16, 64);
            RenderUtil.draw(b);
        }

        // The bubble in the world: a refracting wall of heated air at the front,
        // a second thinner one riding ahead of it, and the whole lens behind.
        if (ModShaders.refract != null && !CelestialClientConfig.lowEnd()
                && CelestialClientConfig.POST_PROCESSING.get()) {
            // A copy of the rendered scene is the source that the refraction shader bends.
            int sceneTex = PostFxRenderer.sceneCopyForRefraction();
            ShaderInstance s = ModShaders.refract;
            Window win = Minecraft.getInstance().getWindow();
            RenderSystem.setShaderTexture(0, sceneTex);
            ModShaders.set(s, "ScreenSize", win.getWidth(), win.getHeight());
            ModShaders.set(s, "Time", time * 20f);
            RenderSystem.setShader(() -> s);
            RenderUtil.alphaBlend();
            RenderSystem.depthMask(false);
            RenderSystem.disableCull();

            // The refracting wall at the front.
            ModShaders.set(s, "Mode", 0f);
            ModShaders.set(s, "Strength", 0.035f * (1 - k));
            ModShaders.set(s, "Tint", 0.9f, 0.75f, 0.55f, 0.25f * (1 - k));
            // Wall half-width is 3% of the front, at least 4 blocks; a front of 500 gives 15.
            float w = (float) Math.max(4, front * 0.03);
            BufferBuilder b = RenderUtil.beginPTN();
            // A ring band from front − w to front + w.
            RenderUtil.ringPTN(b, new Matrix4f().translation(c), (float) front - w, (float) front + w, 128, 1.5f);
            RenderUtil.draw(b);
            // Out front, the second wall and the wave of warm air.
            ModShaders.set(s, "Mode", 2f);
            ModShaders.set(s, "Strength", 0.02f * (1 - k));
            b = RenderUtil.beginPTN();
            // The outer band runs from front + w to front × 1.08 + 2w, riding ahead of the main
            // wall.
            RenderUtil.ringPTN(b, new Matrix4f().translation(c), (float) front + w, (float) (front * 1.08 + w * 2), 128, 0.5f);
            RenderUtil.draw(b);
            // The faint lens over the whole bubble.
            ModShaders.set(s, "Mode", 0f);
            ModShaders.set(s, "Strength", 0.012f * (1 - k));
            ModShaders.set(s, "Tint", 1f, 1f, 1f, 0f);
            b = RenderUtil.beginPTN();
            RenderUtil.dome(b, new Matrix4f().translation(c), (float) front, 16, 64);
            RenderUtil.draw(b);
        }

        // State is restored whether or not either block drew.
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderUtil.alphaBlend();
    }

    // ---- the cloud: buoyant, opaque, billowing ----------------------------

    private void renderMushroom(Vector3f c, double age, float time, Vector3f right, Vector3f up) {
        // The cloud appears only after 30 ticks.
        if (age < 30 || sphere) return;
        // Rise, mature, then slowly disperse.
        double grow = 1 - Math.exp(-(age - 30) / 220.0);
        // Full until age 3000, gone at 4800, which matches the major effect's 4800-tick life.
        float fade = (float) Math.min(1, Math.max(0, 1 - (age - 3000) / 1800.0));
        if (fade <= 0) return;

        // With cloud height 2200 at age 250, grow = 1 − e⁻¹ ≈ 0.632, so h ≈ 1391, the cap radius ≈
        // 584 and the stem radius ≈ 125.
        float h = (float) (cloudHeight * grow);
        float capR = h * 0.42f;
        float stemR = h * 0.09f;
        // Re-seeded identically each frame so puff layout stays fixed; only terms driven by time
        // and h move.
        SplittableRandom rnd = new SplittableRandom(p.seed() ^ 0xC10DL);

        RenderSystem.setShaderTexture(0, SMOKE);
        RenderUtil.alphaBlend();
        RenderSystem.depthMask(false);
        BufferBuilder b = RenderUtil.beginBillboards();

        // Fiery tint fades linearly to nothing by age 900.
        float glow = (float) Math.max(0, 1 - age / 900.0);
        // The stem: dark, narrowing upward, boiling with its own motion.
        for (int i = 0; i < 70; i++) {
            // Stem puffs climb from the base to 85% of h, 1.8 times wider at the bottom than the
            // radius factor at the top.
            float k = i / 70f;
            float ang = (float) rnd.nextDouble() * 6.283f;
            float rr = stemR * (0.4f + 0.6f * (float) rnd.nextDouble()) * (1 + (1 - k) * 0.8f);
            float x = c.x + (float) Math.cos(ang + time * 0.05f) * rr;
            float z = c.z + (float) Math.sin(ang + time * 0.05f) * rr;
            float y = c.y + h * k * 0.85f;
            // Fire colour is strongest at the stem base and gone at its top.
            float fire = glow * (1 - k);
            float g = 0.32f + 0.25f * (float) rnd.nextDouble();
            RenderUtil.billboard(b, x, y, z, stemR * (1.4f + (float) rnd.nextDouble()), ang + time * 0.1f,
                    right, up, g + fire * 0.7f, g + fire * 0.25f, g, 0.75f * fade);
        }
        // The cap: a rolling torus of billowing puffs.
        for (int i = 0; i < 160; i++) {
            float ang = (float) rnd.nextDouble() * 6.283f;
            float roll = (float) rnd.nextDouble() * 6.283f + time * 0.08f;
            float tube = capR * 0.38f;
            float ring = capR * 0.62f;
            // Torus coordinates: ang goes around the ring, roll around the tube, and roll
            // advancing with time makes the cap churn.
            float x = c.x + (float) Math.cos(ang) * (ring + (float) Math.cos(roll) * tube);
            float z = c.z + (float) Math.sin(ang) * (ring + (float) Math.cos(roll) * tube);
            float y = c.y + h * 0.85f + (float) Math.sin(roll) * tube * 0.7f;
            // Only the underside of the tube, where sin(roll) is negative, glows.
            float inner = (float) Math.max(0, -Math.sin(roll)) * glow;
            float g = 0.38f + 0.22f * (float) rnd.nextDouble();
            RenderUtil.billboard(b, x, y, z, tube * (1.1f + 0.7f * (float) rnd.nextDouble()), roll,
                    right, up, g + inner * 0.75f, g + inner * 0.3f, g * 0.95f, 0.8f * fade);
        }
        RenderUtil.draw(b);

        // A warm core glowing while the cloud is young.
        if (glow > 0.01f) {
            RenderSystem.setShaderTexture(0, FIRE);
            RenderUtil.additive();
            b = RenderUtil.beginBillboards();
            for (int i = 0; i < 24; i++) {
                float k = i / 24f;
                RenderUtil.billboard(b, c.x, c.y + h * (0.1f + 0.75f * k), c.z,
                        k > 0.8f ? capR : stemR * 2.2f, time * 0.2f + i, right, up,
                        1f, 0.5f, 0.15f, glow * 0.5f * fade);
            }
            RenderUtil.draw(b);
        }
        RenderSystem.depthMask(true);
        RenderUtil.alphaBlend();
    }

    // ---- ground dust ------------------------------------------------------

    private void renderDust(Vector3f c, double age, float time, Vector3f right, Vector3f up) {
        // Zero puffs, from a zero particle setting, skips the layer.
        int n = puffSeed.length / 4;
        if (n == 0) return;
        // The dust front stops spreading at the shock radius.
        double front = Math.min(p.shockwaveRadius(), p.radius() + p.waveSpeed() * age);
        // Full until age 1800, gone by 3000.
        float fade = (float) Math.min(1, Math.max(0, 1 - (age - 1800) / 1200.0));
        if (fade <= 0) return;
        float warm = fireballAlpha(age);
        RenderSystem.setShaderTexture(0, DUST);
        RenderUtil.alphaBlend();
        RenderSystem.depthMask(false);
        BufferBuilder b = RenderUtil.beginBillboards();
        for (int i = 0; i < n; i++) {
            float a = puffSeed[i * 4] * 6.283f;
            // Lagging a little behind the wavefront.
            float lag = 0.55f + 0.4f * puffSeed[i * 4 + 1];
            // Each puff trails at 55%–95% of the front; a front of 1000 puts it 550–950 out.
            float dist = (float) (front * lag);
            if (dist < p.radius() * 0.5) continue; // no dust inside the bowl
            // Height is 20 plus up to min(260, 0.35·radius), scaled down for puffs that lag more.
            float height = (float) (20 + puffSeed[i * 4 + 2] * Math.min(260, p.radius() * 0.35))
                    * (0.6f + 0.4f * lag);
            float x = c.x + (float) Math.cos(a) * dist;
            float z = c.z + (float) Math.sin(a) * dist;
            float y = c.y + height * 0.5f;
            float size = (float) (height * (0.7 + puffSeed[i * 4 + 3]));
            // Warm light falls to zero at four maximum fireball radii from the centre.
            float lit = warm * (float) Math.max(0, 1 - dist / (fireballMax * 4));
            RenderUtil.billboard(b, x, y, z, size, a + time * 0.1f, right, up,
                    0.45f + lit * 0.5f, 0.38f + lit * 0.2f, 0.30f, 0.7f * fade);
        }
        RenderUtil.draw(b);
        RenderSystem.depthMask(true);
    }

    // ---- the tsunami wall (ocean impacts) ---------------------------------

    private void renderOcean(Vector3f c, double age, float time, Vector3f right, Vector3f up) {
        // The wall starts at 0.55 of the crater radius and moves outward at 30% of the shock
        // speed.
        double r0 = p.radius() * 0.55 + age * p.waveSpeed() * 0.3;
        // It is drawn until it reaches 1.25 shock radii; the steam below is independent of this.
        double limit = p.shockwaveRadius() * 1.25;
        if (r0 < limit) {
            float k = (float) (r0 / limit);
            // The wall rises at first, then shrinks as it runs out.
            float h = (float) Math.min(180, p.radius() * 0.35) * (float) Math.pow(1 - k, 0.7)
                    * (float) Math.min(1, age / 30.0);

            RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
            RenderSystem.setShaderTexture(0, TSUNAMI);
            RenderUtil.alphaBlend();
            RenderSystem.depthMask(false);
            RenderSystem.disableCull();
            // 160 quads around the ring; the texture repeats 24 times around and scrolls with
            // time.
            BufferBuilder b = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS,
                    DefaultVertexFormat.POSITION_TEX_COLOR);
            int seg = 160;
            // Alpha stays 1 until k reaches 0.4, then falls to 0.4 at the limit.
            float a = Math.min(1f, 1.4f - k);
            for (int i = 0; i < seg; i++) {
                double a0 = Math.PI * 2 * i / seg;
                double a1 = Math.PI * 2 * (i + 1) / seg;
                float u0 = (float) i / seg * 24 + time * 0.05f;
                float u1 = (float) (i + 1) / seg * 24 + time * 0.05f;
                float x0 = c.x + (float) (Math.cos(a0) * r0);
                float z0 = c.z + (float) (Math.sin(a0) * r0);
                float x1 = c.x + (float) (Math.cos(a1) * r0);
                float z1 = c.z + (float) (Math.sin(a1) * r0);
                // The top of the wall leans outward.
                float lx0 = (float) Math.cos(a0) * h * 0.35f;
                float lz0 = (float) Math.sin(a0) * h * 0.35f;
                float lx1 = (float) Math.cos(a1) * h * 0.35f;
                float lz1 = (float) Math.sin(a1) * h * 0.35f;
                // Two base vertices one block below the centre, then the two leaning top vertices;
                // culling is off so the wall shows from either side.
                b.addVertex(x0, c.y - 1, z0).setUv(u0, 1).setColor(1f, 1f, 1f, a);
                b.addVertex(x1, c.y - 1, z1).setUv(u1, 1).setColor(1f, 1f, 1f, a);
                b.addVertex(x1 + lx1, c.y + h, z1 + lz1).setUv(u1, 0).setColor(1f, 1f, 1f, a);
                b.addVertex(x0 + lx0, c.y + h, z0 + lz0).setUv(u0, 0).setColor(1f, 1f, 1f, a);
            }
            RenderUtil.draw(b);
            RenderSystem.enableCull();
            RenderSystem.depthMask(true);
        }

        // Steam rising from the impact site.
        float fade = (float) Math.max(0, Math.min(1, 1 - (age - 900) / 300.0));
        if (fade <= 0) return;
        RenderSystem.setShaderTexture(0, STEAM);
        RenderUtil.alphaBlend();
        RenderSystem.depthMask(false);
        BufferBuilder b = RenderUtil.beginBillboards();
        SplittableRandom rnd = new SplittableRandom(p.seed() ^ 0x57EAL);
        // The column grows 3 blocks per tick from 120 up to 70% of the cloud height.
        double top = Math.min(cloudHeight * 0.7, 120 + age * 3);
        for (int i = 0; i < 90; i++) {
            double base = rnd.nextDouble();
            // Each puff rises 1.5 blocks per tick and the modulo wraps it back to the base, so the
            // column loops without new puffs.
            double hgt = (base * top + age * 1.5) % top;
            double spread = p.radius() * (0.3 + 0.5 * hgt / top);
            double ang = rnd.nextDouble() * Math.PI * 2 + time * 0.05;
            float x = c.x + (float) (Math.cos(ang) * spread * rnd.nextDouble());
            float z = c.z + (float) (Math.sin(ang) * spread * rnd.nextDouble());
            float size = (float) (p.radius() * (0.25 + 0.35 * hgt / top));
            // Puffs thin out as they rise, down to 30% of the faded alpha at the top.
            float alpha = fade * 0.6f * (float) (1 - hgt / top * 0.7);
            RenderUtil.billboard(b, x, c.y + (float) hgt, z, size, (float) ang,
                    right, up, 0.95f, 0.96f, 1f, alpha);
        }
        RenderUtil.draw(b);
        RenderSystem.depthMask(true);
    }

    // ---- meteor streaks ---------------------------------------------------

    private void renderMeteors(Vec3 cam, double age, Vector3f right, Vector3f up) {
        // Returns early when no meteors were generated, without touching render state.
        if (meteors.isEmpty()) return;
        RenderSystem.setShaderTexture(0, FIRE);
        RenderUtil.additive();
        RenderSystem.depthMask(false);
        BufferBuilder b = RenderUtil.beginBillboards();
        boolean any = false;
        Vector3f start = new Vector3f(), end = new Vector3f();
        for (var m : meteors) {
            // Ticks since this meteor launched; it is skipped until its delay has passed.
            double t = age - m.delay();
            if (t <= 0) continue;
            if (t > m.flightTicks()) {
                // A brief burst where it landed.
                if (t < m.flightTicks() + 12) {
                    float k = (float) (1 - (t - m.flightTicks()) / 12.0);
                    double lx = m.px(m.flightTicks()), ly = m.py(m.flightTicks()), lz = m.pz(m.flightTicks());
                    RenderUtil.billboard(b, (float) (lx - cam.x), (float) (ly - cam.y), (float) (lz - cam.z),
                            m.size() * 14 * k, 0, right, up, 1f, 0.6f, 0.2f, k);
                    any = true;
                }
                continue;
            }
            double x = m.px(t), y = m.py(t), z = m.pz(t);
            // The tail point is 6 ticks back along the path, clamped to the launch point.
            double tx = m.px(Math.max(0, t - 6)), ty = m.py(Math.max(0, t - 6)), tz = m.pz(Math.max(0, t - 6));
            start.set((float) (x - cam.x), (float) (y - cam.y), (float) (z - cam.z));
            end.set((float) (tx - cam.x), (float) (ty - cam.y), (float) (tz - cam.z));
            RenderUtil.streak(b, start, end, m.size() * 2.2f, 1f, 0.45f, 0.1f, 0.9f, 0f);
            RenderUtil.billboard(b, start.x, start.y, start.z, m.size() * 1.8f, (float) t * 0.3f,
                    right, up, 1f, 0.75f, 0.35f, 0.65f);
            any = true;
        }
        // When nothing was added the buffer is built but not drawn.
        if (any) RenderUtil.draw(b); else b.build();
        RenderSystem.depthMask(true);
        RenderUtil.alphaBlend();
    }

    /**
     * Decodes the payload's ordinal into a BodyType.
     */
    public BodyType bodyType() {
        return BodyType.byOrdinal(p.bodyType());
    }
}
