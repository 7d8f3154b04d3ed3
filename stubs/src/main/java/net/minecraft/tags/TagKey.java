// Stand-in for Minecraft's TagKey: only the members BrilaLio calls. Membership lives here too: the stand-in's
// block and fluid code fills it with add(...), and BlockState.is(TagKey)/FluidState.is(TagKey) ask contains(...).
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    private static final Map<TagKey<?>, Set<Object>> MEMBERS = new ConcurrentHashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) { return new TagKey<>(registry, location); }

    /** Stand-in: puts values (blocks, fluids...) into this tag. */
    @SafeVarargs
    public final TagKey<T> add(T... values) {
        Set<Object> s = MEMBERS.computeIfAbsent(this, k -> Collections.newSetFromMap(new ConcurrentHashMap<>()));
        Collections.addAll(s, values);
        return this;
    }

    /** Stand-in: whether the value is in this tag. */
    public boolean contains(T value) { Set<Object> s = MEMBERS.get(this); return s != null && s.contains(value); }

    @Override public String toString() { return "TagKey[" + registry.location() + " / " + location + "]"; }
}
