package com.brilalio.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A glowing block left by an impact. Like magma, it burns living entities that walk on it
 * without sneaking; its heat is the damage per step, and a heat of 0 is harmless.
 */
public class MoltenBlock extends Block {

    /**
     * Damage dealt per step; at 0 or below stepOn never burns anything.
     */
    private final float heat;

    public MoltenBlock(BlockBehaviour.Properties properties, float heat) {
        super(properties);
        this.heat = heat;
    }

    @Override
    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
        // Hot-floor damage counts as fire, so fire-immune mobs walk over it unharmed.
        if (heat > 0.0F && !entity.isSteppingCarefully() && entity instanceof LivingEntity) {
            // Only living entities that are not stepping carefully (sneaking) reach this line.
            entity.hurt(level.damageSources().hotFloor(), heat);
        }
        // Runs whether or not the entity was burned, so the base step behaviour always applies.
        super.stepOn(level, pos, state, entity);
    }
}
