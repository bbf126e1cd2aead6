// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {

    public static class Properties {
    }
}
