// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.world.level.storage;

public class LevelResource {
}
