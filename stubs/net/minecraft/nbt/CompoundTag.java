// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.nbt;

public class CompoundTag {
}
