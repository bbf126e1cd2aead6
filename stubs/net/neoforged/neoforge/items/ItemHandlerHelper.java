// Stand-in for NeoForge: only what the mod calls.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public class ItemHandlerHelper {
    /**
     * Puts the stack into the handler: first onto stacks of the same item, then into empty slots.
     * Gives back what did not fit.
     */
    public static ItemStack insertItemStacked(IItemHandler handler, ItemStack stack, boolean simulate) {
        if (handler == null || stack.isEmpty()) return stack;
        if (stack.getMaxStackSize() <= 1) return insertItem(handler, stack, simulate);
        ItemStack rest = stack;
        for (int i = 0; i < handler.getSlots() && !rest.isEmpty(); i++) {
            ItemStack here = handler.getStackInSlot(i);
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, rest)) {
                rest = handler.insertItem(i, rest, simulate);
            }
        }
        for (int i = 0; i < handler.getSlots() && !rest.isEmpty(); i++) {
            if (handler.getStackInSlot(i).isEmpty()) {
                rest = handler.insertItem(i, rest, simulate);
            }
        }
        return rest;
    }

    /** Puts the stack into the slots in order; gives back what did not fit. */
    public static ItemStack insertItem(IItemHandler handler, ItemStack stack, boolean simulate) {
        // A null handler throws here; NeoForge gives the stack back.
        ItemStack rest = stack;
        for (int i = 0; i < handler.getSlots() && !rest.isEmpty(); i++) {
            rest = handler.insertItem(i, rest, simulate);
        }
        return rest;
    }
}
