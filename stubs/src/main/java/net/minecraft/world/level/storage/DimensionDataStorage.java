// Stand-in for Minecraft's DimensionDataStorage: a level's saved data by name, read from <dir>/<name>.dat
// (gzip NBT) on first use, written back by save() when dirty.
package net.minecraft.world.level.storage;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Path dataFolder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) { this.dataFolder = dataFolder; this.registries = registries; }

    private Path getDataFile(String name) { return dataFolder.resolve(name + ".dat"); }

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) {
            data = factory.constructor().get();
            cache.put(name, data);
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    private <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData d = cache.get(name);
        if (d != null) return (T) d;
        Path file = getDataFile(name);
        if (!Files.exists(file)) return null;
        try {
            CompoundTag tag = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            // The stored DataVersion is ignored and no data fixing runs, unlike Minecraft, which
            // upgrades old tags first.
            T data = factory.deserializer().apply(tag.getCompound("data"), registries);
            cache.put(name, data);
            return data;
        } catch (IOException e) {
            // A failed read throws here, whereas Minecraft logs it and returns null, so that
            // computeIfAbsent builds fresh data.
            throw new UncheckedIOException("Could not read saved data " + file, e);
        }
    }

    /** Writes every dirty entry to <folder>/<name>.dat. */
    public void save() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            SavedData d = e.getValue();
            if (!d.isDirty()) continue;
            CompoundTag root = new CompoundTag();
            root.put("data", d.save(new CompoundTag(), registries));
            root.putInt("DataVersion", 3955);
            try {
                Files.createDirectories(dataFolder);
                NbtIo.writeCompressed(root, getDataFile(e.getKey()));
                d.setDirty(false);
            } catch (IOException ex) {
                throw new UncheckedIOException("Could not save data " + e.getKey(), ex);
            }
        }
    }
}
