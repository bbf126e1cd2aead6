// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.world.item;

/** A tab of the creative inventory; the stand-in names tabs by key only. */
public class CreativeModeTab {
}
