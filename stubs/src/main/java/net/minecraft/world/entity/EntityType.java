// Stand-in for Minecraft's EntityType: the few types the stand-in host uses (player, and plain mobs for /summon),
// registered in BuiltInRegistries.ENTITY_TYPE; each carries its size and eye height.
package net.minecraft.world.entity;

import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player", null, 0.6F, 1.8F, 1.62F);
    public static final EntityType<Zombie> ZOMBIE = register("zombie", Zombie::new, 0.6F, 1.95F, 1.74F);
    public static final EntityType<Pig> PIG = register("pig", Pig::new, 0.9F, 0.9F, 0.765F);

    private final EntityFactory<T> factory;
    private final float width, height, eyeHeight;
    private String descriptionId;

    private EntityType(EntityFactory<T> factory, float width, float height, float eyeHeight) {
        this.factory = factory; this.width = width; this.height = height; this.eyeHeight = eyeHeight;
    }

    private static <T extends Entity> EntityType<T> register(String name, EntityFactory<T> f, float w, float h, float eye) {
        return BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace(name), new EntityType<>(f, w, h, eye));
    }

    /** Looks a type up by id ("zombie", "minecraft:pig"), as /summon does. */
    public static Optional<EntityType<?>> byString(String id) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        return rl == null ? Optional.empty() : BuiltInRegistries.ENTITY_TYPE.getOptional(rl);
    }

    /** A new entity of this type in the level (not yet added to it); null for players. */
    public T create(Level level) { return factory == null ? null : factory.create(this, level); }
    public float width() { return width; }
    public float height() { return height; }
    public float eyeHeight() { return eyeHeight; }
    public String getDescriptionId() {
        if (descriptionId == null) { ResourceLocation k = BuiltInRegistries.ENTITY_TYPE.getKey(this); descriptionId = "entity." + k.getNamespace() + "." + k.getPath(); }
        return descriptionId;
    }
    @Override public String toString() { return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(this)); }

    public interface EntityFactory<T extends Entity> { T create(EntityType<T> type, Level level); }
}
