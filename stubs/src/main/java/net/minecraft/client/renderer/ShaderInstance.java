// Stand-in for Minecraft's ShaderInstance: reads shaders/core/<name>.json through the ResourceProvider (its
// programs must exist too) and holds the declared uniforms, which keep their values; nothing is compiled.
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
    private final Map<String, Uniform> uniforms = new HashMap<>();

    public ShaderInstance(ResourceProvider provider, ResourceLocation id, VertexFormat format) throws IOException {
        JsonObject json;
        try (InputStream in = provider.open(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "shaders/core/" + id.getPath() + ".json"))) {
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException("Invalid shader " + id + ": " + e.getMessage(), e);
        }
        for (String stage : new String[] {"vertex", "fragment"}) {
            ResourceLocation prog = ResourceLocation.parse(json.get(stage).getAsString());
            // Each program is only opened and closed here to show it exists, whereas the game
            // compiles both and links them into a GL program.
            provider.open(ResourceLocation.fromNamespaceAndPath(prog.getNamespace(),
                    "shaders/core/" + prog.getPath() + (stage.equals("vertex") ? ".vsh" : ".fsh"))).close();
        }
        // Only uniforms are read here; the game also sets up the samplers and attributes that the
        // json declares.
        if (json.has("uniforms")) for (JsonElement e : json.getAsJsonArray("uniforms")) {
            JsonObject u = e.getAsJsonObject();
            int count = u.get("count").getAsInt();
            Uniform uniform = new Uniform(u.get("name").getAsString(), count);
            float[] values = new float[count];
            var arr = u.getAsJsonArray("values");
            for (int i = 0; i < count && arr != null && i < arr.size(); i++) values[i] = arr.get(i).getAsFloat();
            uniform.set(values);
            uniforms.put(uniform.getName(), uniform);
        }
    }

    /** The declared uniform, or null for an undeclared name (as in the game). */
    public Uniform getUniform(String name) { return uniforms.get(name); }
}
