// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.world.level.block;

/** A block that falls (sand); the level schedules and runs the fall. */
public class FallingBlock extends Block implements Fallable {

    public FallingBlock(Properties properties) {
        super(properties);
    }
}
