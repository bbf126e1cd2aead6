// Stand-in for NeoForge: only what the mod calls.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.items.IItemHandler;

public final class Capabilities {
    /**
     * Chests get their provider statically here; NeoForge registers it in
     * RegisterCapabilitiesEvent.
     */
    public static final class ItemHandler {
        /** The item handler of a block, by side (null side: any). */
        public static final BlockCapability<IItemHandler, Direction> BLOCK = BlockCapability.create(
                ResourceLocation.fromNamespaceAndPath("neoforge", "item_handler"), IItemHandler.class, Direction.class);

        static {
            // The vanilla containers.
            BLOCK.registerBlockEntity(BlockEntityType.CHEST, (chest, side) -> chest.getItems());
        }

        private ItemHandler() {
        }
    }

    private Capabilities() {
    }
}
