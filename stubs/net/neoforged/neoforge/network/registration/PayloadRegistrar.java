// Stand-in for NeoForge: only what the mod calls.
package net.neoforged.neoforge.network.registration;

public class PayloadRegistrar {
}
