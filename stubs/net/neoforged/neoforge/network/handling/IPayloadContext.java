// Stand-in for NeoForge: only what the mod calls.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** On the server the sender; on the client the client's own player. */
    Player player();

    /** Runs the task on the main thread (here: at once). */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
