// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory;
    /** The open menu, or null when none is open. */
    public AbstractContainerMenu containerMenu;
    /** Host: every chat and action-bar line this player was shown, as plain text, in order. */
    public final List<String> messages = new ArrayList<>();

    protected Player(Level level, GameProfile gameProfile) {
        super(level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
        this.inventory = new Inventory(this);
    }

    /** A client's copy of a server player: its inventory shows the same slots (kept in sync). */
    protected Player(Level level, GameProfile gameProfile, Player mirrored) {
        super(level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
        // Both inventories share one item list, where Minecraft keeps separate copies kept in step
        // by packets.
        this.inventory = new Inventory(this, mirrored.getInventory());
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getMainHandItem() {
        return inventory.getSelected();
    }

    @Override
    public void sendSystemMessage(Component message) {
        show(message, false);
    }

    /** A line in chat, or above the hotbar when overlay is true. */
    public void displayClientMessage(Component message, boolean overlay) {
        show(message, overlay);
    }

    private void show(Component message, boolean overlay) {
        String text = message.getString();
        messages.add(text);
        System.out.println("[" + gameProfile.getName() + (overlay ? " | barra] " : " | chat] ") + text);
    }
}
