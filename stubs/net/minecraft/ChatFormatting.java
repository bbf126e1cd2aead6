// Stand-in for Minecraft: only what the mod calls.
package net.minecraft;

public enum ChatFormatting {
    DARK_GRAY,
    GRAY,
    GREEN,
    AQUA,
    RED,
    GOLD,
    YELLOW
}
