// Stand-in for NeoForge: only what the mod calls.
package net.neoforged.neoforge.common.util;

public class FakePlayerFactory {
}
