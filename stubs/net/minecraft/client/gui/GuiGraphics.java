// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

/** Records what is drawn, at screen positions after the pose, so the host can read the screen. */
public class GuiGraphics {

    public record Text(String text, int x, int y, int color) {}

    public record Item(ItemStack stack, int x, int y) {}

    public final List<Text> texts = new ArrayList<>();
    public final List<Item> items = new ArrayList<>();

    private final PoseStack pose = new PoseStack();
    private Text deferredTooltip;

    public PoseStack pose() {
        return pose;
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        Vector3f at = at(x, y);
        texts.add(new Text(text, Math.round(at.x), Math.round(at.y), color));
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        String plain = text.getString();
        drawString(font, plain, x - font.width(plain) / 2, y, color, true);
    }

    /** Rectangles are not recorded. */
    public void fill(int x1, int y1, int x2, int y2, int color) {}

    public void renderOutline(int x, int y, int width, int height, int color) {}

    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        Vector3f at = at(x, y);
        items.add(new Item(stack, Math.round(at.x), Math.round(at.y)));
    }

    /** A tooltip box of one line next to the pointer. */
    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        drawString(font, text, mouseX + 12, mouseY - 12, 0xFFFFFF, true);
    }

    /** A widget's tooltip, drawn by flush() once the whole screen is drawn. */
    public void deferTooltip(Font font, Component text, int mouseX, int mouseY) {
        Vector3f at = at(mouseX + 12, mouseY - 12);
        deferredTooltip = new Text(text.getString(), Math.round(at.x), Math.round(at.y), 0xFFFFFF);
    }

    public void flush() {
        if (deferredTooltip != null) texts.add(deferredTooltip);
        deferredTooltip = null;
    }

    /** Every string drawn, one per line, in drawing order. */
    public String text() {
        StringBuilder all = new StringBuilder();
        for (Text t : texts) all.append(t.text()).append('\n');
        return all.toString();
    }

    private Vector3f at(int x, int y) {
        return pose.last().pose().transformPosition(x, y, 0, new Vector3f());
    }
}
