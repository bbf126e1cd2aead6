// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.network.codec;

public class ByteBufCodecs {
}
