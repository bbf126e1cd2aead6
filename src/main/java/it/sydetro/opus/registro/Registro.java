/*
 * Collects the mod's registry entries: four deferred registers keyed to Opus.ID hold the Bombarda
 * block, its block item, its block entity type and its menu type. Each entry is a Supplier whose
 * factory runs only when its register fires during registration, so get() is usable only after
 * that. registra hooks every register onto an event bus; without that call nothing here gets
 * registered.
 */
package it.sydetro.opus.registro;

import it.sydetro.opus.Opus;
import it.sydetro.opus.bombarda.BombardaBlock;
import it.sydetro.opus.bombarda.BombardaBlockEntity;
import it.sydetro.opus.bombarda.BombardaMenu;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registro di tutto ciò che il mod definisce: blocchi, oggetti, entità-blocco e
 * le schermate. Un solo posto dove guardare.
 */
public final class Registro {

    /**
     * Blocks and items use the specialised DeferredRegister subtypes from createBlocks and
     * createItems; the next two use the generic create with a registry key.
     */
    public static final DeferredRegister.Blocks BLOCCHI =
            DeferredRegister.createBlocks(Opus.ID);
    public static final DeferredRegister.Items OGGETTI =
            DeferredRegister.createItems(Opus.ID);
    public static final DeferredRegister<BlockEntityType<?>> ENTITA_BLOCCO =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, Opus.ID);
    public static final DeferredRegister<MenuType<?>> SCHERMATE =
            DeferredRegister.create(Registries.MENU, Opus.ID);

    // ── Bombarda ─────────────────────────────────────────────────────────
    public static final Supplier<BombardaBlock> BOMBARDA = BLOCCHI.register("bombarda",
            () -> new BombardaBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(3.5F)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.NETHERITE_BLOCK)
                    .noOcclusion()));

    /**
     * BOMBARDA.get() sits inside the factory rather than being called at class load, because the
     * block only exists once its register has been filled; the shared name "bombarda" is fine
     * since block and item live in different registries.
     */
    public static final Supplier<Item> BOMBARDA_OGGETTO = OGGETTI.register("bombarda",
            () -> new BlockItem(BOMBARDA.get(), new Item.Properties()));

    /** L'entità-blocco della Bombarda. */
    public static final Supplier<BlockEntityType<BombardaBlockEntity>> BOMBARDA_ENTITA =
            ENTITA_BLOCCO.register("bombarda",
                    () -> BlockEntityType.Builder.of((dove, stato) -> new BombardaBlockEntity(
                                    Registro.BOMBARDA_ENTITA.get(), dove, stato), BOMBARDA.get())
                            .build(null));

    // ── Schermate ────────────────────────────────────────────────────────
    //
    // IMenuTypeExtension permette di leggere dati aggiuntivi dal buffer
    // all'apertura.
    public static final Supplier<MenuType<BombardaMenu>> BOMBARDA_SCHERMATA =
            Registro.SCHERMATE.register("bombarda",
                    () -> IMenuTypeExtension.create(
                            (numero, inventario, dati) -> new BombardaMenu(numero, inventario, dati)));

    /**
     * Attaches each of the four registers to the given bus, which is what makes their factories
     * run; the block entity factory above refers back to BOMBARDA_ENTITA and BOMBARDA, which works
     * only because that lambda runs after every static field here is set.
     */
    public static void registra(IEventBus canale) {
        BLOCCHI.register(canale);
        OGGETTI.register(canale);
        ENTITA_BLOCCO.register(canale);
        SCHERMATE.register(canale);
    }

    /**
     * Holds only static members and is never instantiated.
     */
    private Registro() {
    }
}
