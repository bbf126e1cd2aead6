// Stand-in for Litematica: only what the mod calls.
package fi.dy.masa.litematica.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** The client-side world that holds the placed schematics' blocks; its chunks load on request. */
public class WorldSchematic extends Level {

    private final ChunkManagerSchematic chunkProvider = new ChunkManagerSchematic();

    public WorldSchematic() {
        super(Level.OVERWORLD, true);
    }

    public ChunkManagerSchematic getChunkProvider() {
        return chunkProvider;
    }

    @Override
    public boolean isLoaded(BlockPos pos) {
        return chunkProvider.hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }
}
