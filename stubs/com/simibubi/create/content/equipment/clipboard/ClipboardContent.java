// Stand-in for Create: only what the mod calls.
package com.simibubi.create.content.equipment.clipboard;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/** What a clipboard holds: its kind and its pages of entries. */
public record ClipboardContent(ClipboardOverrides.ClipboardType type, List<List<ClipboardEntry>> pages,
                               boolean readOnly) {

    public Tag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("Type", type.name());
        tag.putBoolean("ReadOnly", readOnly);
        ListTag savedPages = new ListTag();
        for (List<ClipboardEntry> page : pages) {
            ListTag entries = new ListTag();
            // Entries keep only plain text here, so styled text loses its formatting, while Create
            // saves the full text component.
            for (ClipboardEntry entry : page) entries.add(entry.save());
            CompoundTag savedPage = new CompoundTag();
            savedPage.put("Entries", entries);
            savedPages.add(savedPage);
        }
        tag.put("Pages", savedPages);
        return tag;
    }

    public static ClipboardContent load(Tag saved) {
        CompoundTag tag = saved instanceof CompoundTag c ? c : new CompoundTag();
        ClipboardOverrides.ClipboardType type = ClipboardOverrides.ClipboardType.EMPTY;
        for (ClipboardOverrides.ClipboardType t : ClipboardOverrides.ClipboardType.values()) {
            if (t.name().equals(tag.getString("Type"))) type = t;
        }
        List<List<ClipboardEntry>> pages = new ArrayList<>();
        ListTag savedPages = tag.getList("Pages", Tag.TAG_COMPOUND);
        for (int i = 0; i < savedPages.size(); i++) {
            ListTag entries = savedPages.getCompound(i).getList("Entries", Tag.TAG_COMPOUND);
            List<ClipboardEntry> page = new ArrayList<>();
            for (int j = 0; j < entries.size(); j++) page.add(ClipboardEntry.load(entries.getCompound(j)));
            pages.add(page);
        }
        return new ClipboardContent(type, pages, tag.getBoolean("ReadOnly"));
    }
}
