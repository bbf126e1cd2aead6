// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.world.level.material;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;

/** A fluid with its source and flowing states and the bucket that carries it. */
public class Fluid {

    private final Supplier<Item> bucket;
    private final FluidState source;
    private final FluidState flowing;

    Fluid(Supplier<Item> bucket) {
        this.bucket = bucket;
        this.source = new FluidState(this, true);
        this.flowing = new FluidState(this, false);
    }

    public Item getBucket() {
        return bucket.get();
    }

    public FluidState defaultFluidState() {
        return source;
    }

    public FluidState getSource() {
        return source;
    }

    public FluidState getFlowing() {
        return flowing;
    }
}
