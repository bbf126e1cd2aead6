// Stand-in for NeoForge: only what the mod calls.
package net.neoforged.neoforge.common.extensions;

public interface IMenuTypeExtension {
}
