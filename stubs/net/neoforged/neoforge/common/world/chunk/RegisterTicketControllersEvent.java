// Stand-in for NeoForge: only what the mod calls.
package net.neoforged.neoforge.common.world.chunk;

public class RegisterTicketControllersEvent {
}
