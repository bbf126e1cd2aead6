// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.network.codec;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;

public class ByteBufCodecs {

    /**
     * These codecs take a FriendlyByteBuf, whereas Minecraft declares them over a plain ByteBuf.
     */
    public static final StreamCodec<FriendlyByteBuf, Boolean> BOOL =
            of(FriendlyByteBuf::readBoolean, FriendlyByteBuf::writeBoolean);
    public static final StreamCodec<FriendlyByteBuf, Integer> VAR_INT =
            of(FriendlyByteBuf::readVarInt, FriendlyByteBuf::writeVarInt);
    public static final StreamCodec<FriendlyByteBuf, Float> FLOAT =
            of(FriendlyByteBuf::readFloat, FriendlyByteBuf::writeFloat);
    public static final StreamCodec<FriendlyByteBuf, String> STRING_UTF8 =
            of(FriendlyByteBuf::readUtf, FriendlyByteBuf::writeUtf);
    public static final StreamCodec<FriendlyByteBuf, byte[]> BYTE_ARRAY =
            of(FriendlyByteBuf::readByteArray, FriendlyByteBuf::writeByteArray);

    private static <V> StreamCodec<FriendlyByteBuf, V> of(Function<FriendlyByteBuf, V> read,
                                                          BiConsumer<FriendlyByteBuf, V> write) {
        return new StreamCodec<>() {
            @Override
            public V decode(FriendlyByteBuf buf) {
                return read.apply(buf);
            }

            @Override
            public void encode(FriendlyByteBuf buf, V value) {
                write.accept(buf, value);
            }
        };
    }
}
