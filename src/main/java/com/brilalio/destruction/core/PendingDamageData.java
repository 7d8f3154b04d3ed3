/*
 * Stores unfinished destruction events in level saved data, along with a warning flag and an id
 * counter, so they survive restarts. get either loads the instance from NBT or creates a new one,
 * and save writes the same three keys back. Each mutator calls setDirty, so the level's data
 * storage writes the change at its next save.
 */
package com.brilalio.destruction.core;

import com.brilalio.destruction.api.DestructionEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per-level saved data holding every unfinished {@link DestructionEvent}, so the queue can
 * re-register them after a restart, plus the first-blast warning flag and the event id counter.
 */
public final class PendingDamageData extends SavedData {

    private static final String NAME = "brilalio_pending_damage";

    private final List<DestructionEvent> events = new ArrayList<>();
    /** One-shot first-blast warning flag. */
    private boolean firstBlastWarned;
    private long nextId = 1;

    /**
     * computeIfAbsent returns the cached instance, or builds one with load when saved data exists,
     * or with the constructor when it does not.
     */
    public static PendingDamageData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(PendingDamageData::new, PendingDamageData::load), NAME);
    }

    private static PendingDamageData load(CompoundTag tag, HolderLookup.Provider registries) {
        PendingDamageData data = new PendingDamageData();
        ListTag list = tag.getList("events", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            data.events.add(DestructionEvent.load(list.getCompound(i)));
        }
        data.firstBlastWarned = tag.getBoolean("warned");
        // A missing "next_id" key reads as 0, so the counter restarts at 1 rather than 0.
        data.nextId = Math.max(1, tag.getLong("next_id"));
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (DestructionEvent event : this.events) {
            list.add(event.save());
        }
        tag.put("events", list);
        tag.putBoolean("warned", this.firstBlastWarned);
        tag.putLong("next_id", this.nextId);
        return tag;
    }

    /** Allocates a new non-negative event id, scrambled with the level seed. */
    public long allocateId(long levelSeed) {
        setDirty();
        // The multiplication binds before the XOR, and the counter advances after it is read. The
        // mask clears the sign bit, so the id is never negative.
        return CataclysmNoise.mix(levelSeed ^ this.nextId++ * -7046029254386353131L) & 0x7FFFFFFFFFFFFFFFL;
    }

    public void add(DestructionEvent event) {
        this.events.add(event);
        setDirty();
    }

    public void remove(DestructionEvent event) {
        // Only marks the data dirty when an equal event was actually present.
        if (this.events.remove(event)) setDirty();
    }

    /**
     * The view reflects the live list, so a caller that removes events while looping must iterate
     * over a copy.
     */
    public List<DestructionEvent> events() {
        return Collections.unmodifiableList(this.events);
    }

    public boolean firstBlastWarned() {
        return this.firstBlastWarned;
    }

    public void setFirstBlastWarned() {
        this.firstBlastWarned = true;
        setDirty();
    }

    public void resetFirstBlastWarning() {
        this.firstBlastWarned = false;
        setDirty();
    }

}
