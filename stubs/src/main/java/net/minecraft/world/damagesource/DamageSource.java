// Stand-in for Minecraft's DamageSource: only the members BrilaLio (and the stand-in entities) calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

public class DamageSource {
    private final Holder<DamageType> type;
    @Nullable private final Entity causing;

    public DamageSource(Holder<DamageType> type, @Nullable Entity causing) { this.type = type; this.causing = causing; }
    public DamageSource(Holder<DamageType> type) { this(type, null); }

    public DamageType type() { return type.value(); }
    public String getMsgId() { return type().msgId(); }
    @Nullable public Entity getEntity() { return causing; }
    public boolean bypassesInvulnerability() { return DamageTypes.bypassesInvulnerability(type()); }
    public boolean is(ResourceKey<DamageType> key) { return DamageTypes.registry().get(key) == type(); }

    public Component getLocalizedDeathMessage(LivingEntity victim) {
        String k = "death.attack." + getMsgId();
        // With a causing entity this stub picks the .player key, while the game uses the plain key
        // with the entity as second argument.
        return causing == null ? Component.translatable(k, victim.getDisplayName())
                : Component.translatable(k + ".player", victim.getDisplayName(), causing.getDisplayName());
    }
    @Override public String toString() { return "DamageSource (" + getMsgId() + ")"; }
}
