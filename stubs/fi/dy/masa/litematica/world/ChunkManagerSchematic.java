// Stand-in for Litematica: only what the mod calls.
package fi.dy.masa.litematica.world;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.level.ChunkPos;

/** Which chunks of the schematic world are loaded; a chunk loads only when asked. */
public class ChunkManagerSchematic {

    private final Set<Long> loaded = new HashSet<>();

    public boolean hasChunk(int chunkX, int chunkZ) {
        return loaded.contains(ChunkPos.asLong(chunkX, chunkZ));
    }

    public void loadChunk(int chunkX, int chunkZ) {
        loaded.add(ChunkPos.asLong(chunkX, chunkZ));
    }
}
