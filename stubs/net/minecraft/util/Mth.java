// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.util;

public class Mth {

    public static int ceil(double value) {
        return (int) Math.ceil(value);
    }
}
