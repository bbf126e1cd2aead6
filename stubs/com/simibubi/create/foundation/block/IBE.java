// Stand-in for Create: only what the mod calls.
package com.simibubi.create.foundation.block;

import net.minecraft.world.level.block.entity.BlockEntity;

public interface IBE<T extends BlockEntity> {
}
