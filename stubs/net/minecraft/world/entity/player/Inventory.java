// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** The 36 slots of a player: 0-8 the hotbar, 9-35 the backpack. */
public class Inventory {
    public static final int SIZE = 36;

    public final Player player;
    public final List<ItemStack> items;
    /** The selected hotbar slot. */
    public int selected;

    public Inventory(Player player) {
        this.player = player;
        this.items = new ArrayList<>();
        for (int i = 0; i < SIZE; i++) items.add(ItemStack.EMPTY);
    }

    /** A client's copy of another inventory: the same slots. */
    public Inventory(Player player, Inventory mirrored) {
        this.player = player;
        this.items = mirrored.items;
    }

    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
    }

    public ItemStack removeItem(int slot, int count) {
        ItemStack here = items.get(slot);
        if (here.isEmpty() || count <= 0) return ItemStack.EMPTY;
        ItemStack taken = here.split(count);
        if (here.isEmpty()) items.set(slot, ItemStack.EMPTY);
        return taken;
    }

    public ItemStack getSelected() {
        return items.get(selected);
    }

    /** Merges into matching stacks, then fills empty slots; the stack keeps what did not fit. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        int before = stack.getCount();
        for (int i = 0; i < SIZE && !stack.isEmpty(); i++) {
            ItemStack here = items.get(i);
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                int moved = Math.min(stack.getCount(), here.getMaxStackSize() - here.getCount());
                if (moved > 0) {
                    here.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int i = 0; i < SIZE && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack.split(Math.min(stack.getCount(), stack.getMaxStackSize())));
            }
        }
        return stack.getCount() < before;
    }

    /** Gives the stack to the player; what does not fit is dropped (lost here). */
    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
    }

    /**
     * Empty in this stub; Minecraft's counts each change.
     */
    public void setChanged() {
    }
}
