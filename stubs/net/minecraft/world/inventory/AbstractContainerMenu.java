// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
}
