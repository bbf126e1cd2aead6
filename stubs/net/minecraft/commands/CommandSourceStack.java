// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Who runs a command: the console (level 4) or a player (their own level). */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final ServerPlayer player;
    private final int permissionLevel;
    private final String name;
    private final List<Component> successes = new ArrayList<>();
    private final List<Component> failures = new ArrayList<>();

    public CommandSourceStack(MinecraftServer server, ServerLevel level, ServerPlayer player,
                              int permissionLevel, String name) {
        this.server = server;
        this.level = level;
        this.player = player;
        this.permissionLevel = permissionLevel;
        this.name = name;
    }

    /** The server console, at level 4, in the overworld. */
    public static CommandSourceStack console(MinecraftServer server) {
        return new CommandSourceStack(server, server.overworld(), null, 4, "Server");
    }

    /** A player, with the permission level they hold, in their level. */
    public static CommandSourceStack player(ServerPlayer player) {
        return new CommandSourceStack(player.getServer(), player.serverLevel(), player, 0,
                player.getGameProfile().getName());
    }

    public boolean hasPermission(int level) {
        return player != null ? player.hasPermissions(level) : permissionLevel >= level;
    }

    public MinecraftServer getServer() { return server; }

    public ServerLevel getLevel() { return level; }

    /** The player, or null for the console. */
    public ServerPlayer getPlayer() { return player; }

    /**
     * allowLogging is ignored; the game also reports to operators and the log when it is true.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        Component text = message.get();
        successes.add(text);
        tell(text);
    }

    public void sendFailure(Component message) {
        failures.add(message);
        tell(message);
    }

    private void tell(Component text) {
        if (player != null) {
            player.sendSystemMessage(text);
        } else {
            System.out.println("[" + name + "] " + text.getString());
        }
    }

    /** What the commands reported as done, in order. */
    public List<Component> successes() { return successes; }

    /** What the commands reported as failed, in order. */
    public List<Component> failures() { return failures; }
}
