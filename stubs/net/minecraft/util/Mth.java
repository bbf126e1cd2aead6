// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.util;

public class Mth {
}
