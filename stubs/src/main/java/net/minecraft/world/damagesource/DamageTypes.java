// Stand-in for Minecraft's DamageTypes: the vanilla keys the stand-in uses, and the loader that fills the
// damage type registry (Registry.byKey(Registries.DAMAGE_TYPE)) from data/<ns>/damage_type/*.json, and the
// tag bypasses_invulnerability from data/<ns>/tags/damage_type/.
package net.minecraft.world.damagesource;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;

public final class DamageTypes {
    private DamageTypes() {}
    public static final ResourceKey<DamageType> IN_FIRE = key("in_fire", "inFire", 0.1f);
    public static final ResourceKey<DamageType> ON_FIRE = key("on_fire", "onFire", 0.0f);
    public static final ResourceKey<DamageType> HOT_FLOOR = key("hot_floor", "hotFloor", 0.1f);
    public static final ResourceKey<DamageType> FALL = key("fall", "fall", 0.0f);
    public static final ResourceKey<DamageType> GENERIC_KILL = key("generic_kill", "genericKill", 0.0f);
    public static final ResourceKey<DamageType> FELL_OUT_OF_WORLD = key("fell_out_of_world", "outOfWorld", 0.0f);

    /** Members of the damage type tag minecraft:bypasses_invulnerability (vanilla's two, plus the data's). */
    private static final Set<ResourceLocation> BYPASSES_INVULNERABILITY = new HashSet<>(List.of(GENERIC_KILL.location(), FELL_OUT_OF_WORLD.location()));

    public static boolean bypassesInvulnerability(DamageType type) { return BYPASSES_INVULNERABILITY.contains(registry().getKey(type)); }

    public static Registry<DamageType> registry() { return Registry.byKey(Registries.DAMAGE_TYPE); }

    private static ResourceKey<DamageType> key(String path, String msgId, float exhaustion) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
        if (!registry().containsKey(id)) registry().register(id, new DamageType(msgId, exhaustion));
        return ResourceKey.create(Registries.DAMAGE_TYPE, id);
    }

    /** Registers every data/<ns>/damage_type/<name>.json of the manager as <ns>:<name> (called at server start). */
    public static void load(ResourceManager manager) {
        SimpleJsonResourceReloadListener.listJson(manager, "damage_type").forEach((rl, res) -> {
            try (Reader r = res.openAsReader()) {
                load(SimpleJsonResourceReloadListener.jsonId(rl, "damage_type"), JsonParser.parseReader(r).getAsJsonObject());
            } catch (IOException e) { throw new UncheckedIOException("Bad damage type " + rl, e); }
        });
        // Every namespace's bypasses_invulnerability.json is merged into this one set and its
        // replace flag is ignored, while the game reads only the minecraft namespace's file as
        // this tag and honors replace.
        manager.listResources("tags/damage_type", rl -> rl.getPath().endsWith("/bypasses_invulnerability.json")).forEach((rl, res) -> {
            try (Reader r = res.openAsReader()) {
                JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray("values").forEach(v -> {
                    ResourceLocation id = ResourceLocation.tryParse(v.getAsString());
                    if (id != null) BYPASSES_INVULNERABILITY.add(id);
                });
            } catch (IOException e) { throw new UncheckedIOException("Bad damage type tag " + rl, e); }
        });
    }

    /** Registers one damage type from its JSON; an id already known is kept. */
    public static void load(ResourceLocation id, JsonObject json) {
        // A type already registered, including the six built in above, is kept here, while in the
        // game a data pack's file replaces the vanilla entry.
        if (registry().containsKey(id)) return;
        registry().register(id, new DamageType(json.get("message_id").getAsString(),
                json.has("scaling") ? json.get("scaling").getAsString() : "never",
                json.has("exhaustion") ? json.get("exhaustion").getAsFloat() : 0f));
    }
}
