// Stand-in for NeoForge: only what the mod calls.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {

    /** Posted on NeoForge.EVENT_BUS when the client leaves the server. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
