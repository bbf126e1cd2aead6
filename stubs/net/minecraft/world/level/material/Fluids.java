// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.world.level.material;

import net.minecraft.world.item.Items;

public class Fluids {

    /** No fluid: its only state is empty. */
    public static final Fluid EMPTY = new Fluid(() -> Items.AIR);
    public static final Fluid WATER = new Fluid(() -> Items.WATER_BUCKET);
}
