// Stand-in for Minecraft's SimpleJsonResourceReloadListener: reads <ns>/<directory>/**/*.json into a map keyed
// by ns:<relative path without .json>, then calls apply.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.mojang.logging.LogUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {
    private final Gson gson;
    private final String directory;

    protected SimpleJsonResourceReloadListener(Gson gson, String directory) { this.gson = gson; this.directory = directory; }

    protected Map<ResourceLocation, JsonElement> prepare(ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, JsonElement> out = new HashMap<>();
        for (Map.Entry<ResourceLocation, Resource> e : listJson(manager, directory).entrySet()) {
            ResourceLocation file = e.getKey();
            ResourceLocation id = jsonId(file, directory);
            try (Reader in = e.getValue().openAsReader()) {
                JsonElement json = gson.fromJson(in, JsonElement.class);
                if (out.putIfAbsent(id, json) != null) throw new IllegalStateException("Duplicate data file ignored with ID " + id);
            } catch (IllegalArgumentException | IOException | JsonParseException ex) {
                LogUtils.getLogger().error("Couldn't parse data file {} from {}", id, file, ex);
            }
        }
        return out;
    }

    /** Stand-in internal (shared by the data loaders): the manager's .json files under <ns>/<directory>/ (recursively). */
    public static Map<ResourceLocation, Resource> listJson(ResourceManager manager, String directory) {
        return manager.listResources(directory, id -> id.getPath().endsWith(".json"));
    }

    /** Stand-in internal: the id of such a file, ns:<directory>/<name>.json -> ns:<name>. */
    public static ResourceLocation jsonId(ResourceLocation file, String directory) {
        String p = file.getPath();
        return file.withPath(p.substring(directory.length() + 1, p.length() - 5));
    }

    protected abstract void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler);

    /**
     * Runs prepare and apply at once on the calling thread with an empty profiler, where
     * Minecraft's listener prepares and applies in stages through a reload barrier and executors.
     */
    @Override public void reload(ResourceManager manager) { apply(prepare(manager, ProfilerFiller.EMPTY), manager, ProfilerFiller.EMPTY); }
}
