// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.core.registries;

import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * The game's registries. Any lookup or registration first loads the vanilla content (Blocks, then
 * Items), so vanilla ids come first and are always there.
 */
public class BuiltInRegistries {

    public static final Registry<Block> BLOCK =
            new Registry<>(Registries.BLOCK, ResourceLocation.withDefaultNamespace("air"));
    public static final Registry<Item> ITEM =
            new Registry<>(Registries.ITEM, ResourceLocation.withDefaultNamespace("air"));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE =
            new Registry<>(Registries.BLOCK_ENTITY_TYPE, null);
    public static final Registry<MenuType<?>> MENU = new Registry<>(Registries.MENU, null);

    private static final Map<ResourceKey<?>, Registry<?>> BY_KEY = Map.of(
            Registries.BLOCK, BLOCK, Registries.ITEM, ITEM,
            Registries.BLOCK_ENTITY_TYPE, BLOCK_ENTITY_TYPE, Registries.MENU, MENU);

    /** The registry named by a key of Registries, or null (what DeferredRegister fills). */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        // Only these four registries are known here; the game has many more.
        return (Registry<T>) BY_KEY.get(key);
    }

    /** Loads the vanilla blocks and items; Blocks loads Items when it is done. */
    public static void bootstrap() {
        Blocks.bootstrap();
    }
}
