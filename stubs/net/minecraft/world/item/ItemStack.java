// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** An item, a count, damage and data components; stack size and max damage come from the item. */
public final class ItemStack {

    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private int count;
    private int damage;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
    /** Saved components whose type has not been asked for yet, by id. */
    private final Map<String, Tag> unread = new HashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    /**
     * Read from the item only, so a max-stack-size component on the stack has no effect here,
     * unlike Minecraft, where that component decides.
     */
    public int getMaxStackSize() {
        return getItem().getDefaultMaxStackSize();
    }

    public boolean isDamageableItem() {
        return getMaxDamage() > 0;
    }

    public int getMaxDamage() {
        return getItem().getMaxDamage();
    }

    /**
     * A damage value read from a tag comes back as stored here, unlike Minecraft, which clamps it
     * to 0..max damage.
     */
    public int getDamageValue() {
        return damage;
    }

    public void setDamageValue(int damage) {
        this.damage = Math.max(0, Math.min(damage, getMaxDamage()));
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        Tag saved = unread.get(type.id().toString());
        if (saved != null && type.isPersistent()) {
            unread.remove(type.id().toString());
            components.put(type, type.load(saved));
        }
        return (T) components.get(type);
    }

    /** Sets a component and gives back the one it replaced, or null. */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        T old = (T) get(type);
        if (value == null) {
            components.remove(type);
        } else {
            components.put(type, value);
        }
        return old;
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.damage = damage;
        copy.components.putAll(components);
        copy.unread.putAll(unread);
        return copy;
    }

    /** Takes up to amount off this stack into a new one. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    /**
     * Always the item's translated name here; a custom name component is ignored, unlike
     * Minecraft, which shows it first.
     */
    public Component getHoverName() {
        return Component.translatable(getItem().getDescriptionId());
    }

    /**
     * Damage and still-unread saved components are compared too, so a stack whose saved component
     * was read through get can differ here from an unread copy, unlike Minecraft, which compares
     * the components alone.
     */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.is(b.getItem()) && a.damage == b.damage
                && a.components.equals(b.components) && a.unread.equals(b.unread);
    }

    /** {id, count, damage, components: {type id: saved value}}; only persistent components are kept. */
    public Tag save(HolderLookup.Provider registries) {
        return save(registries, new CompoundTag());
    }

    /** Writes the stack into the given compound (beside what it already holds) and returns it. */
    public Tag save(HolderLookup.Provider registries, Tag into) {
        // An empty stack is written as air with count 0 here, unlike Minecraft, which refuses to
        // encode an empty stack.
        CompoundTag tag = (CompoundTag) into;
        tag.putString("id", BuiltInRegistries.ITEM.getKey(getItem()).toString());
        tag.putInt("count", getCount());
        if (damage > 0) {
            tag.putInt("damage", damage);
        }
        CompoundTag saved = new CompoundTag();
        unread.forEach(saved::put);
        components.forEach((type, value) -> saveComponent(saved, type, value));
        if (!saved.isEmpty()) {
            tag.put("components", saved);
        }
        return tag;
    }

    @SuppressWarnings("unchecked")
    private static <T> void saveComponent(CompoundTag saved, DataComponentType<T> type, Object value) {
        if (type.isPersistent()) {
            saved.put(type.id().toString(), type.save((T) value));
        }
    }

    /** The stack saved in the tag; empty for an empty tag or an unknown item. */
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
            return EMPTY;
        }
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id), tag.getInt("count"));
        stack.damage = tag.getInt("damage");
        CompoundTag saved = tag.getCompound("components");
        for (String key : saved.getAllKeys()) {
            stack.unread.put(key, saved.get(key));
        }
        return stack.isEmpty() ? EMPTY : stack;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
