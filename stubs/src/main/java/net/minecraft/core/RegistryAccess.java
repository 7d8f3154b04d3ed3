// Stand-in for Minecraft's RegistryAccess: only the members BrilaLio calls.
// Every registry is global here (see Registry.byKey); BUILTIN is the one instance levels hand out.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess BUILTIN = new RegistryAccess() {};

    /**
     * A missing registry is made empty here, where Minecraft throws.
     */
    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) { return Registry.byKey(key); }
}
