// Stand-in for Create: only what the mod calls.
package com.simibubi.create.foundation.block;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A block with a block entity of one type, which the world creates from that type. */
public interface IBE<T extends BlockEntity> extends EntityBlock {

    Class<T> getBlockEntityClass();

    BlockEntityType<? extends T> getBlockEntityType();

    @Override
    default BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return getBlockEntityType().create(pos, state);
    }

    /** The block entity at pos if it is of this block's class, else null. */
    default T getBlockEntity(Level level, BlockPos pos) {
        BlockEntity found = level.getBlockEntity(pos);
        Class<T> type = getBlockEntityClass();
        return type.isInstance(found) ? type.cast(found) : null;
    }

    default void withBlockEntityDo(Level level, BlockPos pos, Consumer<T> action) {
        T found = getBlockEntity(level, pos);
        if (found != null) action.accept(found);
    }
}
