// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/** The connected players and the operators (with their permission level). */
public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, Integer> ops = new HashMap<>();

    public List<ServerPlayer> getPlayers() {
        return List.copyOf(players);
    }

    public int getPlayerCount() {
        return players.size();
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) {
            if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    public boolean isOp(GameProfile profile) {
        return ops.getOrDefault(profile.getId(), 0) > 0;
    }

    /** Host: makes the profile an operator at that level (0 removes it). */
    public void op(GameProfile profile, int level) {
        if (level > 0) ops.put(profile.getId(), level);
        else ops.remove(profile.getId());
    }

    /** The profile's permission level: its operator level, or 0. */
    public int getPermissionLevel(GameProfile profile) {
        return ops.getOrDefault(profile.getId(), 0);
    }

    public void add(ServerPlayer player) {
        players.add(player);
    }

    public void remove(ServerPlayer player) {
        players.remove(player);
    }
}
