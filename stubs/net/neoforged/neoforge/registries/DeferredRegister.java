// Stand-in for NeoForge: only what the mod calls.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;

/** Entries named now, made and put in their registry when the loader fires RegisterEvent. */
public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final List<Entry<T, ?>> entries = new ArrayList<>();
    private boolean attached;

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    public static Blocks createBlocks(String namespace) {
        return new Blocks(namespace);
    }

    public static Items createItems(String namespace) {
        return new Items(namespace);
    }

    /** Names an entry; the supplier runs when the registry is filled. */
    public <I extends T> Supplier<I> register(String name, Supplier<? extends I> factory) {
        if (attached) throw new IllegalStateException("Cannot register new entries after the registry is filled");
        // Unlike NeoForge, which throws IllegalArgumentException for a name registered twice, this
        // stub adds a second entry for it without checking.
        Entry<T, I> entry = new Entry<>(ResourceLocation.fromNamespaceAndPath(namespace, name), factory);
        entries.add(entry);
        return entry;
    }

    /** Attaches this register to the mod's bus; the entries are made at RegisterEvent. */
    public void register(IEventBus bus) {
        // Attaching twice here adds a second listener that makes every entry again; NeoForge
        // throws IllegalStateException when a register is attached to a second bus.
        bus.addListener(RegisterEvent.class, this::fill);
    }

    private void fill(RegisterEvent event) {
        if (event.getRegistryKey() != registryKey) return;
        attached = true;
        Registry<T> registry = BuiltInRegistries.byKey(registryKey);
        for (Entry<T, ?> entry : entries) entry.make(registry);
    }

    /** The entry named now, present once its registry is filled. */
    private static final class Entry<T, I extends T> implements Supplier<I> {
        private final ResourceLocation id;
        private final Supplier<? extends I> factory;
        private I value;

        Entry(ResourceLocation id, Supplier<? extends I> factory) {
            this.id = id;
            this.factory = factory;
        }

        void make(Registry<T> registry) {
            value = registry.register(id, factory.get());
        }

        @Override
        public I get() {
            if (value == null) throw new NullPointerException("Trying to access unbound value: " + id);
            return value;
        }
    }

    public static class Blocks extends DeferredRegister<Block> {
        protected Blocks(String namespace) {
            super(Registries.BLOCK, namespace);
        }
    }

    public static class Items extends DeferredRegister<Item> {
        protected Items(String namespace) {
            super(Registries.ITEM, namespace);
        }
    }
}
