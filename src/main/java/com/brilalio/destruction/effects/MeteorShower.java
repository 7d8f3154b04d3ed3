package com.brilalio.destruction.effects;

import com.brilalio.BrilaLio;
import com.brilalio.destruction.api.BodyType;
import com.brilalio.destruction.api.CataclysmEngine;
import com.brilalio.destruction.api.DestructionEvent;
import com.brilalio.server.CutsceneLock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Server side of the meteor shower: follows each meteor's flight and, at the landing point,
 * triggers a {@link CataclysmEngine#trigger mini-blast}.
 */
public final class MeteorShower {
    private MeteorShower() {}

    private static final class Shower {
        final ResourceKey<Level> dim;
        final DestructionEvent parent;
        final List<MeteorField.Meteor> meteors;
        /**
         * landed and remaining must change together; land() and the below-world branch both update
         * them as a pair.
         */
        final boolean[] landed;
        final long start;
        int remaining;

        Shower(ResourceKey<Level> dim, DestructionEvent parent, List<MeteorField.Meteor> meteors, long start) {
            this.dim = dim;
            this.parent = parent;
            this.meteors = meteors;
            this.landed = new boolean[meteors.size()];
            this.start = start;
            this.remaining = meteors.size();
        }
    }

    /**
     * Static and not synchronized, so it must only be used on the server thread; clear() drops
     * every shower.
     */
    private static final List<Shower> ACTIVE = new ArrayList<>();

    /** Starts a shower for the parent blast. {@code count <= 0} does nothing. */
    public static void start(ServerLevel level, DestructionEvent parent, int count) {
        if (count <= 0) return;
        List<MeteorField.Meteor> meteors = MeteorField.generate(parent.seed(), parent.x(), parent.y(), parent.z(),
                parent.radius(), count);
        ACTIVE.add(new Shower(level.dimension(), parent, meteors, level.getGameTime()));
    }

    public static void tick(MinecraftServer server) {
        Iterator<Shower> it = ACTIVE.iterator();
        while (it.hasNext()) {
            Shower s = it.next();
            ServerLevel level = server.getLevel(s.dim);
            // Showers whose dimension is gone are dropped, including any meteors still in flight.
            if (level == null) { it.remove(); continue; }
            long age = level.getGameTime() - s.start;

            BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
            for (int i = 0; i < s.meteors.size(); i++) {
                if (s.landed[i]) continue;
                MeteorField.Meteor mt = s.meteors.get(i);
                double t = age - mt.delay();
                // The first two ticks after launch are skipped; right after launch a meteor is
                // still inside or next to its start block.
                if (t <= 2) continue; // not launched yet (or only just)
                double x = mt.px(t), y = mt.py(t), z = mt.pz(t);
                m.set(x, y, z);
                // isLoaded is false below the build height too, where the void check below decides.
                boolean unloaded = !level.isLoaded(m) && y >= level.getMinBuildHeight();

                if (unloaded) {
                    // The chunk is not loaded: reading the block to "detect" the landing is not allowed,
                    // as it would load the chunk. The computed flight time decides instead.
                    if (t >= mt.flightTicks()) land(level, s, i, new Vec3(x, mt.y(), z), true);
                    continue;
                }
                if (y < level.getMinBuildHeight()) {
                    s.landed[i] = true; s.remaining--;
                    continue;
                }
                BlockState st = level.getBlockState(m);
                // A meteor only lands on a solid block while descending, vy - g·t < 0; that
                // happens after flight/2 ticks because vy = g·flight/2.
                if (!st.isAir() && mt.vy() - MeteorField.GRAVITY * t < 0) {
                    land(level, s, i, new Vec3(x, y, z), false);
                }
            }
            // Showers are dropped after 600 ticks even if meteors remain. With delay up to 29 and
            // flight up to 169, this only cuts off meteors that have not hit any block.
            if (s.remaining <= 0 || age > 600) it.remove();
        }
    }

    private static void land(ServerLevel level, Shower s, int i, Vec3 at, boolean surfaceRelative) {
        s.landed[i] = true;
        s.remaining--;
        // A meteor landing within 12 blocks of a player in a cutscene vanishes without an impact.
        for (ServerPlayer p : level.players()) {
            if (!CutsceneLock.isLocked(p)) continue;
            // Checked on XZ only: the height is taken from the player itself.
            if (p.position().distanceToSqr(at.x, p.getY(), at.z) < 144.0) {
                BrilaLio.LOGGER.debug("Meteor deflected away from {} at {}", p.getName().getString(), at);
                return;
            }
        }

        MeteorField.Meteor mt = s.meteors.get(i);
        float r = 2.5f + mt.size() * 2.2f;
        DestructionEvent mini = DestructionEvent.builder(level.dimension(), at)
                .radius(r)
                .shockwaveRadius(r * 3)
                .blastClass(0)
                .bodyType(BodyType.METEOR)
                .seed(s.parent.seed() * 31L + i)
                .visualId("meteor")
                .destroyBlocks(s.parent.destroyBlocks())
                .damageEntities(s.parent.damageEntities())
                .worldFracture(false)
                .breakVoid(false)
                .structuralCollapse(false)
                .spawnMeteors(false) // no shower of its own
                .skyEffects(false)
                .broadcastVisuals(false)
                .surfaceRelative(surfaceRelative)
                .group(s.parent.group())
                .source(s.parent.sourceEntity())
                .build();
        CataclysmEngine.trigger(level, mini, 6f);
    }

    /** Cancels every shower of this group, along with the meteors still in flight. */
    public static void cancelGroup(long group) {
        ACTIVE.removeIf(s -> s.parent.group() == group);
    }

    public static void clear() { ACTIVE.clear(); }
}
