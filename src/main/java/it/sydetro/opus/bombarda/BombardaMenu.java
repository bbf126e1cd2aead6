/*
 * Builds the Bombarda screen's slots: slot 0 holds the clipboard, backed by the entity's handler,
 * slots 1–27 are the main inventory and 28–36 the hotbar. The server constructor takes the entity
 * directly; the client one reads the position from the packet and looks the entity up. Every
 * slot's isActive returns caselleVisibili, so the screen can hide them all at once. Shift-click
 * moves items between slot 0 and the player slots, and the menu stays valid only while the entity
 * exists within 12 blocks.
 */
package it.sydetro.opus.bombarda;

import it.sydetro.opus.registro.Registro;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Il menu della Bombarda: una casella per la lista e lo zaino del giocatore; le caselle si possono nascondere.
 */
public class BombardaMenu extends AbstractContainerMenu {

    public static final int APPUNTI_X = 177;
    public static final int APPUNTI_Y = 220;
    public static final int ZAINO_X = 69;
    /**
     * The hotbar sits 58 pixels below this: three rows of 18 make 54, plus a 4-pixel gap.
     */
    public static final int ZAINO_Y = 246;
    private final BlockPos dove;
    private final BombardaBlockEntity bombarda; // null se il client non trova l'entita' nel punto ricevuto
    /**
     * Read by every slot's isActive; false hides the clipboard slot and all 36 player slots.
     */
    private boolean caselleVisibili = true;

    /** Mostra o nasconde tutte le caselle. */
    public void caselleVisibili(boolean visibili) {
        this.caselleVisibili = visibili;
    }

    /** Lato server, con l'entita' del blocco. */
    public BombardaMenu(int numero, Inventory inventario, BombardaBlockEntity bombarda) {
        super(Registro.BOMBARDA_SCHERMATA.get(), numero);
        this.dove = bombarda.getBlockPos();
        this.bombarda = bombarda;
        metti(inventario, bombarda.appunti());
    }

    /** Lato client, dalla posizione ricevuta nel pacchetto. */
    public BombardaMenu(int numero, Inventory inventario, RegistryFriendlyByteBuf dati) {
        super(Registro.BOMBARDA_SCHERMATA.get(), numero);
        this.dove = dati.readBlockPos();
        this.bombarda = inventario.player.level().getBlockEntity(dove) instanceof BombardaBlockEntity b ? b : null;
        metti(inventario, bombarda != null ? bombarda.appunti()
                : new ItemStackHandler(1));
    }

    private void metti(Inventory inventario, ItemStackHandler appunti) {
        Player chi = inventario.player;

        // La casella della lista
        addSlot(new SlotItemHandler(appunti, 0, APPUNTI_X, APPUNTI_Y) {
            @Override
            public boolean mayPlace(ItemStack pila) {
                if (!Appunti.sonoAppunti(pila)) {
                    return false;
                }
                // Without an entity only the clipboard check applies; otherwise the entity decides
                // whether this player may insert.
                return bombarda == null || bombarda.puoAppunti(chi);
            }

            @Override
            public boolean isActive() {
                return caselleVisibili;
            }
        });

        // Lo zaino, poi la barra veloce
        for (int riga = 0; riga < 3; riga++) {
            for (int colonna = 0; colonna < 9; colonna++) {
                // Inventory indices 9–35 are the main inventory; for example, row 1 column 2 gives
                // 2 + 9 + 9 = 20, drawn 36 pixels right and 18 down.
                addSlot(new Slot(inventario, colonna + riga * 9 + 9,
                        ZAINO_X + colonna * 18, ZAINO_Y + riga * 18) {
                    @Override
                    public boolean isActive() {
                        return caselleVisibili;
                    }
                });
            }
        }
        for (int colonna = 0; colonna < 9; colonna++) {
            // Indices 0–8 are the hotbar.
            addSlot(new Slot(inventario, colonna, ZAINO_X + colonna * 18, ZAINO_Y + 58) {
                @Override
                public boolean isActive() {
                    return caselleVisibili;
                }
            });
        }
    }

    public BlockPos dove() {
        return dove;
    }

    public BombardaBlockEntity bombarda() {
        return bombarda;
    }

    /**
     * Shift-clic: dalla casella della lista allo zaino, dallo zaino alla casella della lista.
     */
    @Override
    public ItemStack quickMoveStack(Player chi, int casella) {
        Slot presa = slots.get(casella);
        if (!presa.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack pila = presa.getItem();
        ItemStack copia = pila.copy();

        if (casella == 0) {
            // Reverse order fills from the last player slot backwards; if nothing moves, nothing
            // is returned.
            if (!moveItemStackTo(pila, 1, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(pila, 0, 1, false)) {
           return ItemStack.EMPTY;
        }

        if (pila.isEmpty()) {
            presa.set(ItemStack.EMPTY);
        } else {
            presa.setChanged();
        }
        return copia;
    }

    @Override
    public boolean stillValid(Player chi) {
        // 144 is 12 blocks squared, measured to the block's centre; a client menu with no entity
        // is never valid.
        return bombarda != null && !bombarda.isRemoved()
                && chi.distanceToSqr(dove.getX() + 0.5, dove.getY() + 0.5, dove.getZ() + 0.5) <= 12 * 12;
    }
}
