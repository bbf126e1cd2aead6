// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.commands;

public class Commands {
}
