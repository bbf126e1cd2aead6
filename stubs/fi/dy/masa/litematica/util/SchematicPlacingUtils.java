// Stand-in for Litematica: only what the mod calls.
package fi.dy.masa.litematica.util;

import fi.dy.masa.litematica.schematic.placement.SchematicPlacement;
import fi.dy.masa.litematica.schematic.placement.SubRegionPlacement;
import fi.dy.masa.litematica.selection.Box;
import fi.dy.masa.litematica.world.WorldSchematic;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class SchematicPlacingUtils {

    /**
     * Copies into the world the placement's blocks that lie in this chunk and inside an enabled
     * sub-region; with ReplaceBehavior.ALL the rest of those regions in the chunk becomes air.
     * False when the chunk is not loaded in that world.
     */
    public static boolean placeToWorldWithinChunk(WorldSchematic world, ChunkPos chunk, SchematicPlacement placement,
            ReplaceBehavior replace, PasteLayerBehavior layers, boolean notifyNeighbors) {
        // This stub ignores replace, layers and notifyNeighbors, and always clears the enabled
        // regions in the chunk before copying.
        if (!world.getChunkProvider().hasChunk(chunk.x, chunk.z)) return false;
        Collection<Box> boxes = placement.getSubRegionBoxes(SubRegionPlacement.RequiredEnabled.PLACEMENT_ENABLED).values();
        for (BlockPos pos : List.copyOf(world.getChunk(chunk.x, chunk.z).getBlockStates().keySet())) {
            if (inside(boxes, pos)) world.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
        for (Map.Entry<BlockPos, BlockState> block : placement.getBlocks().entrySet()) {
            BlockPos pos = block.getKey();
            if ((pos.getX() >> 4) == chunk.x && (pos.getZ() >> 4) == chunk.z && inside(boxes, pos)) {
                world.setBlock(pos, block.getValue(), 3);
            }
        }
        return true;
    }

    private static boolean inside(Collection<Box> boxes, BlockPos pos) {
        for (Box box : boxes) if (box.contains(pos.getX(), pos.getY(), pos.getZ())) return true;
        return false;
    }

    private SchematicPlacingUtils() {}
}
