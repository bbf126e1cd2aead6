// Stand-in for NeoForge: only what the mod calls.
package net.neoforged.neoforge.network;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** Host: the one stand-in client and the ServerPlayer it plays as. */
public final class ClientConnection {
    /** What the client side offers to the server side. */
    public interface Client {
        /** The client's own player. */
        Player player();

        /** Opens the screen registered for the menu's type (the menu is already the player's). */
        void openMenu(AbstractContainerMenu menu, Component title);

        /** The server closed the menu. */
        void closeMenu();
    }

    private static ServerPlayer serverPlayer;
    private static Client client;

    /** The client now plays as that server player. */
    public static void connect(ServerPlayer player, Client connected) {
        serverPlayer = player;
        client = connected;
    }

    public static void disconnect() {
        serverPlayer = null;
        client = null;
    }

    /** The server player the client plays as, or null. */
    public static ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    /** The client connected as that player, or null. */
    public static Client clientOf(ServerPlayer player) {
        return player != null && player == serverPlayer ? client : null;
    }

    private ClientConnection() {
    }
}
