// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/** The SavedData of one level, kept in memory and in files under its data folder. */
public class DimensionDataStorage {
    private final Path dataFolder;
    private final HolderLookup.Provider registries;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T found = get(factory, name);
        if (found != null) return found;
        T fresh = factory.constructor().get();
        cache.put(name, fresh);
        return fresh;
    }

    /** The data of that name, read from its file the first time; null if there is none. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData known = cache.get(name);
        if (known != null) return (T) known;
        Path file = fileOf(name);
        // A missing file is not remembered in this stub; Minecraft caches the miss.
        if (!Files.isRegularFile(file)) return null;
        try {
            CompoundTag root = NbtIo.readCompressed(file);
            T read = factory.deserializer().apply(root.getCompound("data"), registries);
            cache.put(name, read);
            return read;
        } catch (IOException e) {
            // A failed read throws here; Minecraft logs it and gives null.
            throw new UncheckedIOException("cannot read saved data " + file, e);
        }
    }

    /** Writes every data that is dirty. */
    public void save() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            if (!e.getValue().isDirty()) continue;
            CompoundTag root = new CompoundTag();
            // Minecraft also writes DataVersion beside data and only logs a failed write.
            root.put("data", e.getValue().save(new CompoundTag(), registries));
            try {
                Files.createDirectories(dataFolder);
                NbtIo.writeCompressed(root, fileOf(e.getKey()));
            } catch (IOException ex) {
                throw new UncheckedIOException("cannot write saved data " + e.getKey(), ex);
            }
            e.getValue().setDirty(false);
        }
    }

    private Path fileOf(String name) {
        return dataFolder.resolve(name + ".dat");
    }
}
