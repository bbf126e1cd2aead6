// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.HolderLookup;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.ClientConnection;

/**
 * Host: a server on one world folder, with the overworld only. The thread that calls start and
 * tick is the server thread.
 */
public class MinecraftServer {
    private final Path worldDir;
    private final HolderLookup.Provider registries = new HolderLookup.Provider() {
    };
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList();
    private final GameProfileCache profileCache;
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int tickCount;
    private boolean running;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir.toAbsolutePath().normalize();
        this.overworld = new ServerLevel(this, Level.OVERWORLD, this.worldDir);
        this.profileCache = new GameProfileCache(this.worldDir.resolve("usercache.txt"));
    }

    /** Reads the saved world, registers the commands, then tells the mods the server started. */
    public void start() {
        if (running) throw new IllegalStateException("Server already running");
        overworld.load();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        running = true;
        // The game also posts ServerAboutToStartEvent and ServerStartingEvent first; not here.
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /** One tick: queued tasks, the world (block entities), the players' menus, then ServerTickEvent.Post. */
    public void tick() {
        if (!running) throw new IllegalStateException("Server not running");
        // No ServerTickEvent.Pre is posted here; the game posts it before the tick's work.
        tickCount++;
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        overworld.tick();
        for (ServerPlayer player : playerList.getPlayers()) player.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Runs ticks one after the other. */
    public void tick(int count) {
        for (int i = 0; i < count; i++) tick();
    }

    /** Tells the mods, disconnects everyone, saves the world into its folder, then unloads it. */
    public void stop() {
        if (!running) return;
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerPlayer player : playerList.getPlayers()) disconnect(player);
        overworld.save();
        overworld.close();
        profileCache.save();
        // The game then posts ServerStoppedEvent; not here.
        running = false;
    }

    public int getTickCount() {
        return tickCount;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public GameProfileCache getProfileCache() {
        return profileCache;
    }

    public Commands getCommands() {
        return commands;
    }

    public HolderLookup.Provider registryAccess() {
        return registries;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.getId()).normalize();
    }

    /** Runs the task on the server thread at the next tick. */
    public void execute(Runnable task) {
        // Always queued here; on the server thread outside a task the game runs it at once.
        tasks.add(task);
    }

    /** The permission level of a profile: its operator level, or 0. */
    public int getProfilePermissions(GameProfile profile) {
        return playerList.getPermissionLevel(profile);
    }

    /** Host: a line typed on the console (level 4); the source holds what the command said. */
    public CommandSourceStack runCommand(String line) {
        CommandSourceStack source = CommandSourceStack.console(this);
        commands.performPrefixedCommand(source, line);
        return source;
    }

    /**
     * Host: a player joins with that name (offline UUID, stable) and permission level (0 for none),
     * standing in the overworld at 0.5 64 0.5.
     */
    public ServerPlayer connect(String name, int permissionLevel) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        GameProfile profile = new GameProfile(id, name);
        playerList.op(profile, permissionLevel);
        ServerPlayer player = new ServerPlayer(this, overworld, profile);
        player.setPos(0.5, 64, 0.5);
        playerList.add(player);
        profileCache.add(profile);
        overworld.updateChunkLoading();
        return player;
    }

    /** Host: the player leaves (its menu closes). */
    public void disconnect(ServerPlayer player) {
        if (player.containerMenu != null) player.doCloseContainer();
        playerList.remove(player);
        if (ClientConnection.serverPlayer() == player) ClientConnection.disconnect();
    }
}
