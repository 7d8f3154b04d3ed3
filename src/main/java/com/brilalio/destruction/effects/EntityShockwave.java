/*
 * Applies a detonation's effect on entities over time: start registers a wave, and each tick call
 * moves its front outward from the crater edge at a fixed blocks-per-tick speed. The first tick
 * obliterates everything inside the crater radius; later ticks blast entities the front has just
 * reached, with damage, fire and knockback falling off toward the shockwave radius. Each entity is
 * handled at most once per wave through a set of entity ids. Players blasted get a deadline in a
 * shared map, and at the start of a later tick those still alive are awarded "survivor".
 */
package com.brilalio.destruction.effects;

import com.brilalio.config.CelestialConfig;
import com.brilalio.destruction.api.DestructionEvent;
import com.brilalio.registry.ModDamageTypes;
import com.brilalio.server.CutsceneLock;
import com.brilalio.server.ModAdvancements;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Entity shockwave: on the first tick everything inside the crater radius is
 * obliterated; then a ring expands from the crater edge out to the shockwave
 * radius. Each living entity the ring passes takes falloff damage and may
 * ignite, anything is knocked outward and upward, and players hit are awarded
 * "survivor" if still alive some time later.
 */
public final class EntityShockwave {

    /**
     * Per-wave state; prevFront is negative until the first tick so the ring band starts at the
     * crater edge.
     */
    private static final class Wave {
        final ResourceKey<Level> dim;
        final DestructionEvent event;
        final long start;
        final float speed;
        final IntOpenHashSet hit = new IntOpenHashSet();
        boolean coreDone;
        double prevFront = -1;

        Wave(ResourceKey<Level> dim, DestructionEvent event, long start, float speed) {
            this.dim = dim;
            this.event = event;
            this.start = start;
            this.speed = speed;
        }
    }

    private static final List<Wave> WAVES = new ArrayList<>();
    /**
     * Player UUID to game-time deadline; a second blast before the deadline overwrites it, pushing
     * the check back.
     */
    private static final Map<UUID, Long> SURVIVORS = new HashMap<>();

    private EntityShockwave() {
    }

    public static void start(ServerLevel level, DestructionEvent event, float speed) {
        WAVES.add(new Wave(level.dimension(), event, level.getGameTime(), speed));
    }

    public static void tick(MinecraftServer server) {
        if (!SURVIVORS.isEmpty()) {
            long now = server.overworld().getGameTime();
            // Due entries are removed whether or not the award is given, so a player who is
            // offline or dead at the deadline never gets it from that entry.
            SURVIVORS.entrySet().removeIf(e -> {
                if (now < e.getValue()) {
                    return false;
                }
                ServerPlayer p = server.getPlayerList().getPlayer(e.getKey());
                if (p != null && p.isAlive()) {
                    ModAdvancements.award(p, "survivor");
                }
                return true;
            });
        }
        Iterator<Wave> waveIt = WAVES.iterator();
        while (waveIt.hasNext()) {
            Wave w = waveIt.next();
            ServerLevel level = server.getLevel(w.dim);
            if (level == null) {
                waveIt.remove();
                continue;
            }
            DestructionEvent e = w.event;
            double r = e.radius();
            double sr = e.shockwaveRadius();
            // With crater radius 20 and speed 2, the front is at 20 on the first tick and at 40
            // ten ticks later.
            double front = r + w.speed * (level.getGameTime() - w.start);
            double from = w.prevFront < 0 ? r : w.prevFront;
            Vec3 c = e.center();
            List<Entity> entities = new ArrayList<>();
            level.getAllEntities().forEach(entities::add);
            for (Entity ent : entities) {
                // Ids are marked before exemption is checked, so an exempt player is skipped for
                // the rest of the wave.
                if (ent == null || !ent.isAlive() || w.hit.contains(ent.getId())) {
                    continue;
                }
                double dx = ent.getX() - c.x;
                double dy = ent.getY() - c.y;
                double dz = ent.getZ() - c.z;
                double horiz = Math.sqrt(dx * dx + dz * dz);
                // Sphere events measure spherical distance, otherwise horizontal only.
                double d = e.shape() == DestructionEvent.SHAPE_SPHERE
                        ? Math.sqrt(horiz * horiz + dy * dy) : horiz;
                // First tick: everything inside the crater radius is obliterated.
                if (!w.coreDone && d < r) {
                    w.hit.add(ent.getId());
                    obliterate(level, ent, e);
                    continue;
                }
                // The expanding ring: each entity is hit once as the front
                // passes its distance.
                if (d >= r && d >= from - 2.0 && d <= front && d < sr) {
                    w.hit.add(ent.getId());
                    blast(level, ent, e, d, dx, dz, horiz);
                }
            }
            w.coreDone = true;
            w.prevFront = front;
            // With shockwave radius 100 and the numbers above, the wave ends at tick 40; if the
            // shockwave radius does not exceed the crater radius, it ends after the core pass.
            if (front >= sr) {
                waveIt.remove();
            }
        }
    }

