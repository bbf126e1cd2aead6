// Stand-in for Create: only what the mod calls.
package com.simibubi.create.content.equipment.clipboard;

import com.simibubi.create.AllDataComponents;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** One line of a clipboard page: a check box, a text and an optional item with an amount. */
public class ClipboardEntry {
    public boolean checked;
    public Component text;
    public ItemStack icon = ItemStack.EMPTY;
    public int itemAmount;

    public ClipboardEntry(boolean checked, Component text) {
        this.checked = checked;
        this.text = text;
    }

    public ClipboardEntry displayItem(ItemStack icon, int amount) {
        this.icon = icon;
        this.itemAmount = amount;
        return this;
    }

    /** The pages written on the stack; none when it holds no content. */
    public static List<List<ClipboardEntry>> readAll(ItemStack clipboard) {
        ClipboardContent content = clipboard.get(AllDataComponents.CLIPBOARD_CONTENT);
        List<List<ClipboardEntry>> pages = new ArrayList<>();
        if (content != null) {
            for (List<ClipboardEntry> page : content.pages()) pages.add(new ArrayList<>(page));
        }
        return pages;
    }

    /** Saved with its text as plain text, and its item by id. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("Checked", checked);
        tag.putString("Text", text.getString());
        if (!icon.isEmpty()) {
            tag.putString("Icon", BuiltInRegistries.ITEM.getKey(icon.getItem()).toString());
            tag.putInt("ItemAmount", itemAmount);
        }
        return tag;
    }

    public static ClipboardEntry load(CompoundTag tag) {
        ClipboardEntry entry = new ClipboardEntry(tag.getBoolean("Checked"), Component.literal(tag.getString("Text")));
        ResourceLocation icon = ResourceLocation.tryParse(tag.getString("Icon"));
        if (icon != null && BuiltInRegistries.ITEM.containsKey(icon)) {
            entry.displayItem(new ItemStack(BuiltInRegistries.ITEM.get(icon)), tag.getInt("ItemAmount"));
        }
        return entry;
    }
}
