// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.world.level.saveddata;

public abstract class SavedData {
}
