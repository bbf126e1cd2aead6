// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.core.component;

import java.util.function.Function;

import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

/**
 * The type of a data component on an ItemStack. A persistent type saves its value under its id
 * with the two functions given; a type without them lives only in memory.
 */
public final class DataComponentType<T> {

    private final ResourceLocation id;
    private final Function<T, Tag> save;
    private final Function<Tag, T> load;

    public DataComponentType(ResourceLocation id, Function<T, Tag> save, Function<Tag, T> load) {
        this.id = id;
        this.save = save;
        this.load = load;
    }

    public DataComponentType(ResourceLocation id) {
        this(id, null, null);
    }

    public ResourceLocation id() {
        return id;
    }

    public boolean isPersistent() {
        return save != null && load != null;
    }

    public Tag save(T value) {
        return save.apply(value);
    }

    public T load(Tag tag) {
        return load.apply(tag);
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
