package com.brilalio.server;

import com.brilalio.BrilaLio;
import com.brilalio.registry.ModSounds;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;

/**
 * Grants the mod's advancements from code. Each advancement file carries a single
 * impossible criterion, so this is the only way to earn one.
 */
public final class ModAdvancements {

    private ModAdvancements() {}

    /**
     * Completes every remaining criterion of {@code brilalio:<name>}; does nothing when the
     * advancement is missing or already done. Completing it plays the cosmic sting to the
     * player alone.
     */
    public static void award(ServerPlayer player, String name) {
        AdvancementHolder holder = player.server.getAdvancements().get(BrilaLio.id(name));
        // Unknown names are ignored rather than thrown.
        if (holder == null) return;
        AdvancementProgress progress = player.getAdvancements().getOrStartProgress(holder);
        // Checked first so an advancement already earned plays no sound again.
        if (progress.isDone()) return;
        for (String criterion : progress.getRemainingCriteria()) {
            player.getAdvancements().award(holder, criterion);
        }
        // Rechecked after awarding, so the sting plays only when this call completed the
        // advancement.
        if (progress.isDone()) {
            player.playNotifySound(ModSounds.ADVANCEMENT_COSMIC.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        }
    }
}
