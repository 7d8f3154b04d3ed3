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
 * Проверка защищённых зон (список {@code PROTECTED_ZONES} в конфиге, строки «dim;x1;z1;x2;z2»).
 *
 * <p>Радиус вокруг точки спавна и одна или несколько прямоугольных зон. Кэш пересобирается только
 * когда конфиг отдаёт другой объект списка, а не на каждой проверке чанка.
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
                } catch (NumberFormatException ignored) {} // строка с некорректными числами пропускается
            }
            cachedZones = out;
            cachedSource = src;
        }
        return cachedZones;
    }

    /**
     * Точка (x,z) в защищённой зоне, или (в верхнем мире) в пределах {@code PROTECT_SPAWN_RADIUS}
     * от точки спавна.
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
     * Событие {@link CataclysmEvents.ChunkProtection}: даёт другим модам право вето на разрушение чанка.
     * {@code false} — чанк пропускается.
     */
    public static boolean chunkAllowed(ServerLevel level, ChunkPos pos, DestructionEvent event) {
        var ev = new CataclysmEvents.ChunkProtection(level, pos, event);
        NeoForge.EVENT_BUS.post(ev);
        // Any listener can veto by cancelling; without listeners the chunk is allowed.
        return !ev.isCanceled();
    }
}
