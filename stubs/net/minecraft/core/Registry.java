// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Entries by id, in registration order; an unknown id gives the default entry (or null). */
public class Registry<T> implements Iterable<T> {

    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /** Adds an entry (what NeoForge's DeferredRegister does); an id can be taken once. */
    public synchronized <V extends T> V register(ResourceLocation id, V value) {
        // Registration stays open here for as long as the program runs; the game's registries
        // freeze after loading and then refuse new entries.
        BuiltInRegistries.bootstrap();
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration of " + id + " in " + key.location());
        }
        byId.put(id, value);
        ids.put(value, id);
        return value;
    }

    public synchronized T get(ResourceLocation id) {
        BuiltInRegistries.bootstrap();
        T found = id == null ? null : byId.get(id);
        return found != null || defaultId == null ? found : byId.get(defaultId);
    }

    public synchronized boolean containsKey(ResourceLocation id) {
        BuiltInRegistries.bootstrap();
        return byId.containsKey(id);
    }

    public synchronized ResourceLocation getKey(T value) {
        BuiltInRegistries.bootstrap();
        ResourceLocation id = ids.get(value);
        return id != null ? id : defaultId;
    }

    public synchronized int size() {
        BuiltInRegistries.bootstrap();
        return byId.size();
    }

    @Override
    public synchronized Iterator<T> iterator() {
        BuiltInRegistries.bootstrap();
        return java.util.List.copyOf(byId.values()).iterator();
    }
}
