// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

/** Receives what a widget would read aloud. */
public interface NarrationElementOutput {

    void add(Component text);
}
