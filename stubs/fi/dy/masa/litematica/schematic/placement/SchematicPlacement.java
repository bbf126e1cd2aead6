// Stand-in for Litematica: only what the mod calls.
package fi.dy.masa.litematica.schematic.placement;

import fi.dy.masa.litematica.selection.Box;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** A placed schematic: its blocks by world position (absent is air), its sub-regions, an enabled flag. */
public class SchematicPlacement {

    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<String, SubRegionPlacement> regions = new LinkedHashMap<>();
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setBlock(BlockPos pos, BlockState state) {
        blocks.put(pos.immutable(), state);
    }

    /** The placement's blocks by position (live view). */
    public Map<BlockPos, BlockState> getBlocks() {
        return blocks;
    }

    public SubRegionPlacement addSubRegion(String name, Box box) {
        SubRegionPlacement region = new SubRegionPlacement(name, box);
        regions.put(name, region);
        return region;
    }

    /** The boxes of the sub-regions that meet the requirement, by region name. */
    public Map<String, Box> getSubRegionBoxes(SubRegionPlacement.RequiredEnabled required) {
        Map<String, Box> boxes = new LinkedHashMap<>();
        for (SubRegionPlacement region : regions.values()) {
            if (required == SubRegionPlacement.RequiredEnabled.PLACEMENT_ENABLED && !region.isEnabled()) continue;
            boxes.put(region.getName(), region.getBox());
        }
        return boxes;
    }
}
