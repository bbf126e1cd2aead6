// Stand-in for NeoForge (FML): only what the mod calls.
package net.neoforged.fml.event;

/** Marker of the events posted on a mod's own bus. */
public interface IModBusEvent {
}
