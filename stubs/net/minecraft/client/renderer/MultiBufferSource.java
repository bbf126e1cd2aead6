// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

@FunctionalInterface
public interface MultiBufferSource {

    VertexConsumer getBuffer(RenderType type);
}
