// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.world.level.block.entity;

/** A block entity the server ticks once per server tick while its chunk is loaded. */
public interface TickingBlockEntity {
    void tick();
}
