// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.client.gui.components;

public class Tooltip {
}
