// Stand-in for Minecraft: only what the mod calls.
package com.mojang.blaze3d.vertex;

/** Where vertices would go; the stand-in renderers record what they draw instead. */
public interface VertexConsumer {
}
