// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.world.level.block;

/** A block that falls when nothing holds it up. */
public interface Fallable {
}
