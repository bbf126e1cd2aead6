// Stand-in for NeoForge: only what the mod calls.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class PistonEvent extends BlockEvent {
    private final Direction direction;

    protected PistonEvent(Level level, BlockPos pos, BlockState state, Direction direction) {
        super(level, pos, state);
        this.direction = direction;
    }

    public Direction getDirection() {
        return direction;
    }

    /** Before a piston at pos moves blocks towards direction. */
    public static class Pre extends PistonEvent implements net.neoforged.bus.api.ICancellableEvent {
        public Pre(Level level, BlockPos pos, BlockState state, Direction direction) {
            super(level, pos, state, direction);
        }
    }
}
