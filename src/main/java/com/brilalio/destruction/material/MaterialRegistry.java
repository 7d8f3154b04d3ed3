/*
 * Loads material definitions from the JSON resources under "cataclysm_materials" on each reload,
 * sorts them so higher priorities come first, and publishes them as one immutable list. Lookups
 * through get go to a concurrent per-BlockState cache. On a miss, resolve takes the first entry
 * whose blocks or tags match, or else derives properties from the block's own destroy time,
 * explosion resistance, sound type and map color. apply swaps in the new list and then clears the
 * cache, so states cached before a reload are recomputed against the new entries.
 */
package com.brilalio.destruction.material;

import com.brilalio.BrilaLio;
import com.brilalio.registry.ModBlocks;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;

/**
 * Thread-safe, datapack-driven material database.
 *
 * <p>JSON entries are matched in descending priority; anything they don't
 * classify is derived from the block itself. The per-{@link BlockState}
 * result map is cleared on reload.</p>
 */
public final class MaterialRegistry extends SimpleJsonResourceReloadListener {
    /**
     * The constructor is private, so this is the only instance; the static get() returns it too.
     */
    public static final MaterialRegistry INSTANCE = new MaterialRegistry();

    /**
     * One parsed file: the blocks and tags it claims, plus the priority that decides which file
     * wins when several match the same state.
     */
    private record Entry(int priority, Set<Block> blocks, List<TagKey<Block>> tags, MaterialProperties props) {}

    /**
     * Volatile so a lookup on another thread sees the list that apply swaps in; the list is
     * replaced whole and never changed in place.
     */
    private volatile List<Entry> entries = List.of();
    private final Map<BlockState, MaterialProperties> cache = new ConcurrentHashMap<>();

    private MaterialRegistry() {
        super(new Gson(), "cataclysm_materials");
    }

    /**
     * Each file is parsed on its own; a malformed file is logged and skipped, and the rest still
     * load.
     */
    @Override
    protected void apply(final Map<ResourceLocation, JsonElement> files, final ResourceManager manager,
                         final ProfilerFiller profiler) {
        final List<Entry> loaded = new ArrayList<>();
        for (final Map.Entry<ResourceLocation, JsonElement> file : files.entrySet()) {
            try {
                final JsonObject o = GsonHelper.convertToJsonObject(file.getValue(), "material");
                loaded.add(parse(o));
            } catch (final Exception e) {
                BrilaLio.LOGGER.error("Bad cataclysm material file {}: {}", file.getKey(), e.getMessage());
            }
        }
        // The sort is stable and descending, so priorities 5, 0 and 10 end up as 10, 5, 0, and
        // equal priorities keep the map's iteration order.
        loaded.sort(Comparator.comparingInt(Entry::priority).reversed());
        // The new list is published before the cache is cleared, so lookups that start after the
        // clear resolve against it.
        entries = List.copyOf(loaded);
        cache.clear();
        BrilaLio.LOGGER.info("Loaded {} cataclysm material definitions", loaded.size());
    }

    /**
     * A missing "blocks" array throws, and apply then skips the file. Strings starting with "#"
     * become tags, which are not checked here; unknown block ids are dropped silently.
     */
    private static Entry parse(final JsonObject o) {
        final Set<Block> blocks = new HashSet<>();
        final List<TagKey<Block>> tags = new ArrayList<>();
        for (final JsonElement el : GsonHelper.getAsJsonArray(o, "blocks")) {
            final String s = el.getAsString();
            if (s.startsWith("#")) {
                tags.add(TagKey.create(Registries.BLOCK, ResourceLocation.parse(s.substring(1))));
            } else {
                final ResourceLocation id = ResourceLocation.parse(s);
                BuiltInRegistries.BLOCK.getOptional(id).ifPresent(blocks::add);
            }
        }
        final List<BlockState> melts = new ArrayList<>();
        // "melts_into" may be one string or an array; a single string is wrapped into a
        // one-element array. Unknown ids are dropped, and each known block contributes its default
        // state.
        if (o.has("melts_into")) {
            final JsonElement m = o.get("melts_into");
            final JsonArray arr = m.isJsonArray() ? m.getAsJsonArray() : new JsonArray();
            if (!m.isJsonArray()) arr.add(m);
            for (final JsonElement el : arr) {
                BuiltInRegistries.BLOCK.getOptional(ResourceLocation.parse(el.getAsString()))
                        .ifPresent(b -> melts.add(b.defaultBlockState()));
            }
        }
        // The colour is hex, with every '#' removed before parsing, and the alpha is forced
        // opaque: "#3A2F1B" gives 0xFF3A2F1B. Text that isn't hex throws and skips the file.
        final String color = GsonHelper.getAsString(o, "debris_color", "#808080");
        // Missing keys fall back to hardness 1.5, blast resistance 6, melting point 1200 and no
        // sound; an unknown fracture_style becomes CRUMBLE.
        final MaterialProperties props = new MaterialProperties(
                GsonHelper.getAsFloat(o, "hardness", 1.5f),
                GsonHelper.getAsFloat(o, "blast_resistance", 6.0f),
                GsonHelper.getAsFloat(o, "melting_point", 1200f),
                FractureStyle.byName(GsonHelper.getAsString(o, "fracture_style", "crumble"), FractureStyle.CRUMBLE),
                0xFF000000 | Integer.parseInt(color.replace("#", ""), 16),
                List.copyOf(melts),
                GsonHelper.getAsBoolean(o, "sparks", false),
                GsonHelper.getAsBoolean(o, "flammable", false),
                GsonHelper.getAsBoolean(o, "unbreakable", false),
                o.has("sound") ? ResourceLocation.parse(GsonHelper.getAsString(o, "sound")) : null);
        return new Entry(GsonHelper.getAsInt(o, "priority", 0), blocks, tags, props);
    }

