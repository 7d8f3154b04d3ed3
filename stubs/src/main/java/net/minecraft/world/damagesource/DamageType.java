// Stand-in for Minecraft's DamageType: the data-driven record read from data/<ns>/damage_type/*.json.
package net.minecraft.world.damagesource;

public record DamageType(String msgId, String scaling, float exhaustion) {
    /**
     * Default scaling is never here; the game's is when_caused_by_living_non_player.
     */
    public DamageType(String msgId, float exhaustion) { this(msgId, "never", exhaustion); }
}
