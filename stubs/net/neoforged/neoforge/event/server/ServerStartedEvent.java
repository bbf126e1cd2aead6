// Stand-in for NeoForge: only what the mod calls.
package net.neoforged.neoforge.event.server;

public class ServerStartedEvent {
}
