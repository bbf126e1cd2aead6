// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.core;

public interface HolderLookup {

    /** Handed to saving and loading; the stand-in's registries are global, so it carries nothing. */
    interface Provider {
    }
}
