// Stand-in for Minecraft's Zombie: a plain 20-health mob for /summon (no AI).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Zombie extends LivingEntity {
    public Zombie(EntityType<? extends Zombie> type, Level level) { super(type, level, 20.0F); }
    public Zombie(Level level) { this(EntityType.ZOMBIE, level); }
}
