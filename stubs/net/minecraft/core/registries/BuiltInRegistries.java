// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.core.registries;

public class BuiltInRegistries {
}
