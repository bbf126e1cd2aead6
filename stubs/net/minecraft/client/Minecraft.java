// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.ClientConnection;

/**
 * The one stand-in client. The host's part calls connect(serverPlayer) to join, tick() once per
 * client tick and disconnect() to leave.
 */
public class Minecraft implements ClientConnection.Client {

    private static final Minecraft INSTANCE = new Minecraft();

    public Player player;
    public ClientLevel level;
    public Screen screen;
    public final Font font = new Font();
    /** The window size in GUI pixels. */
    public int guiWidth = 427;
    public int guiHeight = 240;

    private final ModelManager modelManager = new ModelManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    /** Filled by EntityRenderersEvent.RegisterRenderers. */
    public final Map<BlockEntityType<?>, BlockEntityRenderer<?>> blockEntityRenderers = new HashMap<>();

    private Minecraft() {}

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(this, guiWidth, guiHeight);
    }

    // ---- the stand-in connection ----

    @Override
    public Player player() {
        return player;
    }

    @Override
    public void openMenu(AbstractContainerMenu menu, Component title) {
        MenuScreens.open(menu, title);
    }

    @Override
    public void closeMenu() {
        if (screen instanceof AbstractContainerScreen<?>) setScreen(null);
    }

    // ---- driven by the host's part ----

    /** Joins as this server player (the client plays as it), seeing the server's level. */
    public void connect(ServerPlayer serverPlayer) {
        player = serverPlayer;
        level = new ClientLevel(serverPlayer.level());
        ClientConnection.connect(serverPlayer, this);
    }

    /** One client tick. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Leaves the world: closes the screen, tells the listeners and the server, forgets player and level. */
    public void disconnect() {
        setScreen(null);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        ServerPlayer serverPlayer = ClientConnection.serverPlayer();
        if (serverPlayer != null) serverPlayer.getServer().disconnect(serverPlayer);
        player = null;
        level = null;
    }

    /** Draws the open screen with the pointer at (mouseX, mouseY); null when no screen is open. */
    public GuiGraphics renderScreen(int mouseX, int mouseY) {
        if (screen == null) return null;
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, mouseX, mouseY, 0f);
        graphics.flush();
        return graphics;
    }

    /** Draws one block entity with its registered renderer, at full light; false if it has none. */
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> boolean renderBlockEntity(T blockEntity, float partialTick) {
        BlockEntityRenderer<T> renderer = (BlockEntityRenderer<T>) blockEntityRenderers.get(blockEntity.getType());
        if (renderer == null) return false;
        renderer.render(blockEntity, partialTick, new PoseStack(), type -> new VertexConsumer() {},
                0xF000F0, OverlayTexture.NO_OVERLAY);
        return true;
    }
}
