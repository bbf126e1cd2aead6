// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** The chunk if it is loaded right now, else null; never loads anything. */
    public LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return level.isChunkLoaded(chunkX, chunkZ) ? level.getChunk(chunkX, chunkZ) : null;
    }
}
