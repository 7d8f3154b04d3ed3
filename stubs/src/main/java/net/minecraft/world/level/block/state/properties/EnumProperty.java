// Stand-in for Minecraft's EnumProperty: a property over an enum's constants (e.g. the AXIS of a pillar).
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Locale;

/**
 * Names are the enum name lowercased here; Minecraft uses getSerializedName.
 */
public class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final List<T> values;

    protected EnumProperty(String name, Class<T> type) { super(name); this.values = List.of(type.getEnumConstants()); }

    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> type) { return new EnumProperty<>(name, type); }

    @Override public List<T> getPossibleValues() { return values; }
    @Override public String getName(T value) { return value.name().toLowerCase(Locale.ROOT); }
}
