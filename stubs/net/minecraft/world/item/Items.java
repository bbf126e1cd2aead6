// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** The vanilla items the jobs need, registered when this class loads (after the blocks). */
public class Items {

    public static final Item AIR = register(ResourceLocation.withDefaultNamespace("air"), new Item(new Item.Properties()));
    public static final Item STONE = block(Blocks.STONE);
    public static final Item DIRT = block(Blocks.DIRT);
    public static final Item OAK_PLANKS = block(Blocks.OAK_PLANKS);
    public static final Item OAK_LEAVES = block(Blocks.OAK_LEAVES);
    public static final Item SAND = block(Blocks.SAND);
    public static final Item CHEST = block(Blocks.CHEST);
    public static final Item FLINT_AND_STEEL = register(ResourceLocation.withDefaultNamespace("flint_and_steel"),
            new Item(new Item.Properties().durability(64)));
    public static final Item WATER_BUCKET = register(ResourceLocation.withDefaultNamespace("water_bucket"),
            new Item(new Item.Properties().stacksTo(1)));

    static {
        // Not vanilla: Create's clipboard item, registered here as a plain item so that
        // create:clipboard exists whenever the registries do. Find it by id in BuiltInRegistries.ITEM.
        register(ResourceLocation.fromNamespaceAndPath("create", "clipboard"), new Item(new Item.Properties().stacksTo(1)));
    }

    private static Item block(Block block) {
        return register(BuiltInRegistries.BLOCK.getKey(block), new BlockItem(block, new Item.Properties()));
    }

    private static Item register(ResourceLocation id, Item item) {
        return BuiltInRegistries.ITEM.register(id, item);
    }

    /** Loading this class registers the items (the blocks load first, through their fields). */
    public static void bootstrap() {
    }
}
