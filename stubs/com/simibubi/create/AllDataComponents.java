// Stand-in for Create: only what the mod calls.
package com.simibubi.create;

import com.simibubi.create.content.equipment.clipboard.ClipboardContent;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceLocation;

public class AllDataComponents {

    public static final DataComponentType<ClipboardContent> CLIPBOARD_CONTENT =
            new DataComponentType<>(ResourceLocation.fromNamespaceAndPath("create", "clipboard_content"),
                    ClipboardContent::save, ClipboardContent::load);
}
