package com.brilalio.server;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Freezes a player in place and blocks their damage for a cutscene.
 * Keyed by player UUID; each lock expires by itself after its tick count,
 * so no one stays locked forever.
 */
public final class CutsceneLock {

    private static final Map<UUID, Lock> LOCKS = new HashMap<>();

    private CutsceneLock() {}

    /**
     * until is an absolute game time, compared against the level's clock, not a countdown.
     */
    private record Lock(Vec3 pos, float yRot, float xRot, long until) {}

    /** Freeze {@code player} for {@code ticks} from now. */
    public static void lock(ServerPlayer player, int ticks) {
        LOCKS.put(player.getUUID(), new Lock(
                player.position(), player.getYRot(), player.getXRot(),
                player.level().getGameTime() + ticks));
    }

    /** Release early. */
    public static void unlock(Player player) {
        LOCKS.remove(player.getUUID());
    }

    public static boolean isLocked(Player player) {
        Lock lock = LOCKS.get(player.getUUID());
        // The check is inclusive, so a lock for 20 ticks holds through the tick at start plus 20;
        // an expired entry still counts as unlocked before tick removes it.
        return lock != null && player.level().getGameTime() <= lock.until;
    }

    /** Hold the player still; called every player tick. */
    public static void tick(ServerPlayer player) {
        Lock lock = LOCKS.get(player.getUUID());
        if (lock == null) return;
        if (player.level().getGameTime() > lock.until) {
            LOCKS.remove(player.getUUID());
            return;
        }
        player.setDeltaMovement(Vec3.ZERO);
        // Resetting fall distance keeps a lock taken mid-air from causing fall damage once it is
        // released.
        player.fallDistance = 0.0F;
        // The threshold is 0.1 blocks squared, so small drift is tolerated and the player is not
        // teleported every tick.
        if (player.position().distanceToSqr(lock.pos) > 0.01) {
            player.connection.teleport(lock.pos.x, lock.pos.y, lock.pos.z,
                    lock.yRot, lock.xRot);
        }
    }

    /** Forget everyone (server stop). */
    public static void clear() {
        LOCKS.clear();
    }
}
