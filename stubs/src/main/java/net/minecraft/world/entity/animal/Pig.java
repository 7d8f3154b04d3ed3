// Stand-in for Minecraft's Pig: a plain 10-health mob for /summon (no AI).
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Pig extends LivingEntity {
    public Pig(EntityType<? extends Pig> type, Level level) { super(type, level, 10.0F); }
    public Pig(Level level) { this(EntityType.PIG, level); }
}
