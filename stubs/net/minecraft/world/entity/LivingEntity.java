// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityMobGriefingEvent;
import net.neoforged.neoforge.event.entity.living.LivingDestroyBlockEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public abstract class LivingEntity extends Entity {
    protected LivingEntity(Level level) {
        super(level);
    }

    /** Host: the mob breaks the block at pos (as a wither does), unless the event stops it. */
    public boolean destroyBlock(BlockPos pos) {
        if (NeoForge.EVENT_BUS.post(new LivingDestroyBlockEvent(this, pos, level().getBlockState(pos))).isCanceled()) return false;
        return level().removeBlock(pos, false);
    }

    /** Host: the mob takes the block at pos (as an enderman does), if the griefing event lets it. */
    public boolean takeBlock(BlockPos pos) {
        if (!NeoForge.EVENT_BUS.post(new EntityMobGriefingEvent(this, true)).canGrief()) return false;
        return level().removeBlock(pos, false);
    }

    /** Host: the mob puts a block at pos (as an enderman does), unless the place event stops it. */
    public boolean placeBlock(BlockPos pos, BlockState state) {
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level(), pos, state, this)).isCanceled()) return false;
        return level().setBlock(pos, state, 3);
    }
}
