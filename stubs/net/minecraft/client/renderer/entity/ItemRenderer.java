// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.Drawn;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.joml.Matrix4f;

public class ItemRenderer {

    /** Every item stack drawn in the world, in order. */
    public final List<Drawn> drawn = new ArrayList<>();

    public void renderStatic(ItemStack stack, ItemDisplayContext context, int light, int overlay,
            PoseStack poseStack, MultiBufferSource buffer, Level level, int seed) {
        // Only records stack and pose; draws nothing.
        drawn.add(new Drawn(stack, new Matrix4f(poseStack.last().pose())));
    }
}
