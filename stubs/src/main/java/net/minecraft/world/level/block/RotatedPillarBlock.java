// Stand-in for Minecraft's RotatedPillarBlock: a block with the AXIS property (default Y).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;

import java.util.List;

/**
 * Vanilla RotatedPillarBlock reuses BlockStateProperties.AXIS; this stub creates its own property
 * instance.
 */
public class RotatedPillarBlock extends Block {
    public static final EnumProperty<Direction.Axis> AXIS = EnumProperty.create("axis", Direction.Axis.class);

    public RotatedPillarBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(AXIS, Direction.Axis.Y));
    }

    @Override protected List<Property<?>> stateProperties() { return List.of(AXIS); }
}
