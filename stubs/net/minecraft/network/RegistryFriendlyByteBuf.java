// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.network;

public class RegistryFriendlyByteBuf {
}
