// Stand-in for NeoForge: only what the mod calls.
package net.neoforged.neoforge.common.util;

import com.mojang.authlib.GameProfile;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;

public class FakePlayerFactory {
    private static final Map<ServerLevel, Map<String, FakePlayer>> PLAYERS = new HashMap<>();

    /** The fake player of that profile in that level, made once. */
    public static synchronized FakePlayer get(ServerLevel level, GameProfile profile) {
        return PLAYERS.computeIfAbsent(level, l -> new HashMap<>())
                .computeIfAbsent(profile.getId() + "/" + profile.getName(), k -> new FakePlayer(level, profile));
    }
}
