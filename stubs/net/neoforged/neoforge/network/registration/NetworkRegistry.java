// Stand-in for NeoForge: only what the mod calls.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** The payload types registered each way, with codec, handler and channel version. */
public final class NetworkRegistry {
    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
                                                              StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                              IPayloadHandler<T> handler, String version) {
        /** Encodes the payload into bytes and decodes it back, as the wire would. */
        @SuppressWarnings("unchecked")
        public T transfer(CustomPacketPayload payload) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
            codec.encode(buf, (T) payload);
            T decoded = codec.decode(buf);
            if (buf.readableBytes() > 0) {
                throw new IllegalStateException("Payload " + type.id() + " was larger than expected: "
                        + buf.readableBytes() + " bytes extra");
            }
            return decoded;
        }
    }

    public static final Map<CustomPacketPayload.Type<?>, Registration<?>> TO_SERVER = new HashMap<>();
    public static final Map<CustomPacketPayload.Type<?>, Registration<?>> TO_CLIENT = new HashMap<>();

    static void register(Map<CustomPacketPayload.Type<?>, Registration<?>> side, Registration<?> registration) {
        if (side.putIfAbsent(registration.type(), registration) != null) {
            throw new IllegalStateException("Payload " + registration.type().id() + " registered twice");
        }
    }

    /** The registration of that payload's type, or an error if it has none. */
    public static Registration<?> find(Map<CustomPacketPayload.Type<?>, Registration<?>> side, CustomPacketPayload payload) {
        Registration<?> found = side.get(payload.type());
        if (found == null) throw new IllegalStateException("No payload registered for " + payload.type().id() + " this way");
        return found;
    }

    private NetworkRegistry() {
    }
}
