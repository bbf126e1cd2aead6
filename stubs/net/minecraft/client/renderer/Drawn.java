// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.client.renderer;

import org.joml.Matrix4f;

/** One thing a stand-in renderer was asked to draw (a block state, model or item) and its pose. */
public record Drawn(Object what, Matrix4f pose) {}
