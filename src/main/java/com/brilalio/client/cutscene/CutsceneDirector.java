package com.brilalio.client.cutscene;

import com.brilalio.celestial.CelestialBody;
import com.brilalio.client.render.fx.FxState;
import com.brilalio.client.render.fx.IncomingStrikes;
import com.brilalio.client.render.hand.HandAnimator;
import com.brilalio.client.render.hand.HandModelManager;
import com.brilalio.config.CelestialClientConfig;
import com.brilalio.network.Payloads;
import com.brilalio.registry.ModSounds;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client-side timeline that drives the hand cinematic. Time is a scripted
 * {@code clock} (seconds) advanced from frame deltas, held while
 * {@link FxState#hitStop()} is active. The camera is the
 * {@link CinematicCamera} override.
 *
 * <p><b>Phases.</b> Before {@link #LIFT_END} the camera rides up from the
 * player; from there to {@link #SPACE_END} the space scene is rendered; after
 * that the camera shows the strike from a wide shot and returns to the player.
 */
public final class CutsceneDirector {
    //  ---------- timeline (seconds) ----------
    public static final float LIFT_END = 1.8F;
    public static final float PAN_START = 3.1F;
    public static final float PAN_END = 4.0F;
    public static final float REACH_START = 4.0F;
    public static final float REACH_END = 5.3F;       // approach
    public static final float GRAB_END = 6.3F;       // grab pose reached
    public static final float GRAB_CONTACT = 5.75F;     // palm meets the globe
    public static final float WINDUP_START = 6.5F;      // windup begins, camera pushes in
    public static final float WINDUP_END = 7.9F;       // windup done, camera in close
    public static final float THROW_END = 8.5F;       // arm through the throw
    public static final float RELEASE = 8.14F;      // KEY FRAME: palm opens, star launched
    public static final float IDLE_END = 10.5F;      // follow-through, hand retreats
    public static final float SPACE_END = 11.6F;      // camera cut back to the player
    public static final float WIDE_START = 12.1F;      // world from the side
    public static final float IMPACT_EXPECTED = 13.0F;      // fallback cut
    public static final float WIDE_HOLD = 3.6F;
    public static final float RETURN_TIME = 1.2F;

    public static final float WORLD_RADIUS = 100F;
    public static final float GRASP_RADIUS = 0.05F;   // reference grasp radius in model units

    private static @Nullable Cutscene current;

    /**
     * State of the running cutscene.
     */
    public static final class Cutscene {
        public final int strikeId;
        public final CelestialBody body;
        public final Vec3 target;           // ground point of the strike
        public final float craterRadius;

        // start state (world shot seeds, restores)
        public final Vec3 eye0;
        public final float yaw0;
        public final float pitch0;

        public double clock;                 // scripted seconds elapsed
        long lastNanos = -1L;
        public double impactClock = -1.0;    // scripted impact time, set exactly once
        double waited;                       // scripted seconds held at the slot, waiting for the impact
        final Set<String> fired = new HashSet<>();
        boolean prevHideGui;

        // per-cutscene seeded stage (deterministic per strike)
        public final Vector3f bodyHome;
        public final float bodyRadius;
        public final Vector3f toPlanet;
        public final Vector3f camAtBody;      // side-front start viewpoint
        public final Matrix3f handBasis;      // fixed local→world mapping at the grasp
        public Matrix4f handRootFixed;        // root captured at the grab, kept after
        public Vector3f releasePos;           // body position at RELEASE
        public final Vector3f entryPoint;     // where the body hits the planet (local)
        public final Vector3f sunDir;

        // live frame values
        public final Vector3f bodyPos = new Vector3f();
        public final SpaceCam cam = new SpaceCam();

        public final Matrix4f handModel = new Matrix4f();
        public float handLight;               // 1 → fully visible
        public boolean handVisible;
        public float speedLines;

        Cutscene(Payloads.StartCutscene p, LocalPlayer player) {
            this.strikeId = p.strikeId();
            this.body = CelestialBody.byId(p.bodyId());
            this.target = p.target();
            this.craterRadius = p.craterRadius();
            this.eye0 = player.getEyePosition();
            this.yaw0 = player.getYRot();
            this.pitch0 = player.getXRot();

            // Body radius grows with the square root of visualScale and is clamped to [6, 42]. For
            // example visualScale 4 gives 16 * 2 = 32.
            this.bodyRadius = Math.max(6F, Math.min(42F, 16F * (float) Math.sqrt(body.visualScale)));

            // Seeds the layout from strikeId alone: each strike gets a repeatable angle in [0,
            // 6.28). For example strikeId 3 gives 5.1 rad.
            float angle = strikeId * 1.7F % 6.28F;
            // Home lies on a 2600-unit circle at height 420, shifted 900 along -z, far outside the
            // planet of radius WORLD_RADIUS centred at the origin.
            bodyHome = new Vector3f((float) Math.cos(angle) * 2600F, 420F, (float) Math.sin(angle) * 2600F - 900F);
            toPlanet = new Vector3f(bodyHome).negate().normalize();
            Vector3f up = new Vector3f(0F, 1F, 0F);
            // toPlanet is never vertical because bodyHome.y is fixed at 420 while the horizontal
            // distance is about 2600, so the cross product with up is not degenerate.
            Vector3f side = new Vector3f(toPlanet).cross(up).normalize();
            Vector3f offset = new Vector3f(toPlanet).mul(0.85F).add(new Vector3f(side).mul(0.38F))
                .add(0F, 0.28F, 0F).normalize();
            camAtBody = new Vector3f(bodyHome).add(offset.mul(bodyRadius * 6.2F));

            // Grasp basis: columns = local x,y,z expressed in world.
            Vector3f z = new Vector3f(camAtBody).sub(bodyHome).normalize();
            Vector3f yGuess = new Vector3f(-0.35F, 1F, 0F).normalize();
            // Gram-Schmidt step: removes the z component from yGuess so y is orthogonal to z. The
            // leaning guess keeps the hand slightly tilted instead of upright.
            Vector3f y = new Vector3f(yGuess).sub(new Vector3f(z).mul(yGuess.dot(z))).normalize();
            // y cross z gives a right-handed basis, so handBasis is a pure rotation and can be
            // used directly in the model matrix.
            Vector3f x = new Vector3f(y).cross(z).normalize();
            handBasis = new Matrix3f(x, y, z);

            // just above the planet surface, on the line toward the body's home
            entryPoint = new Vector3f(bodyHome).normalize().mul(WORLD_RADIUS + 1.0F);

            Vector3f toCam = new Vector3f(camAtBody).sub(bodyHome).normalize();
            sunDir = new Vector3f(toCam).mul(0.75F).add(new Vector3f(side).mul(-0.55F))
                .add(0F, 0.45F, 0F).normalize();
        }

        /** Fire-once guard for cue sounds/effects. */
        boolean once(String key) {
            // Set.add returns false for a key already present, so each cue fires at most once per
            // cutscene even if the clock is held or pinned.
            return fired.add(key);
        }
    }

    /**
     * The space-phase camera (forward = camera-local −z, up = local +y).
     */
    public static final class SpaceCam {
        public final Vector3f pos = new Vector3f();
        public final Vector3f forward = new Vector3f(0F, 0F, -1F);
        public final Vector3f up = new Vector3f(0F, 1F, 0F);
        public float fov = 70F;
        public float roll;              // extra Z spin in degrees

        public final Vector3f prevPos = new Vector3f();
        public final Vector3f prevForward = new Vector3f(0F, 0F, -1F);

        /** View rotation for the current camera state, including roll. */
        public Matrix4f viewRotation() {
            // Roll is applied after the look-along rotation, so it spins the image about the view
            // axis.
            return new Matrix4f().rotateZ((float) Math.toRadians(roll))
                .mul(new Matrix4f().setLookAlong(forward, up));
        }

        /** Aims at the target; up is world-up unless looking nearly straight up or down. */
        void lookAt(Vector3f target) {
            new Vector3f(target).sub(pos, forward);
            // A target at the camera position would give a zero vector that cannot be normalized;
            // it falls back to looking down -z.
            if (forward.lengthSquared() < 1e-8) forward.set(0F, 0F, -1F);
            forward.normalize();
            Vector3f u = new Vector3f(0F, 1F, 0F);
            // Near-vertical views switch the up hint to +z, because an up vector parallel to
            // forward makes setLookAlong degenerate.
            if (Math.abs(forward.dot(u)) > 0.995F) u.set(0F, 0F, 1F);
            up.set(u);
        }
    }

    private CutsceneDirector() {
    }

    public static @Nullable Cutscene current() {
        return current;
    }

    public static boolean active() {
        return current != null;
    }

    /**
     * Packet entry. Acks at once when cinematics are disabled. Remembers the
     * player's hide-GUI setting so it can be restored afterwards.
     */
    public static void start(Payloads.StartCutscene p) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        if (!CelestialClientConfig.CINEMATIC_ENABLED.get()) {
            PacketDistributor.sendToServer(new Payloads.SkipCutscene(p.strikeId(), false));
            return;
        }

        // Ends any running cutscene first, which also acks its strike to the server, so at most
        // one instance exists and its saved hide-GUI value is restored before a new one is
        // captured.
        end(false); // supersede any stale instance
        current = new Cutscene(p, mc.player);
        // Must be read before hideGui is forced to true below, or the restore in end would keep
        // the GUI hidden.
        current.prevHideGui = mc.options.hideGui;
        mc.options.hideGui = true;

        HandModelManager.INSTANCE.animator(); // force the load
        mc.setScreen(new CutsceneScreen());
        CinematicCamera.active = true;

        play(ModSounds.CUTSCENE_LIFTOFF.get(), 1.0F, 1.0F);
    }

    /**
     * Skip handler: ends the cutscene and asks the server to impact immediately.
     */
    public static void skip() {
        if (current == null) return;
        end(true);
    }

    /**
     * Server-requested end — only if it's still the strike it was started for.
     */
    public static void endFromServer(int strikeId) {
        if (current != null && current.strikeId == strikeId) end(false);
    }

    /**
     * Tears down: restores the screen, the camera and hide-GUI, and acks
     * completion to the server. Flashes when the impact was forced by a skip.
     */
    private static void end(boolean impactNow) {
        Cutscene c = current;
        if (c == null) return;
        // current is cleared before teardown, so re-entrant calls (for example from closing the
        // screen) find nothing to end and the ack is sent only once.
        current = null;
        Minecraft mc = Minecraft.getInstance();

        CinematicCamera.active = false;
        mc.options.hideGui = c.prevHideGui;
        // Only closes the screen if it is still ours, so a screen the player opened since is left
        // alone.
        if (mc.screen instanceof CutsceneScreen) mc.setScreen(null);

        PacketDistributor.sendToServer(new Payloads.SkipCutscene(c.strikeId, impactNow));
        if (impactNow) FxState.flash(0.4F);
    }

    /**
     * Records the impact time when the impact belongs to this cutscene's strike,
     * jumping past the space phase if it is still running.
     */
    public static void onImpact(Payloads.Impact p) {
        Cutscene c = current;
        // impactClock is written only once; a repeated or late impact packet is ignored.
        if (c == null || c.impactClock >= 0) return;
        // The match is spatial: the impact must land within max(32, radius) blocks of this
        // cutscene's target, otherwise it belongs to another strike.
        if (p.center().distanceTo(c.target) > Math.max(32F, p.radius())) return; // a different strike
        // An impact arriving during the space phase jumps the clock just past SPACE_END, so the
        // next frame renders the world and the hold starts from this moment.
        if (c.clock < SPACE_END) c.clock = SPACE_END + 0.01; // the server's impact preempts the space phase
        c.impactClock = c.clock;
    }

    /**
     * Per-frame entry. Steps the timeline, drives the camera and the space
     * scene, and cues the sounds. Returns true while the space phase is shown.
     */
    public static boolean frame(float partialTick) {
        Cutscene c = current;
        if (c == null) return false;

        long now = System.nanoTime();
        if (c.lastNanos < 0) c.lastNanos = now;
        // Wall-clock delta in seconds; the 0.1 cap means a long stall (window drag, GC pause)
        // advances the script by at most 100 ms, so a hitch never skips whole phases. The first
        // frame seeds lastNanos and yields dt = 0.
        double dt = Math.min(0.1, (now - c.lastNanos) / 1e9); // capped at 100 ms
        c.lastNanos = now;

        // During hit-stop the clock is frozen but lastNanos still advances, so the paused time is
        // dropped instead of being caught up afterwards.
        if (!FxState.hitStop()) {
            c.clock += dt;
        }

        float t = (float) c.clock;

        // wide shot ran past the slot — wait for the real impact (bounded)
        if (c.impactClock < 0 && t > IMPACT_EXPECTED + 0.05F) {
            // The pinned clock never passes the fallback time, so the script time held past the
            // slot is summed apart; the fallback comes at IMPACT_EXPECTED + 2.5 s.
            c.waited += t - (IMPACT_EXPECTED + 0.05F);
            if (c.waited > 2.45F) {
                c.impactClock = c.clock; // impact never came; fall back so nothing strands
            } else {
                c.clock = IMPACT_EXPECTED + 0.05F;
                t = (float) c.clock;
            }
        }

        // ends after the post-impact hold and the return flight
        if (c.impactClock >= 0 && t > c.impactClock + WIDE_HOLD + RETURN_TIME) {
            end(false);
            return false;
        }

        cues(c, t);
        // Must match spacePhase(), which tests the same bounds against the double clock; frame
        // returns this value for the renderer.
        boolean space = t >= LIFT_END && t < SPACE_END;
        if (space) {
            spaceFrame(c, t);
        } else {
            worldFrame(c, t, partialTick);
        }
        return space;
    }

    //  ---------- cues ----------

    private static void cues(Cutscene c, float t) {
        if (t > PAN_START && c.once("swish")) play(ModSounds.SPACE_SWISH.get(), 1.0F, 1.0F);
        if (t > REACH_START && c.once("reach")) play(ModSounds.HAND_REACH.get(), 1.0F, 0.9F);
        if (t > GRAB_CONTACT && c.once("grab")) {
            play(ModSounds.GRAB_CRUNCH.get(), 1.2F, 0.8F);
            FxState.shake(0.6F, false);
            SpaceScene.burst(c);
        }
        if (t > WINDUP_START && c.once("windup")) play(ModSounds.WINDUP_TENSION.get(), 1.0F, 1.0F);
        if (t > RELEASE && c.once("release")) {
            play(ModSounds.THROW_RELEASE.get(), 1.3F, 1.0F);
            FxState.impactFrames(true);
            FxState.shake(1.0F, false);
        }
        if (t > THROW_END + 1.5F && c.once("entry")) {
            play(ModSounds.ENTRY_ROAR.get(), 1.0F, 1.0F);
        }
        if (t > SPACE_END && c.once("cut")) FxState.flash(0.85F);
    }

    //  ---------- space-phase timeline ----------

    private static void spaceFrame(Cutscene c, float t) {
        SpaceCam cam = c.cam;
        // Previous pose is saved before any branch writes, so the renderer can interpolate between
        // the last two frames.
        cam.prevPos.set(cam.pos);
        cam.prevForward.set(cam.forward);
        c.handVisible = false;
        c.speedLines = 0F;
        cam.fov = 70F;
        cam.roll = 0F;

        if (t < PAN_START) {
            // -- rise away from the planet into space
            float u = Easing.outCubic(Easing.range(t, LIFT_END, PAN_START));
            Vector3f dir = new Vector3f(0F, 1F, 0F)
                .lerp(new Vector3f(0.35F, 0.55F, 0.75F).normalize(), u).normalize();
            cam.pos.set(dir).mul(132F + u * 430F);
            cam.lookAt(new Vector3f(0F, 0F, 0F));
            cam.roll = (1F - u) * 12F;
            c.bodyPos.set(c.bodyHome);
        } else if (t < PAN_END) {
            // -- pan across to the body
            float u = Easing.inOutExpo(Easing.range(t, PAN_START, PAN_END));
            float uLook = Easing.smoother(Easing.range(t, PAN_START, PAN_START + 0.55F));
            // Same direction and distance as the end of the rise (132 + 430 = 562), so the pan
            // starts exactly where the lift left the camera.
            Vector3f from = new Vector3f(0.35F, 0.55F, 0.75F).normalize().mul(562F);
            cam.pos.set(from).lerp(c.camAtBody, u);
            Vector3f lookFrom = new Vector3f(0F, 0F, 0F);
            Vector3f look = lookFrom.lerp(c.bodyHome, uLook);
            cam.lookAt(look);
            cam.roll = (float) Math.sin(u * Math.PI) * -18F;
            c.bodyPos.set(c.bodyHome);
        } else if (t < RELEASE) {
            // -- approach, grab, windup (+ rig pose)
            handFrame(c, t);
            float zoom = Easing.smooth(Easing.range(t, WINDUP_START, WINDUP_END));
            cam.pos.set(c.camAtBody).lerp(c.bodyHome, 0.08F * zoom);
            cam.lookAt(c.bodyHome);
            cam.fov = 70F - 14F * zoom;
            if (t > WINDUP_START) FxState.shake(0.035F * zoom, false);
        } else {
            // -- ride the body to the planet
            handFrame(c, t);
            // Captured once on the first frame at or after RELEASE, from the position the hand
            // last placed the body, so the throw starts from the release point.
            if (c.releasePos == null) c.releasePos = new Vector3f(c.bodyPos);
            float u = Easing.range(t, RELEASE, SPACE_END);
            // u^1.5 makes the body start slowly and accelerate toward entry. For example at u =
            // 0.5, f is about 0.35.
            float f = (float) Math.pow(u, 1.5);
            c.bodyPos.set(c.releasePos).lerp(c.entryPoint, f);

            Vector3f fwd = new Vector3f(c.entryPoint).sub(c.releasePos).normalize();
            Vector3f side = new Vector3f(fwd).cross(new Vector3f(0F, 1F, 0F)).normalize();
            Vector3f upPerp = new Vector3f(side).cross(fwd).normalize();
            Vector3f chase = new Vector3f(c.bodyPos)
                .sub(new Vector3f(fwd).mul(c.bodyRadius * 6F))
                .add(new Vector3f(upPerp).mul(c.bodyRadius * 1.8F));
            float blend = Easing.smoother(Easing.range(t, RELEASE, RELEASE + 0.75F));
            cam.pos.set(c.camAtBody).lerp(chase, blend);
            Vector3f ahead = new Vector3f(c.bodyPos).add(new Vector3f(fwd).mul(c.bodyRadius * 10F));
            cam.lookAt(new Vector3f(c.bodyPos).lerp(ahead, blend));
            // FOV kicks up by 18 over 0.4 s, then gives back 8 as the chase blend completes,
            // ending near 80.
            cam.fov = 70F + 18F * Easing.outCubic(Easing.range(t, RELEASE, RELEASE + 0.4F)) - 8F * blend;

            // Speed lines fade linearly over 1.6 s after release; the global value only ever rises
            // here, so other sources are not cut off.
            c.speedLines = Math.max(0F, 1F - (t - RELEASE) / 1.6F);
            FxState.speedLines = Math.max(FxState.speedLines, c.speedLines * 0.6F);
            if (u > 0.6F) FxState.shake(0.02F * u, false);
            SpaceScene.trail(c, u);
        }
    }

    //  ---------- skinned-rig driver ----------

    /**
     * Picks the clip and clip time for the current moment, blending from the
     * previous clip at each transition, then places the hand and the body.
     */
    private static void handFrame(Cutscene c, float t) {
        HandAnimator anim = HandModelManager.INSTANCE.animator();
        if (anim == null) {
            c.bodyPos.set(c.bodyHome); // no rig loaded: keep the body at home
            return;
        }

        String from = null;
        float ft = 0F;
        float blend = 1.0F;   // 1 → fully on (clip, ct)
        String clip;
        float ct;

        if (t < REACH_END) {
            // approach
            clip = "reach";
            // Easing.range maps t onto 0..1 across the window, so each clip spans its whole
            // duration however long the slot is.
            ct = Easing.range(t, REACH_START, REACH_END) * anim.duration(clip);
        } else if (t < GRAB_END) {
            // grab (0.2s blend)
            clip = "grab";
            ct = Easing.range(t, REACH_END, GRAB_END) * anim.duration(clip);
            from = "reach";
            // The outgoing clip is sampled at its last frame, so every transition blends out of
            // the finished end pose.
            ft = anim.duration(from);
            blend = Easing.smoother(Easing.range(t, REACH_END, REACH_END + 0.2F));
        } else if (t < WINDUP_START) {
            // hold: the grab pose frozen in place
            clip = "grab";
            // Between GRAB_END and WINDUP_START the grab clip stays at its end time and no blend
            // is applied, so the pose holds still.
            ct = anim.duration(clip);
        } else if (t < WINDUP_END) {
            // windup (0.2s blend from the frozen pose)
            clip = "windup";
            ct = Easing.range(t, WINDUP_START, WINDUP_END) * anim.duration(clip);
            from = "grab";
            ft = anim.duration(from);
            blend = Easing.smoother(Easing.range(t, WINDUP_START, WINDUP_START + 0.2F));
        } else if (t < THROW_END) {
            // throw (0.07s blend)
            clip = "throw";
            ct = Easing.range(t, WINDUP_END, THROW_END) * anim.duration(clip);
            from = "windup";
            ft = anim.duration(from);
            blend = Easing.smoother(Easing.range(t, WINDUP_END, WINDUP_END + 0.07F));
        } else {
            // follow-through
            clip = "idle_after";
            ct = Easing.range(t, THROW_END, IDLE_END) * anim.duration(clip);
            from = "throw";
            ft = anim.duration(from);
            blend = Easing.smoother(Easing.range(t, THROW_END, THROW_END + 0.25F));
        }
        anim.update(clip, ct, from, ft, blend);

        // anchor position for this frame, in model space
        Vector3f anchor = anim.anchor().getTranslation(new Vector3f());
        // Scales the rig so a grasp radius of GRASP_RADIUS model units matches bodyRadius in world
        // units. For example radius 32 at hand scale 1 gives 640.
        float scale = c.bodyRadius / GRASP_RADIUS * CelestialClientConfig.HAND_SCALE.get().floatValue();

        if (t < GRAB_END) {
            // hold a local offset that closes in during the approach, plus a slight sway
            float approach = 1F - Easing.outCubic(Easing.range(t, REACH_START, 5.5F));
            Vector3f drift = new Vector3f(0F, -0.9F, -0.7F);
            c.handBasis.transform(drift).mul(scale * 0.35F * approach);
            Vector3f sway = new Vector3f(
                (float) Math.sin(t * 1.3) * 0.0035F,
                (float) Math.sin(t * 0.9 + 1.1) * 0.0045F,
                (float) Math.cos(t * 1.1) * 0.003F);
            c.handBasis.transform(sway).mul(scale);
            drift.add(sway);

            c.handModel.identity().translate(new Vector3f(c.bodyHome).add(drift))
                .mul(new Matrix4f().set(c.handBasis))
                .scale(scale)
                .translate(new Vector3f(anchor).negate());
            c.bodyPos.set(c.bodyHome);

            if (t > GRAB_CONTACT) {
                // short decaying squash along the up axis after contact
                float sq = (float) Math.sin((t - GRAB_CONTACT) * 40F) * Math.max(0F, 1F - (t - GRAB_CONTACT) * 2.5F);
                c.bodyPos.add(0F, sq * c.bodyRadius * 0.03F, 0F);
            }
            c.handLight = Easing.smooth(Easing.range(t, REACH_START, REACH_START + 1F));
        } else {
            // Root pinned at the grab; during the follow-through the hand
            // moves back and fades out.
            if (c.handRootFixed == null) c.handRootFixed = new Matrix4f(c.handModel);
            c.handModel.set(c.handRootFixed);
            if (t > THROW_END) {
                float away = Easing.inCubic(Easing.range(t, THROW_END, IDLE_END));
                Vector3f back = new Vector3f(0F, -0.4F, -1.0F);
                c.handBasis.transform(back).mul(scale * 0.6F * away);
                // The retreat is a world-space translation applied before the fixed root, so the
                // hand backs off along its own basis without rotating.
                c.handModel.set(new Matrix4f().translation(back).mul(c.handRootFixed));
                c.handLight = 1F - away;
            } else {
                c.handLight = 1F;
            }
            if (t < RELEASE) {
                // body follows the anchor until release
                c.handModel.transformPosition(anchor, c.bodyPos);
            }
        }

        // grip solve runs until just after release; contact drops to zero at RELEASE
        if (t < RELEASE + 0.02F) {
            // The body centre is taken into model space and its radius divided by scale, so the
            // grip solve sees the sphere in rig units.
            Vector3f centerModel = new Matrix4f(c.handModel).invert().transformPosition(new Vector3f(c.bodyPos));
            // Grip weight ramps in over the 0.45 s around contact and ramps out over the last 0.08
            // s before RELEASE, reaching zero exactly at release.
            float contact = Easing.smooth(Easing.range(t, GRAB_CONTACT - 0.35F, GRAB_CONTACT + 0.1F))
                * (1F - Easing.range(t, RELEASE - 0.08F, RELEASE));
            anim.solveGrasp(centerModel, c.bodyRadius / scale, contact);
        }

        c.handVisible = c.handLight > 0.01F;
    }

    //  ---------- world-phase camera ----------

    private static void worldFrame(Cutscene c, float t, float partial) {
        Minecraft mc = Minecraft.getInstance();
        double gameTime = mc.level == null ? 0 : (double) mc.level.getGameTime() + partial;

        float roll = 0F;
        double fov = 70;
        final Vec3 pos;
        final float yaw;
        final float pitch;

        if (t < LIFT_END) {
            // Ascent: rise above the player, turn to look up, widen the fov
            float u = t / LIFT_END;
            // Height grows as u^2.6, reaching 701.5 blocks above the eye by LIFT_END, and stays
            // slow at the start.
            double h = 1.5 + 700.0 * Math.pow(u, 2.6);
            pos = c.eye0.add(0, h, 0);
            float look = Easing.smoother(u / 0.5F);
            yaw = c.yaw0 + t * 25.0F;
            // Pitch eases toward 89.5 (nearly straight up) over the first half of the lift;
            // Easing.smoother is assumed to clamp once u / 0.5 passes 1.
            pitch = c.pitch0 + (89.5F - c.pitch0) * look;
            fov = 70 + 25F * u;
            FxState.shake(0.03F * (1F - u), false);
        } else if (c.impactClock < 0 && t >= WIDE_START) {
            // Wide shot from the side, tracking the falling body toward the ground
            Vec3 shot = wideShot(c);
            IncomingStrikes.Strike s = IncomingStrikes.get(c.strikeId);
            Vec3 ground = c.target.add(0, c.craterRadius * 0.12, 0);
            Vec3 lookAt = ground;
            if (s != null) {
                Vec3 bp = s.position(gameTime);
                float p = s.progress(gameTime);
                // The look point leans from the body toward the ground as the fall progresses: 55%
                // toward the ground at first, fully on it at progress 1.
                lookAt = bp.lerp(ground, Math.min(1.0, 0.55 + 0.45 * p * p));
            }
            pos = shot.add(0, -Easing.range(t, WIDE_START, IMPACT_EXPECTED) * 3.0F, 0);
            float[] a = CinematicCamera.lookAngles(pos, lookAt);
            yaw = a[0];
            pitch = a[1];
            fov = 80;
            FxState.shake(0.02F + 0.04F * Easing.range(t, WIDE_START, IMPACT_EXPECTED), false);
        } else if (c.impactClock < 0) {
            // Before the wide shot: chase cam on the falling body
            IncomingStrikes.Strike s = IncomingStrikes.get(c.strikeId);
            final Vec3 lookAt;
            if (s != null) {
                Vec3 bp = s.position(gameTime);
                // Horizontal perpendicular of the fall direction, used to offset the chase camera
                // to the side.
                Vec3 side = new Vec3(-s.fallDir().z, 0, s.fallDir().x).normalize();
                pos = bp.subtract(s.fallDir().scale(s.worldRadius() * 7))
                    .add(side.scale(s.worldRadius() * 2.5))
                    .add(0, s.worldRadius(), 0);
                lookAt = bp.lerp(c.target, 0.5);
            } else {
                pos = c.target.add(0, 260, 120);
                lookAt = c.target;
            }
            float[] a = CinematicCamera.lookAngles(pos, lookAt);
            yaw = a[0];
            pitch = a[1];
            fov = 85;
            FxState.shake(0.03F, false);
        } else {
            // Post-impact: hold the wide shot, then ease back to the player's view.
            float u = (float) (c.clock - c.impactClock);
            Vec3 shot = wideShot(c);
            float[] a = CinematicCamera.lookAngles(shot, c.target.add(0, c.craterRadius * 0.12, 0));
            if (u < WIDE_HOLD) {
                pos = shot.add(0, u * 4.0F, 0);
                yaw = a[0];
                pitch = a[1];
                fov = 80F - u * 2.0F;
            } else {
                float r = Easing.smoother((u - WIDE_HOLD) / RETURN_TIME);
                Vec3 eye = mc.player != null ? mc.player.getEyePosition(partial) : c.eye0;
                pos = shot.lerp(eye, r);
                float py = mc.player != null ? mc.player.getViewYRot(partial) : c.yaw0;
                float pp = mc.player != null ? mc.player.getViewXRot(partial) : c.pitch0;
                // Yaw takes the shortest way round to the player's view, so the return never spins
                // through more than 180 degrees.
                yaw = a[0] + wrap(py - a[0]) * r;
                pitch = a[1] + (pp - a[1]) * r;
                fov = 72F - 2F * r;
            }
        }

        // The shake offsets the look, never the position
        float[] shake = FxState.shakeOffsets(c.clock);
        CinematicCamera.set(pos, yaw + shake[0], pitch + shake[1], roll + shake[2], fov);
    }

    /**
     * Wide-shot viewpoint on the player's side of the target, distance scaled
     * with the crater radius, kept above terrain where the chunk is loaded.
     */
    public static Vec3 wideShot(Cutscene c) {
        Vec3 toPlayer = new Vec3(c.eye0.x - c.target.x, 0, c.eye0.z - c.target.z);
        double playerDist = toPlayer.length();
        // A player standing on the target gives no direction, so the camera falls back to +x. The
        // distance was measured before this.
        if (toPlayer.lengthSqr() < 1) toPlayer = new Vec3(1, 0, 0);
        toPlayer = toPlayer.normalize();
        // Distance is 2.1 times the crater radius, clamped to [75, 380]. For example radius 100
        // gives 210, placed 94.5 blocks up.
        double d = Math.max(75.0, Math.min(380.0, c.craterRadius * 2.1));
        // For a player more than 40 blocks away the camera sits at most 40 blocks past the player.
        if (playerDist > 40) d = Math.min(d, playerDist + 40); // don't place the camera far beyond the player
        Vec3 shot = c.target.add(toPlayer.scale(d)).add(0, d * 0.45, 0);

        ClientLevel level = Minecraft.getInstance().level;
        if (level != null && level.hasChunkAt(BlockPos.containing(shot))) {
            int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING,
                (int) Math.floor(shot.x), (int) Math.floor(shot.z));
            // Keeps the camera at least 6 blocks above the motion-blocking surface; unloaded
            // chunks are left unadjusted.
            if (shot.y < ground + 6) shot = new Vec3(shot.x, ground + 6, shot.z);
        }
        return shot;
    }

    private static float wrap(float deg) {
        // Java's % keeps the sign, so the result lies in (-360, 360) before folding into [-180,
        // 180).
        deg %= 360F;
        if (deg >= 180F) deg -= 360F;
        if (deg < -180F) deg += 360F;
        return deg;
    }

    private static void play(SoundEvent sound, float volume, float pitch) {
        // forUI takes pitch before volume, which is why the arguments are swapped here.
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch, volume));
    }

    /**
     * True while the space-phase scene must be rendered (between the camera lift
     * and the cut back).
     */
    public static boolean spacePhase() {
        Cutscene c = current;
        return c != null && c.clock >= LIFT_END && c.clock < SPACE_END;
    }

    /**
     * Ends any running cutscene and restores client state.
     */
    public static void clear() {
        if (current != null) end(false);
    }
}
