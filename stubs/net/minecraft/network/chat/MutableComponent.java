// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.network.chat;

public class MutableComponent implements Component {
}
