// Stand-in for NeoForge's PlayerTickEvent: only the phase BrilaLio listens to.
package net.neoforged.neoforge.event.tick;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public abstract class PlayerTickEvent extends PlayerEvent {
    protected PlayerTickEvent(Player player) { super(player); }

    /** Posted after each player's tick. */
    public static class Post extends PlayerTickEvent {
        public Post(Player player) { super(player); }
    }
}
