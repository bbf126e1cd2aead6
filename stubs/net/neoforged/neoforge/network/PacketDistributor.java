// Stand-in for NeoForge: only what the mod calls.
package net.neoforged.neoforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** Sends payloads through their codecs to the other side and calls the handler there. */
public final class PacketDistributor {
    /** From the stand-in client to the server, as its player. */
    public static void sendToServer(CustomPacketPayload payload) {
        ServerPlayer sender = ClientConnection.serverPlayer();
        if (sender == null) throw new IllegalStateException("No client is connected to a server");
        deliver(NetworkRegistry.find(NetworkRegistry.TO_SERVER, payload), payload, sender);
    }

    /** To one player: recorded in its received list, and handled by the client if it is connected. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        NetworkRegistry.Registration<?> registration = NetworkRegistry.find(NetworkRegistry.TO_CLIENT, payload);
        CustomPacketPayload decoded = registration.transfer(payload);
        player.received.add(decoded);
        ClientConnection.Client client = ClientConnection.clientOf(player);
        if (client != null) handle(registration, decoded, client.player());
    }

    /** To every player of the level close enough to see that chunk. */
    public static void sendToPlayersTrackingChunk(ServerLevel level, ChunkPos chunk, CustomPacketPayload payload) {
        for (ServerPlayer player : level.players()) {
            int px = player.blockPosition().getX() >> 4;
            int pz = player.blockPosition().getZ() >> 4;
            // A square of LOADED_RADIUS chunks; NeoForge asks the chunk map who tracks it.
            if (Math.abs(px - chunk.x) <= ServerLevel.LOADED_RADIUS && Math.abs(pz - chunk.z) <= ServerLevel.LOADED_RADIUS) {
                sendToPlayer(player, payload);
            }
        }
    }

    private static void deliver(NetworkRegistry.Registration<?> registration, CustomPacketPayload payload, Player receiver) {
        handle(registration, registration.transfer(payload), receiver);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(NetworkRegistry.Registration<T> registration,
                                                               CustomPacketPayload decoded, Player receiver) {
        IPayloadHandler<T> handler = registration.handler();
        handler.handle((T) decoded, new IPayloadContext() {
            @Override
            public Player player() {
                return receiver;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                // Runs at once; NeoForge queues the task for the main thread.
                task.run();
                return CompletableFuture.completedFuture(null);
            }
        });
    }

    private PacketDistributor() {
    }
}
