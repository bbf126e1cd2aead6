// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class Block extends BlockBehaviour {

    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_KNOWN_SHAPE = 16;

    /** Every state of every registered block, numbered in registration order. */
    private static final List<BlockState> BY_ID = new ArrayList<>();
    private static final Map<BlockState, Integer> IDS = new IdentityHashMap<>();
    private static int numberedBlocks;

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(BlockState::new);
        registerDefaultState(stateDefinition.any());
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
    }

    /** The block's item, or air if it has none. */
    public Item asItem() {
        Item item = Item.BY_BLOCK.get(this);
        return item != null ? item : Items.AIR;
    }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public MutableComponent getName() {
        return Component.translatable(getDescriptionId());
    }

    /** The number of a state; -1 if its block is not registered. */
    public static int getId(BlockState state) {
        synchronized (BY_ID) {
            number();
            return state == null ? -1 : IDS.getOrDefault(state, -1);
        }
    }

    /** The state with this number, or null. */
    public static BlockState stateById(int id) {
        // An unknown number gives null in this stub, unlike Minecraft, which gives the default air
        // state.
        synchronized (BY_ID) {
            number();
            return id >= 0 && id < BY_ID.size() ? BY_ID.get(id) : null;
        }
    }

    /** Numbers the states of blocks registered since the last call, after those already numbered. */
    private static void number() {
        int i = 0;
        for (Block block : BuiltInRegistries.BLOCK) {
            if (i++ < numberedBlocks) {
                continue;
            }
            for (BlockState state : block.stateDefinition.getPossibleStates()) {
                IDS.put(state, BY_ID.size());
                BY_ID.add(state);
            }
            numberedBlocks = i;
        }
    }

    /** Drops a stack at a position: on the server it is recorded in the level's dropped list. */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // No item entity enters the world here and no game rule is checked, unlike Minecraft,
        // which spawns the stack as an item entity.
        if (level instanceof ServerLevel server && !stack.isEmpty()) server.dropped.add(new ServerLevel.Dropped(pos, stack));
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
