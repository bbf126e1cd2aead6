// Stand-in for Create: only what the mod calls.
package com.simibubi.create.content.kinetics.base;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** A block that turns with a kinetic network. */
public abstract class KineticBlock extends Block {

    public KineticBlock(Properties properties) {
        super(properties);
    }

    public abstract Direction.Axis getRotationAxis(BlockState state);

    public abstract boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face);

    /** A wrench used while sneaking: the block goes, its item goes to the player. */
    public InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        if (level.isClientSide) return InteractionResult.SUCCESS;
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();
        // Always its own item, even in creative; Create gives loot drops, and none in creative.
        ItemStack item = new ItemStack(asItem());
        level.removeBlock(pos, false);
        if (player != null && !item.isEmpty()) player.getInventory().placeItemBackInInventory(item);
        return InteractionResult.SUCCESS;
    }
}
