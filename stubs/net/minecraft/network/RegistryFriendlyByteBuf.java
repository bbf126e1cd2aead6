// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** The buffer play payloads travel in; the stand-in's registries are global, so it adds nothing. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {

    /**
     * Takes no RegistryAccess, unlike the game's constructor.
     */
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
