// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.client.resources.model;

public class ModelResourceLocation {
}