    public MaterialProperties get(final BlockState state) {
        if (state.isAir()) return MaterialProperties.AIR;
        return cache.computeIfAbsent(state, this::resolve);
    }

    /**
     * Entries are already in priority order, so the first match wins; within one entry its
     * explicit blocks are checked before its tags.
     */
    private MaterialProperties resolve(final BlockState state) {
        for (final Entry e : entries) {
            if (e.blocks.contains(state.getBlock())) return e.props;
            for (final TagKey<Block> tag : e.tags) if (state.is(tag)) return e.props;
        }
        return derive(state);
    }

    /** Reasonable physics for anything a datapack doesn't classify. */
    private static MaterialProperties derive(final BlockState state) {
        final Block block = state.getBlock();
        final float hardness = block.defaultDestroyTime();
        final float resistance = block.getExplosionResistance();
        final SoundType sound = state.getSoundType();
        final FractureStyle style;
        boolean flammable = false;
        boolean sparks = false;
        // The order of the branches matters: a state whose sound type is WOOD but that lava also
        // ignites gets SPLINTER, because the lava check is reached only when every earlier sound
        // test has failed.
        if (sound == SoundType.GLASS || sound == SoundType.AMETHYST || sound == SoundType.AMETHYST_CLUSTER) {
            style = FractureStyle.SHATTER;
        } else if (sound == SoundType.WOOD || sound == SoundType.BAMBOO_WOOD || sound == SoundType.CHERRY_WOOD
                || sound == SoundType.NETHER_WOOD || sound == SoundType.STEM) {
            style = FractureStyle.SPLINTER;
            flammable = true;
        } else if (sound == SoundType.METAL || sound == SoundType.COPPER || sound == SoundType.NETHERITE_BLOCK) {
            style = FractureStyle.MELT;
            sparks = true;
        } else if (sound == SoundType.SAND || sound == SoundType.GRAVEL || sound == SoundType.GRASS
                || sound == SoundType.SNOW || sound == SoundType.ROOTED_DIRT || sound == SoundType.MUD) {
            style = FractureStyle.DUST;
        } else if (sound == SoundType.WOOL || sound == SoundType.AZALEA_LEAVES || sound == SoundType.CHERRY_LEAVES
                || sound == SoundType.MOSS || sound == SoundType.MOSS_CARPET || state.ignitedByLava()) {
            style = FractureStyle.FLAKE;
            flammable = true;
        } else {
            style = FractureStyle.CRUMBLE;
        }
        // Neutral grey is the fallback. The map colour is asked for with a null level and
        // position, and its RGB value gets a forced opaque alpha.
        int color = 0xFF808080;
        try {
            final MapColor mapColor = state.getMapColor(null, null);
            if (mapColor != null) color = 0xFF000000 | mapColor.col;
        } catch (final RuntimeException ignored) {
            // No level context available — keep neutral grey.
        }
        // A negative destroy time, such as bedrock's -1, marks the block unbreakable; the stored
        // hardness is then clamped to 0.
        final boolean unbreakable = hardness < 0f;
        // FLAKE materials melt at 250 and all others at 1200. Only CRUMBLE gets melt candidates,
        // four of them, so pickMelt(0.6) gives index 2, which is blackstone.
        return new MaterialProperties(Math.max(0f, hardness), resistance, style == FractureStyle.FLAKE ? 250f : 1200f,
                style, color,
                // Rock melts into magma, basalt, blackstone or molten rock.
                style == FractureStyle.CRUMBLE
                        ? List.of(Blocks.MAGMA_BLOCK.defaultBlockState(),
                                Blocks.BASALT.defaultBlockState(),
                                Blocks.BLACKSTONE.defaultBlockState(),
                                ModBlocks.MOLTEN_ROCK.get().defaultBlockState())
                        : List.of(),
                sparks, flammable, unbreakable, null);
    }

    public static MaterialRegistry get() {
        return INSTANCE;
    }
}