    /** Cutscene-locked players, and creative or spectator players unless
     *  configured otherwise, are not affected. */
    private static boolean exempt(Entity ent) {
        if (ent instanceof Player p) {
            if (CutsceneLock.isLocked(p)) {
                return true;
            }
            if ((p.isCreative() || p.isSpectator()) && !CelestialConfig.AFFECT_CREATIVE.get()) {
                return true;
            }
        }
        return false;
    }

    private static void obliterate(ServerLevel level, Entity ent, DestructionEvent e) {
        if (exempt(ent)) {
            return;
        }
        if (ent instanceof LivingEntity living) {
            boolean absolute = CelestialConfig.BYPASS_ARMOR_AND_TOTEMS.get();
            DamageSource src = ModDamageTypes.source(level,
                    absolute ? ModDamageTypes.CATACLYSM_ABSOLUTE : ModDamageTypes.CATACLYSM,
                    sourceEntity(level, e));
            living.hurt(src, Float.MAX_VALUE);
            // For non-players still alive after maximum damage under the absolute setting, kill
            // finishes them; players are left to the damage alone.
            if (absolute && living.isAlive() && !(living instanceof Player)) {
                living.kill();
            }
        } else {
            ent.discard();
        }
    }

    private static void blast(ServerLevel level, Entity ent, DestructionEvent e,
                              double d, double dx, double dz, double horiz) {
        if (exempt(ent)) {
            return;
        }
        double span = Math.max(1.0, e.shockwaveRadius() - e.radius());
        // With crater 20, shockwave 100 and distance 60, f = 1 - 40/80 = 0.5; span is at least 1
        // to avoid dividing by zero.
        double f = Math.max(0.0, 1.0 - (d - e.radius()) / span); // 1 at the crater edge, 0 at the shockwave radius
        if (ent instanceof LivingEntity living) {
            // At f = 0.5 damage is about 0.35 of the configured value, and hits at or below half a
            // point are skipped.
            float dmg = (float) (CelestialConfig.SHOCKWAVE_DAMAGE.get() * Math.pow(f, 1.5));
            if (dmg > 0.5f) {
                living.hurt(ModDamageTypes.source(level, ModDamageTypes.CATACLYSM, sourceEntity(level, e)), dmg);
            }
            if (f > 0.15) {
                // Burn time runs from about 3.5 s just above the 0.15 cutoff to 12 s at the crater
                // edge.
                living.igniteForSeconds((float) (2.0 + f * 10.0));
            }
            if (living instanceof ServerPlayer sp) {
                // Deadline 200 ticks after the hit, checked against overworld game time in tick.
                SURVIVORS.put(sp.getUUID(), level.getGameTime() + 200L); // checked again in ~10s
            }
        }
        // An entity directly above or below the center has no horizontal direction, so it is
        // pushed along +X.
        double ux = horiz < 1e-3 ? 1.0 : dx / horiz;
        double uz = horiz < 1e-3 ? 0.0 : dz / horiz;
        // At f = 0.5 the push is about 0.44 of the configured strength, and upward lift gets 0.3
        // extra on top.
        double v = CelestialConfig.KNOCKBACK_STRENGTH.get() * Math.pow(f, 1.2);
        if (v > 0.05) {
            ent.setDeltaMovement(ent.getDeltaMovement().add(
                    ux * v,
                    0.35 * v + 0.6 * f,
                    uz * v));
            ent.hurtMarked = true;
            ent.hasImpulse = true;
        }
    }

    private static Entity sourceEntity(ServerLevel level, DestructionEvent e) {
        // Returns null when the event has no source or it is not found in this level, giving
        // damage without an attacker.
        return e.sourceEntity() == null ? null : level.getEntity(e.sourceEntity());
    }

    public static void clear() {
        WAVES.clear();
        // Deadlines are in this world's game time and mean nothing in the next world's.
        SURVIVORS.clear();
    }
}
