// Stand-in for Minecraft's ResourceManager: only the members BrilaLio (and the stand-in) call.
package net.minecraft.server.packs.resources;

import net.minecraft.resources.ResourceLocation;

import java.util.Map;
import java.util.function.Predicate;

public interface ResourceManager extends ResourceProvider {
    /** Files under <ns>/<path>/ (recursively) whose location passes the filter; later packs win. */
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);
}
