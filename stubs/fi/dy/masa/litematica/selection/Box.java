// Stand-in for Litematica: only what the mod calls.
package fi.dy.masa.litematica.selection;

import net.minecraft.core.BlockPos;

/** A box between two corners, given in any order; both corners are inside. */
public class Box {

    private final BlockPos pos1;
    private final BlockPos pos2;

    public Box(BlockPos pos1, BlockPos pos2) {
        this.pos1 = pos1.immutable();
        this.pos2 = pos2.immutable();
    }

    public BlockPos getPos1() {
        return pos1;
    }

    public BlockPos getPos2() {
        return pos2;
    }

    public boolean contains(int x, int y, int z) {
        return x >= Math.min(pos1.getX(), pos2.getX()) && x <= Math.max(pos1.getX(), pos2.getX())
                && y >= Math.min(pos1.getY(), pos2.getY()) && y <= Math.max(pos1.getY(), pos2.getY())
                && z >= Math.min(pos1.getZ(), pos2.getZ()) && z <= Math.max(pos1.getZ(), pos2.getZ());
    }
}
