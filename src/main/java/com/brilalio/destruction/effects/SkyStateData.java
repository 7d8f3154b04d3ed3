/*
 * Keeps one saved sky record per level, stored under NAME, that impacts extend and that is sent to
 * players whenever it changes. get loads or creates the record, onImpact lengthens the red-sky and
 * winter windows and appends lingering entries, and save writes them back under the same keys that
 * load reads. onImpact and clear both mark the data dirty and broadcast payload() to the whole
 * dimension, while sendTo serves a single player. Windows and entry ends are game-time ticks at
 * 1200 per configured minute.
 */
package com.brilalio.destruction.effects;

import com.brilalio.celestial.CelestialBody;
import com.brilalio.config.CelestialConfig;
import com.brilalio.destruction.api.BodyType;
import com.brilalio.destruction.api.DestructionEvent;
import com.brilalio.network.Payloads;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Persistent sky state left behind by impacts: a red-sky window, a
 * nuclear-winter window, and lingering effects (gas storms and hot zones) from
 * past events, each stored as absolute game time so it expires on its own.
 * Clients receive it as {@link Payloads.SkyState}.
 */
public final class SkyStateData extends SavedData {

    private static final String NAME = "brilalio_sky";

    private long redSkyStart;
    private long redSkyEnd;
    private long winterEnd;
    private final List<Payloads.Lingering> lingering = new ArrayList<>();

    /**
     * Returns the instance already held by the level's data storage, otherwise reads it with load,
     * or builds an empty one whose windows are all zero when nothing is stored.
     */
    public static SkyStateData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(SkyStateData::new, SkyStateData::load), NAME);
    }

    private static SkyStateData load(CompoundTag tag, HolderLookup.Provider registries) {
        SkyStateData d = new SkyStateData();
        // Missing keys read back as zero, so a fresh or partial tag gives windows that ended long
        // ago.
        d.redSkyStart = tag.getLong("red_start");
        d.redSkyEnd = tag.getLong("red_end");
        d.winterEnd = tag.getLong("winter_end");
        // Entries of any type other than a compound tag are not read.
        ListTag list = tag.getList("lingering", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            d.lingering.add(new Payloads.Lingering(t.getInt("kind"),
                    new Vec3(t.getDouble("x"), t.getDouble("y"), t.getDouble("z")),
                    t.getFloat("r"), t.getLong("end"), t.getLong("seed"), t.getInt("color")));
        }
        return d;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // These key names must stay in step with load, or saved windows and entries come back as
        // zero.
        tag.putLong("red_start", redSkyStart);
        tag.putLong("red_end", redSkyEnd);
        tag.putLong("winter_end", winterEnd);
        ListTag list = new ListTag();
        for (Payloads.Lingering l : lingering) {
            CompoundTag t = new CompoundTag();
            t.putInt("kind", l.kind());
            t.putDouble("x", l.pos().x);
            t.putDouble("y", l.pos().y);
            t.putDouble("z", l.pos().z);
            t.putFloat("r", l.radius());
            t.putLong("end", l.endGameTime());
            t.putLong("seed", l.seed());
            t.putInt("color", l.color());
            list.add(t);
        }
        tag.put("lingering", list);
        return tag;
    }

    public void onImpact(ServerLevel level, DestructionEvent e) {
        long now = level.getGameTime();
        if (e.blastClass() >= 2) {
            // The start moves only when the old window has already ended, so an overlapping impact
            // lengthens the current red sky instead of restarting it.
            if (redSkyEnd < now) {
                redSkyStart = now;
            }
            // Taking the max means a weaker later impact never shortens a window: with an end at
            // 5000, now at 4000 and 10 minutes configured, the end becomes max(5000, 4000 + 12000)
            // = 16000.
            redSkyEnd = Math.max(redSkyEnd, now + CelestialConfig.RED_SKY_MINUTES.get() * 1200L);
            winterEnd = Math.max(winterEnd, now + CelestialConfig.NUCLEAR_WINTER_MINUTES.get() * 1200L);
        }
        if (e.bodyType().isGaseous()) {
            CelestialBody body = CelestialBody.byId(e.visualId());
            lingering.add(new Payloads.Lingering(0, e.center(), e.radius() * 1.6F,
                    now + CelestialConfig.GAS_STORM_MINUTES.get() * 1200L, e.seed(), body.surfaceColor));
        }
        // Kind 1 is a hot zone lasting a fixed 24000 ticks; an event that also passes the gaseous
        // test adds both entries.
        if (e.bodyType().isStellar() || e.bodyType() == BodyType.LAVA_WORLD) {
            lingering.add(new Payloads.Lingering(1, e.center(), e.radius() * 1.1F,
                    now + 24_000L, e.seed(), 0xFF8030));
        }
        // Drop expired entries.
        lingering.removeIf(l -> l.endGameTime() < now);
        // Expired entries are pruned only on impacts, so between impacts payload() can still carry
        // entries whose end has passed.
        setDirty();
        PacketDistributor.sendToPlayersInDimension(level, payload());
    }

    public void clear(ServerLevel level) {
        winterEnd = 0;
        redSkyEnd = 0;
        redSkyStart = 0;
        lingering.clear();
        setDirty();
        PacketDistributor.sendToPlayersInDimension(level, payload());
    }

    /**
     * List.copyOf gives an unmodifiable snapshot, so later changes to lingering cannot alter a
     * payload already built.
     */
    public Payloads.SkyState payload() {
        return new Payloads.SkyState(redSkyStart, redSkyEnd, winterEnd, List.copyOf(lingering));
    }

    public void sendTo(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, payload());
    }
}
