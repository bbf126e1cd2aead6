// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

/** The vanilla blocks the jobs need, registered when this class loads (air first). */
public class Blocks {

    public static final Block AIR = register("air", new Block(Properties.of().air().sound(SoundType.EMPTY)));
    public static final Block STONE = register("stone",
            new Block(Properties.of().mapColor(MapColor.STONE).strength(1.5f, 6f).requiresCorrectToolForDrops()));
    public static final Block DIRT = register("dirt",
            new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5f).sound(SoundType.GRAVEL)));
    public static final Block OAK_PLANKS = register("oak_planks",
            new Block(Properties.of().mapColor(MapColor.WOOD).strength(2f, 3f).sound(SoundType.WOOD)));
    public static final Block OAK_LEAVES = register("oak_leaves",
            new LeavesBlock(Properties.of().mapColor(MapColor.PLANT).strength(0.2f).sound(SoundType.GRASS).noOcclusion()));
    public static final Block SAND = register("sand",
            new FallingBlock(Properties.of().mapColor(MapColor.SAND).strength(0.5f).sound(SoundType.SAND)));
    public static final Block WATER = register("water",
            new LiquidBlock(Fluids.WATER, Properties.of().mapColor(MapColor.WATER).noCollission().strength(100f)
                    .sound(SoundType.EMPTY)));
    /**
     * Minecraft's BaseFireBlock is abstract and fire is a FireBlock; here it is a plain
     * BaseFireBlock.
     */
    public static final Block FIRE = register("fire",
            new BaseFireBlock(Properties.of().mapColor(MapColor.FIRE).noCollission().sound(SoundType.WOOL)));
    public static final Block CHEST = register("chest",
            new ChestBlock(Properties.of().mapColor(MapColor.WOOD).strength(2.5f).sound(SoundType.WOOD)));

    private static Block register(String name, Block block) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(name), block);
    }

    static {
        // The items need every block above, so they load once the blocks are all there.
        Items.bootstrap();
    }

    /** Loading this class registers the blocks, then the items. */
    public static void bootstrap() {
    }
}
