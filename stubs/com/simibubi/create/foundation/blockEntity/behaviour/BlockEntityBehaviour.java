// Stand-in for Create: only what the mod calls.
package com.simibubi.create.foundation.blockEntity.behaviour;

/** A piece of block entity logic, ticked with its block entity. */
public abstract class BlockEntityBehaviour {

    public void tick() {
    }
}
