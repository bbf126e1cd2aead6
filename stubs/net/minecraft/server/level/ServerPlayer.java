// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.network.ClientConnection;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private int containerCounter;
    /** Host: every payload sent to this player, as decoded on arrival. */
    public final List<CustomPacketPayload> received = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    /** The permission level, read from the server's operator list. */
    public int getPermissionLevel() {
        return server.getProfilePermissions(getGameProfile());
    }

    @Override
    public boolean hasPermissions(int level) {
        return getPermissionLevel() >= level;
    }

    /** Host: moves the player (chunks around it load). */
    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
        serverLevel().updateChunkLoading();
    }

    /** Each server tick: a menu that is no longer valid closes. */
    public void tick() {
        if (containerMenu != null && !containerMenu.stillValid(this)) closeContainer();
    }

    /**
     * Opens the provider's menu and writes the extra data; the connected client (if it is this
     * player's) builds its own menu from those bytes and opens the screen for it.
     */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf data = new RegistryFriendlyByteBuf(Unpooled.buffer());
        extraData.accept(data);
        containerMenu = menu;
        ClientConnection.Client client = ClientConnection.clientOf(this);
        if (client != null) {
            Player own = client.player();
            AbstractContainerMenu copy = menu.getType().create(containerCounter, own.getInventory(), data);
            if (own != this) own.containerMenu = copy;
            client.openMenu(copy, provider.getDisplayName());
        }
        return OptionalInt.of(containerCounter);
    }

    /** The server closes the menu (and the client's screen). */
    public void closeContainer() {
        ClientConnection.Client client = ClientConnection.clientOf(this);
        if (client != null) {
            Player own = client.player();
            if (own != this && own.containerMenu != null) {
                own.containerMenu.removed(own);
                own.containerMenu = null;
            }
            client.closeMenu();
        }
        doCloseContainer();
    }

    /** The menu closes on the server side only (the client closed its screen). */
    public void doCloseContainer() {
        if (containerMenu != null) containerMenu.removed(this);
        containerMenu = null;
    }

    /** Host: a line typed in chat as a command, with this player's permission level. */
    public CommandSourceStack runCommand(String line) {
        CommandSourceStack source = CommandSourceStack.player(this);
        server.getCommands().performPrefixedCommand(source, line);
        return source;
    }

    /**
     * Host: uses the held block item on a face of a block, as a right-click does: the block goes
     * there (if the place event allows it), is told who placed it, and one item is used up.
     */
    public boolean placeBlock(BlockPos clicked, Direction face) {
        ItemStack held = getMainHandItem();
        if (!(held.getItem() instanceof BlockItem item)) return false;
        BlockPlaceContext context = new BlockPlaceContext(level(), this, held,
                new BlockHitResult(Vec3.atCenterOf(clicked), face, clicked, false));
        BlockPos at = context.getClickedPos();
        if (!level().getBlockState(at).isAir()) return false;
        BlockState state = item.getBlock().getStateForPlacement(context);
        if (state == null) return false;
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level(), at, state, this)).isCanceled()) return false;
        level().setBlock(at, state, 11);
        state.getBlock().setPlacedBy(level(), at, state, this, held);
        held.shrink(1);
        return true;
    }

    /** Host: the player right-clicks a face of the block with an empty hand. */
    public InteractionResult useBlock(BlockPos pos, Direction face) {
        return level().getBlockState(pos).useWithoutItem(level(), this,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
    }

    /** Host: the player breaks the block, unless a break event listener refuses it. */
    public boolean breakBlock(BlockPos pos) {
        BlockState state = level().getBlockState(pos);
        if (state.isAir()) return false;
        if (CommonHooks.fireBlockBreak(level(), GameType.SURVIVAL, this, pos, state).isCanceled()) return false;
        level().removeBlock(pos, false);
        return true;
    }
}
