// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.Drawn;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

public class BlockRenderDispatcher {

    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();

    /** Every block state drawn with renderSingleBlock, in order. */
    public final List<Drawn> drawn = new ArrayList<>();

    public ModelBlockRenderer getModelRenderer() {
        return modelRenderer;
    }

    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource buffer,
            int light, int overlay) {
        // Unlike Minecraft, writes nothing to the buffer and ignores light and overlay.
        drawn.add(new Drawn(state, new Matrix4f(poseStack.last().pose())));
    }
}
