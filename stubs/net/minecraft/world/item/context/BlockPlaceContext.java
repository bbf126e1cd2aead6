// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

/** Placing a block: it goes into the clicked block if that is air, else next to the clicked face. */
public class BlockPlaceContext extends UseOnContext {
    private final BlockPos placePos;

    public BlockPlaceContext(Level level, Player player, ItemStack itemStack, BlockHitResult hitResult) {
        super(level, player, itemStack, hitResult);
        BlockPos clicked = hitResult.getBlockPos();
        // Only air gets replaced; Minecraft also replaces grass and similar.
        this.placePos = level.getBlockState(clicked).isAir() ? clicked : clicked.relative(hitResult.getDirection());
    }

    public BlockPlaceContext(UseOnContext context) {
        this(context.getLevel(), context.getPlayer(), context.getItemInHand(), context.getHitResult());
    }

    @Override
    public BlockPos getClickedPos() {
        return placePos;
    }
}
