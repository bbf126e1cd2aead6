// Stand-in for NeoForge: only what the mod calls.
package net.neoforged.neoforge.capabilities;

public class Capabilities {
}
