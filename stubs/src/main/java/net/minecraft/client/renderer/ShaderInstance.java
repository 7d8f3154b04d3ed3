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
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance implements AutoCloseable {
    private final String name;
    private final VertexFormat vertexFormat;
    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();
    private final List<String> samplers = new ArrayList<>();

    public ShaderInstance(ResourceProvider provider, ResourceLocation id, VertexFormat format) throws IOException {
        this.name = id.toString();
        this.vertexFormat = format;
        JsonObject json;
        try (InputStream in = open(provider, ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "shaders/core/" + id.getPath() + ".json"))) {
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException("Invalid shader " + name + ": " + e.getMessage(), e);
        }
        for (String stage : new String[] {"vertex", "fragment"}) {
            ResourceLocation prog = ResourceLocation.parse(json.get(stage).getAsString());
            open(provider, ResourceLocation.fromNamespaceAndPath(prog.getNamespace(),
                    "shaders/core/" + prog.getPath() + (stage.equals("vertex") ? ".vsh" : ".fsh"))).close();
        }
        if (json.has("samplers")) for (JsonElement e : json.getAsJsonArray("samplers")) samplers.add(e.getAsJsonObject().get("name").getAsString());
        if (json.has("uniforms")) for (JsonElement e : json.getAsJsonArray("uniforms")) {
            JsonObject u = e.getAsJsonObject();
            int count = u.get("count").getAsInt();
            Uniform uniform = new Uniform(u.get("name").getAsString(), u.get("type").getAsString(), count);
            float[] values = new float[count];
            var arr = u.getAsJsonArray("values");
            for (int i = 0; i < count && arr != null && i < arr.size(); i++) values[i] = arr.get(i).getAsFloat();
            uniform.set(values);
            uniforms.put(uniform.getName(), uniform);
        }
    }

    private static InputStream open(ResourceProvider provider, ResourceLocation loc) throws IOException {
        return provider.open(loc);
    }

    public String getName() { return name; }
    public VertexFormat getVertexFormat() { return vertexFormat; }
    public List<String> getSamplerNames() { return samplers; }
    public Map<String, Uniform> getUniforms() { return uniforms; }
    /** The declared uniform, or null for an undeclared name (as in the game). */
    public Uniform getUniform(String name) { return uniforms.get(name); }
    public void apply() {}
    public void clear() {}
    @Override public void close() {}
}
