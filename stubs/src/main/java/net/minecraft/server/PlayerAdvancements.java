// Stand-in for Minecraft's PlayerAdvancements: one player's progress; a completed one is announced.
package net.minecraft.server;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import java.util.HashMap;
import java.util.Map;

public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player) { this.player = player; }

    public AdvancementProgress getOrStartProgress(AdvancementHolder holder) {
        return progress.computeIfAbsent(holder, AdvancementProgress::new);
    }

    public boolean award(AdvancementHolder holder, String criterion) {
        AdvancementProgress p = getOrStartProgress(holder);
        boolean wasDone = p.isDone();
        if (!p.grantProgress(criterion)) return false;
        // Only the earning player is told, for every advancement, whereas Minecraft broadcasts to
        // all players and only when the advancement's display announces to chat.
        if (!wasDone && p.isDone()) {
            player.sendSystemMessage(Component.literal(player.getName().getString()
                    + " has made the advancement [" + holder.title().getString() + "]"));
        }
        return true;
    }
}
