// Stand-in for Create: only what the mod calls.
package com.simibubi.create.content.schematics.cannon;

import com.simibubi.create.AllDataComponents;
import com.simibubi.create.content.equipment.clipboard.ClipboardContent;
import com.simibubi.create.content.equipment.clipboard.ClipboardEntry;
import com.simibubi.create.content.equipment.clipboard.ClipboardOverrides;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** The items a build needs and how many of each are already gathered. */
public class MaterialChecklist {
    public static final int ENTRIES_PER_PAGE = 8;

    public final Object2IntMap<Item> required = new Object2IntLinkedOpenHashMap<>();
    public final Object2IntMap<Item> gathered = new Object2IntLinkedOpenHashMap<>();

    /**
     * A written clipboard listing each required item as "gathered / required name", checked once
     * enough is gathered; empty when the clipboard item is not registered.
     */
    public ItemStack createWrittenClipboard() {
        Item clipboardItem = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("create", "clipboard"));
        // Create always returns its own clipboard stack; only this stub can return an empty one.
        if (clipboardItem == Items.AIR) return ItemStack.EMPTY;
        ItemStack clipboard = new ItemStack(clipboardItem);
        List<List<ClipboardEntry>> pages = new ArrayList<>();
        List<ClipboardEntry> page = new ArrayList<>();
        // Items keep the order they were first required; Create instead sorts them by name and
        // lists completed items after the rest.
        for (Object2IntMap.Entry<Item> line : required.object2IntEntrySet()) {
            Item item = line.getKey();
            int needed = line.getIntValue();
            int got = gathered.getInt(item);
            ItemStack shown = new ItemStack(item);
            if (page.size() == ENTRIES_PER_PAGE) {
                pages.add(page);
                page = new ArrayList<>();
            }
            page.add(new ClipboardEntry(got >= needed, Component.literal(got + " / " + needed + " ")
                    .append(shown.getHoverName())).displayItem(shown, Math.max(0, needed - got)));
        }
        if (!page.isEmpty()) pages.add(page);
        clipboard.set(AllDataComponents.CLIPBOARD_CONTENT,
                new ClipboardContent(ClipboardOverrides.ClipboardType.WRITTEN, pages, true));
        return clipboard;
    }
}
