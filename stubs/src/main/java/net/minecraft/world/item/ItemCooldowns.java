// Stand-in for Minecraft's ItemCooldowns: per-item cooldowns measured in game time (the player's level clock).
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.function.LongSupplier;

public class ItemCooldowns {
    private final Map<Item, long[]> cooldowns = new HashMap<>();
    private final LongSupplier time;

    public ItemCooldowns(LongSupplier time) { this.time = time; }

    public boolean isOnCooldown(Item item) { return getCooldownPercent(item, 0.0F) > 0.0F; }
    /** Fraction of the cooldown still to run, 1 at its start and 0 once over. */
    public float getCooldownPercent(Item item, float partial) {
        long[] c = cooldowns.get(item);
        if (c == null) return 0.0F;
        float left = (c[1] - (time.getAsLong() + partial)) / (float) (c[1] - c[0]);
        // Expired cooldowns are removed when read, not each tick as in the game.
        if (left <= 0) { cooldowns.remove(item); return 0.0F; }
        return Math.min(1.0F, left);
    }
    public void addCooldown(Item item, int ticks) { long now = time.getAsLong(); cooldowns.put(item, new long[] {now, now + ticks}); }
}
