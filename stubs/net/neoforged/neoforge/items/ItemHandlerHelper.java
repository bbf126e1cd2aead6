// Stand-in for NeoForge: only what the mod calls.
package net.neoforged.neoforge.items;

public class ItemHandlerHelper {
}
