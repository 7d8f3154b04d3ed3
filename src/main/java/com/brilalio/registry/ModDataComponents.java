/*
 * Registers three item data components under the "brilalio" namespace: a selected-body string, a
 * float yield and a long cooldown end. Each is persistent, so it is saved with the item stack.
 * Each is also network-synchronized, so clients see the value. All three are read and written by
 * code outside this class.
 */
package com.brilalio.registry;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModDataComponents {
    private ModDataComponents() {}

    /**
     * For saving, each component uses the plain codec of its Java type. Over the network the
     * cooldown goes as a variable-length long and the body id as UTF-8 text.
     */
    public static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "brilalio");

    /** Id of the currently selected body. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> SELECTED_BODY =
            COMPONENTS.registerComponentType("selected_body", b -> b
                    .persistent(Codec.STRING)
                    .networkSynchronized(ByteBufCodecs.STRING_UTF8));

    /** Yield value. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Float>> YIELD =
            COMPONENTS.registerComponentType("yield", b -> b
                    .persistent(Codec.FLOAT)
                    .networkSynchronized(ByteBufCodecs.FLOAT));

    /** Time at which the cooldown ends. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Long>> COOLDOWN_UNTIL =
            COMPONENTS.registerComponentType("cooldown_until", b -> b
                    .persistent(Codec.LONG)
                    .networkSynchronized(ByteBufCodecs.VAR_LONG));
}
