// Stand-in for Minecraft's Registry: a plain id -> value map; only the members BrilaLio calls plus register.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.*;

public class Registry<T> {
    private static final Map<ResourceKey<?>, Registry<?>> ALL = new LinkedHashMap<>();
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; ALL.put(key, this); }

    /** The registry for a key; one is made (empty) on first use, as for data-driven registries. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<? extends T>> key) {
        // An unknown key gets a new empty registry, which the constructor adds to ALL so later
        // lookups share it, where Minecraft's registryOrThrow throws for a registry it lacks.
        Registry<?> r = ALL.get(key);
        return r != null ? (Registry<T>) r : new Registry<>((ResourceKey<Registry<T>>) (ResourceKey<?>) key);
    }

    public <V extends T> V register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        byId.put(id, value); keys.put(value, id);
        return value;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }
    public T get(ResourceLocation id) { return byId.get(id); }
    public T get(ResourceKey<T> k) { return byId.get(k.location()); }
    public Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }
    public ResourceLocation getKey(T value) { return keys.get(value); }
    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byId.keySet()); }
    public int size() { return byId.size(); }

    public Holder<T> getHolderOrThrow(ResourceKey<T> k) {
        T v = byId.get(k.location());
        if (v == null) throw new IllegalStateException("Missing key in " + key.location() + ": " + k.location());
        return Holder.direct(v);
    }
}
