// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The client's view of the server's level: the same blocks, block entities and time. */
public class ClientLevel extends Level {

    private final Level server;

    /**
     * Reads the server level directly; nothing is synced to a copy.
     */
    public ClientLevel(Level server) {
        super(server.dimension(), true);
        this.server = server;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return server.getBlockState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return server.getBlockEntity(pos);
    }

    @Override
    public boolean isLoaded(BlockPos pos) {
        return server.isLoaded(pos);
    }

    @Override
    public long getGameTime() {
        return server.getGameTime();
    }
}
