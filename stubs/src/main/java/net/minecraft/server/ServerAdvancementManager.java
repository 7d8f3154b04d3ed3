// Stand-in for Minecraft's ServerAdvancementManager: advancements read from data/<ns>/advancement/*.json.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

public class ServerAdvancementManager implements ResourceManagerReloadListener {
    private final Map<ResourceLocation, AdvancementHolder> advancements = new HashMap<>();

    public AdvancementHolder get(ResourceLocation id) { return advancements.get(id); }

    @Override
    public void onResourceManagerReload(ResourceManager manager) {
        advancements.clear();
        for (Map.Entry<ResourceLocation, Resource> e : SimpleJsonResourceReloadListener.listJson(manager, "advancement").entrySet()) {
            ResourceLocation id = SimpleJsonResourceReloadListener.jsonId(e.getKey(), "advancement");
            try (Reader r = e.getValue().openAsReader()) {
                JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                JsonObject display = json.getAsJsonObject("display");
                // Only a title object with a translate key is read: a text title gives the id, and
                // a plain string title fails the load, where Minecraft accepts any text component.
                Component title = display != null && display.getAsJsonObject("title").has("translate")
                        ? Component.translatable(display.getAsJsonObject("title").get("translate").getAsString())
                        : Component.literal(id.toString());
                advancements.put(id, new AdvancementHolder(id, title, json.getAsJsonObject("criteria").keySet()));
            } catch (Exception ex) {
                throw new IllegalStateException("Bad advancement " + id, ex);
            }
        }
    }
}
