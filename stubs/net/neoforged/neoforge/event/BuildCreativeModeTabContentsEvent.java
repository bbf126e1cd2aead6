// Stand-in for NeoForge: only what the mod calls.
package net.neoforged.neoforge.event;

public class BuildCreativeModeTabContentsEvent {
}
