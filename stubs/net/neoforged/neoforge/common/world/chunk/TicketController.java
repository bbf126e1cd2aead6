// Stand-in for NeoForge: only what the mod calls.
package net.neoforged.neoforge.common.world.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

/** Forces chunks to stay loaded, on behalf of an owner; must be registered at loading. */
public class TicketController {
    private final ResourceLocation id;
    boolean registered;

    public TicketController(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation id() {
        return id;
    }

    /** Adds or removes the owner's ticket on the chunk; the chunk follows at the next tick. True if it changed. */
    public boolean forceChunk(ServerLevel level, BlockPos owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        if (!registered) throw new IllegalArgumentException("Ticket controller " + id + " is not registered");
        return level.setChunkForced(chunkX, chunkZ, id + "@" + owner.toShortString() + (ticking ? "/ticking" : ""), add);
    }
}
