package com.brilalio.destruction.effects;

import com.brilalio.config.CelestialConfig;
import com.brilalio.destruction.api.CataclysmEvents;
import com.brilalio.destruction.api.DestructionEvent;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Protected-zone check (the {@code PROTECTED_ZONES} list in the config, entries "dim;x1;z1;x2;z2").
 *
 * <p>A radius around the spawn point and one or more rectangular zones. The cache is rebuilt only
 * when the config hands out a different list object, not on every chunk check.
 */
public final class ProtectionRules {
    private ProtectionRules() {}

    private record Zone(String dim, int x1, int z1, int x2, int z2) {}

    private static List<Zone> cachedZones = List.of();
    private static List<? extends String> cachedSource = null;

    private static List<Zone> zones() {
        List<? extends String> src = CelestialConfig.PROTECTED_ZONES.get();
        // The cache is keyed on object identity, so an edited list that the config returns as the
        // same object would not be re-parsed.
        if (src != cachedSource) {
            List<Zone> out = new ArrayList<>();
            for (String s : src) {
                // A trailing empty field is dropped by split, so "dim;1;2;3;" has 4 parts and is
                // skipped.
                String[] p = s.split(";");
                if (p.length != 5) continue;
                try {
                    int a = Integer.parseInt(p[1].trim()), b = Integer.parseInt(p[2].trim());
                    int c = Integer.parseInt(p[3].trim()), d = Integer.parseInt(p[4].trim());
                    out.add(new Zone(p[0].trim(),
                            Math.min(a, c), Math.min(b, d), Math.max(a, c), Math.max(b, d)));
                } catch (NumberFormatException ignored) {} // an entry with malformed numbers is skipped
            }
            cachedZones = out;
            cachedSource = src;
        }
        return cachedZones;
    }

    /**
     * Whether the point (x,z) lies in a protected zone or (in the overworld) within {@code PROTECT_SPAWN_RADIUS}
     * of the spawn point.
     */
    public static boolean isProtected(ServerLevel level, int x, int z) {
        int spawnR = CelestialConfig.PROTECT_SPAWN_RADIUS.get();
        // The spawn check applies only to the overworld and is turned off by a radius of 0 or
        // less.
        if (spawnR > 0 && level.dimension() == Level.OVERWORLD) {
            BlockPos spawn = level.getSharedSpawnPos();
            long dx = x - spawn.getX(), dz = z - spawn.getZ();
            // Longs stop dx² from overflowing for coordinates far from spawn.
            if (dx * dx + dz * dz <= (long) spawnR * spawnR) return true;
        }
        List<Zone> zs = zones();
        if (zs.isEmpty()) return false;
        // The zone dimension must match the full id string, namespace included.
        String dim = level.dimension().location().toString();
        for (Zone zone : zs) {
            if (zone.dim.equals(dim) && x >= zone.x1 && x <= zone.x2 && z >= zone.z1 && z <= zone.z2) return true;
        }
        return false;
    }

    public static boolean isProtected(ServerLevel level, BlockPos pos) {
        return isProtected(level, pos.getX(), pos.getZ());
    }

    /**
     * The {@link CataclysmEvents.ChunkProtection} event: gives other mods a veto over destroying the chunk.
     * {@code false} means the chunk is skipped.
     */
    public static boolean chunkAllowed(ServerLevel level, ChunkPos pos, DestructionEvent event) {
        var ev = new CataclysmEvents.ChunkProtection(level, pos, event);
        NeoForge.EVENT_BUS.post(ev);
        // Any listener can veto by cancelling; without listeners the chunk is allowed.
        return !ev.isCanceled();
    }
}
