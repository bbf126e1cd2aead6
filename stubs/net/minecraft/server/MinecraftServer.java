// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.server;

public class MinecraftServer {
}
