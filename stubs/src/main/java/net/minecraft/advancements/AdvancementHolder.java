// Stand-in for Minecraft's AdvancementHolder: an advancement's id, title and criteria.
package net.minecraft.advancements;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import java.util.Set;

public record AdvancementHolder(ResourceLocation id, Component title, Set<String> criteria) {
}
