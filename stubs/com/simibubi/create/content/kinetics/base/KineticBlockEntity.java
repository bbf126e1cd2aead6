// Stand-in for Create: only what the mod calls.
package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.TickingBlockEntity;
import net.minecraft.world.level.block.entity.TickingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A block entity on a kinetic network: its speed (turns a minute, signed) and the position of
 * the block that drives it. The host's part sets both, as a turning shaft would.
 */
public abstract class KineticBlockEntity extends BlockEntity implements TickingBlockEntity {
    protected float speed;
    protected BlockPos source;
    private List<BlockEntityBehaviour> behaviours;

    public KineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    public float getSpeed() { return speed; }

    public boolean hasSource() { return source != null; }

    /** Host: the network turns this block at the given speed. */
    public void setSpeed(float speed) {
        this.speed = speed;
        setChanged();
    }

    /** Host: the block driving this one; null detaches it, which stops it. */
    public void setSource(BlockPos source) {
        this.source = source == null ? null : source.immutable();
        if (source == null) speed = 0;
        setChanged();
    }

    /** Each server tick while its chunk is loaded. */
    @Override
    public void tick() {
        if (behaviours == null) {
            behaviours = new ArrayList<>();
            addBehaviours(behaviours);
        }
        for (BlockEntityBehaviour behaviour : behaviours) behaviour.tick();
    }

    /** Its block left the world. */
    public void remove() {
    }

    @Override
    public void setRemoved() {
        boolean wasThere = !isRemoved();
        super.setRemoved();
        if (wasThere) remove();
    }

    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        tag.putFloat("Speed", speed);
        if (source != null) {
            CompoundTag at = new CompoundTag();
            at.putInt("X", source.getX());
            at.putInt("Y", source.getY());
            at.putInt("Z", source.getZ());
            tag.put("Source", at);
        }
    }

    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        speed = tag.getFloat("Speed");
        if (tag.contains("Source")) {
            CompoundTag at = tag.getCompound("Source");
            source = new BlockPos(at.getInt("X"), at.getInt("Y"), at.getInt("Z"));
        } else {
            source = null;
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        write(tag, registries, false);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        read(tag, registries, false);
    }
}
