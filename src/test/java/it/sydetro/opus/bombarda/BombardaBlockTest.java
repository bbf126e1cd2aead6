/*
 * Tests the bombarda as a player uses it, all against one server and world started once in avvia
 * and shared through the static fields. Each test places its own bombarda with piazza at a
 * different x, so blocks from earlier tests do not sit in the same cell. Only capo has the client
 * attached, so screens and client-side menus are checked for capo alone; ospite is checked through
 * its server-side menu and chat messages. Tests that open a menu or change permission settings
 * close or reset them before returning.
 */
package it.sydetro.opus.bombarda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.sydetro.opus.Impostazioni;
import it.sydetro.opus.Opus;
import it.sydetro.opus.client.Impronte;
import it.sydetro.opus.client.SchermataBombarda;
import it.sydetro.opus.progetto.ScrittoreProgetto;
import it.sydetro.opus.rete.Messaggi;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** La bombarda come la usa un giocatore: la piazza, la apre, ci mette gli appunti, la smonta. */
class BombardaBlockTest {
    @TempDir
    static Path gioco;
    static MinecraftServer server;
    static ServerLevel mondo;
    /** Operatore, col client collegato. */
    static ServerPlayer capo;
    /** Nessun permesso, senza client. */
    static ServerPlayer ospite;

    @BeforeAll
    static void avvia() {
        // Loading the mod first registers its blocks and items, which oggetto and piazza later
        // look up by id.
        ModLoader.load(gioco, Dist.CLIENT);
        server = new MinecraftServer(gioco.resolve("world"));
        server.start();
        mondo = server.overworld();
        // The second argument is the permission level: 2 makes capo an operator, 0 leaves ospite
        // with none, as the field comments say.
        capo = server.connect("Capo", 2);
        ospite = server.connect("Ospite", 0);
        // Attaching the client to capo is what makes menus opened by capo also produce a screen in
        // Minecraft.getInstance().
        Minecraft.getInstance().connect(capo);
    }

    /**
     * Parses the namespaced id and builds a one-item stack from the item registry, so the id must
     * belong to a loaded mod.
     */
    static ItemStack oggetto(String id) {
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)));
    }

    /** Il capo piazza una bombarda sopra la pietra in (x, 63, 0). */
    static BombardaBlockEntity piazza(int x) {
        // Stone at y 63 gives a face to click, so the bombarda lands at y 64 on the UP side. Flag
        // 3 is the usual block-update-and-send-to-clients value.
        BlockPos sotto = new BlockPos(x, 63, 0);
        mondo.setBlock(sotto, Blocks.STONE.defaultBlockState(), 3);
        // placeBlock uses the stack in the selected hotbar slot, so the bombarda item goes there.
        capo.getInventory().setItem(capo.getInventory().selected, oggetto("opus:bombarda"));
        assertTrue(capo.placeBlock(sotto, Direction.UP));
        return (BombardaBlockEntity) mondo.getBlockEntity(sotto.relative(Direction.UP));
    }

    @Test
    void piazzataGuardaDoveGuardaIlGiocatoreEHaPadrone() {
        // A yaw of 90 faces negative x, which the assertion expects as WEST. Yaw is reset to 0
        // right away so later placements in the shared world are unaffected.
        capo.setYRot(90);
        BombardaBlockEntity b = piazza(1);
        capo.setYRot(0);
        assertEquals(Direction.WEST, b.getBlockState().getValue(BombardaBlock.VERSO));
        assertEquals(capo.getUUID(), b.padrone());
        assertEquals("Capo", b.nomePadrone());
    }

    @Test
    void senzaGiocatoreOSulClientNessunPadrone() {
        BlockPos dove = new BlockPos(2, 70, 0);
        BlockState stato = BuiltInRegistries.BLOCK.get(ResourceLocation.parse("opus:bombarda")).defaultBlockState();
        mondo.setBlock(dove, stato, 3);
        // A null placer must leave no owner, and the call on the client level must not record capo
        // either, so the owner stays null.
        stato.getBlock().setPlacedBy(mondo, dove, stato, null, oggetto("opus:bombarda"));
        // Sul client il blocco si piazza anche, ma il padrone lo segna solo il server.
        stato.getBlock().setPlacedBy(Minecraft.getInstance().level, dove, stato, capo, oggetto("opus:bombarda"));
        assertNull(((BombardaBlockEntity) mondo.getBlockEntity(dove)).padrone());
    }

    @Test
    void apertaMandaTabellaERiepilogoSoloAChiGuarda() throws Exception {
        BombardaBlockEntity b = piazza(3);
        // Un progetto di un blocco di pietra, riposto nel magazzino del server.
        var s = new ScrittoreProgetto(10, 64, 0, 2, 1, 1, List.of("minecraft:air", "minecraft:stone"));
        s.posa(0, 0, 0, 1);
        var fuori = new ByteArrayOutputStream();
        s.scrivi(fuori);
        String impronta = Impronte.di(fuori.toByteArray());
        Path t = Opus.magazzino(server).nuovoTemporaneo();
        Files.write(t, fuori.toByteArray());
        Opus.magazzino(server).riponi(impronta, t);
        b.prendiProgetto(impronta, capo);

        // Clearing first means the list holds only what opening the block sends.
        capo.received.clear();
        capo.useBlock(b.getBlockPos(), Direction.NORTH);
        BombardaMenu suo = (BombardaMenu) capo.containerMenu;
        assertSame(b, suo.bombarda());
        // One clipboard slot plus capo's 36 inventory slots (27 main and 9 hotbar).
        assertEquals(37, suo.slots.size());
        // Il client ha il suo menu, fatto dalla posizione arrivata coi dati d'apertura.
        SchermataBombarda schermata = (SchermataBombarda) Minecraft.getInstance().screen;
        assertNotSame(suo, schermata.getMenu());
        assertEquals(b.getBlockPos(), schermata.getMenu().dove());
        assertSame(b, schermata.getMenu().bombarda());
        // The table lists materials without air, their totals and one layer with the entry
        // (material 0, count 1). Comparing the whole list shows the table is the only message sent
        // on opening.
        assertEquals(List.of(new Messaggi.Tabella(b.getBlockPos(), List.of("minecraft:stone"), List.of(1),
                List.of(new Messaggi.Strato(0, List.of(new Messaggi.VoceStrato(0, 1)))))), capo.received);

        ospite.received.clear();
        // The summary comes from ticking, so after 20 ticks it is at index 1, behind the table.
        // ospite, who has no menu open, gets nothing.
        server.tick(20);
        Messaggi.Riepilogo r = (Messaggi.Riepilogo) capo.received.get(1);
        assertEquals(List.of(new Messaggi.RigaLavoratore("Capo", 0)), r.squadra());
        assertEquals(1, r.strati());
        assertTrue(ospite.received.isEmpty());
        // Il riepilogo passato dal codice arriva sulla schermata.
        assertTrue(Minecraft.getInstance().renderScreen(0, 0).texts.stream()
                .anyMatch(x -> x.text().equals("Fatti 0 di 1 (0%)")));
        // Closing keeps capo's menu from carrying over into later tests.
        capo.closeContainer();
    }

    @Test
    void chiNonPuoHaIlMessaggioEBasta() {
        BombardaBlockEntity b = piazza(4);
        ospite.useBlock(b.getBlockPos(), Direction.NORTH);
        assertEquals("Non hai il permesso di usare le bombarde", ospite.messages.get(ospite.messages.size() - 1));
        assertNull(ospite.containerMenu);
        // Nei concessi (senza badare alle maiuscole) o con "tutti" acceso, si apre.
        Impostazioni.concedi("ospite");
        ospite.useBlock(b.getBlockPos(), Direction.NORTH);
        assertTrue(ospite.containerMenu instanceof BombardaMenu);
        ospite.closeContainer();
        // Each setting is undone before the next check and at the end, because Impostazioni is
        // shared by every test.
        Impostazioni.revoca("ospite");
        Impostazioni.tutti(true);
        ospite.useBlock(b.getBlockPos(), Direction.NORTH);
        assertTrue(ospite.containerMenu instanceof BombardaMenu);
        ospite.closeContainer();
        Impostazioni.tutti(false);
    }

    @Test
    void laCasellaPrendeUnSoloAppuntoEDaUnOperaio() {
        BombardaBlockEntity b = piazza(5);
        // The menu is built directly, without useBlock, to test the slot rules on their own.
        BombardaMenu menu = new BombardaMenu(1, ospite.getInventory(), b);
        assertFalse(menu.getSlot(0).mayPlace(oggetto("create:clipboard")), "un estraneo no");
        b.squadra().aggiungi(ospite.getUUID(), "Ospite");
        assertTrue(menu.getSlot(0).mayPlace(oggetto("create:clipboard")));
        assertFalse(menu.getSlot(0).mayPlace(oggetto("minecraft:stone")));

        // Shift-clic dallo zaino (casella 9, la prima del menu dopo gli appunti) alla casella.
        ospite.getInventory().setItem(9, oggetto("create:clipboard"));
        ospite.getInventory().setItem(10, oggetto("create:clipboard"));
        assertFalse(menu.quickMoveStack(ospite, 1).isEmpty());
        assertTrue(Appunti.sonoAppunti(b.appunti().getStackInSlot(0)));
        assertTrue(ospite.getInventory().getItem(9).isEmpty());
        assertTrue(menu.quickMoveStack(ospite, 2).isEmpty(), "ce n'e' gia' uno");
        assertFalse(ospite.getInventory().getItem(10).isEmpty());
        // E indietro: prima la barra veloce, dalla fine.
        assertFalse(menu.quickMoveStack(ospite, 0).isEmpty());
        assertTrue(b.appunti().getStackInSlot(0).isEmpty());
        assertTrue(Appunti.sonoAppunti(ospite.getInventory().getItem(8)));
    }

    @Test
    void piuDiDodiciBlocchiLontanoSiChiude() {
        BombardaBlockEntity b = piazza(6);
        capo.useBlock(b.getBlockPos(), Direction.NORTH);
        Vec3 centro = Vec3.atCenterOf(b.getBlockPos());
        // Exactly 12 blocks from the block centre keeps the screen open, while 12.1 closes both
        // the server menu and the client screen. Capo is sent back near the origin afterwards.
        capo.teleportTo(centro.x, centro.y, centro.z + 12);
        server.tick(1);
        assertTrue(Minecraft.getInstance().screen instanceof SchermataBombarda);
        capo.teleportTo(centro.x, centro.y, centro.z + 12.1);
        server.tick(1);
        assertNull(capo.containerMenu);
        assertNull(Minecraft.getInstance().screen);
        capo.teleportTo(0.5, 64, 0.5);
    }

    @Test
    void laChiaveButtaFuoriGliAppuntiPrimaDiPrendersiIlBlocco() {
        BombardaBlockEntity b = piazza(7);
        BlockPos dove = b.getBlockPos();
        // The clipboard is placed straight into the handler, with no menu involved.
        b.appunti().setStackInSlot(0, oggetto("create:clipboard"));
        BlockState stato = mondo.getBlockState(dove);
        // Come fa la chiave inglese di Create usata accovacciati.
        ((BombardaBlock) stato.getBlock()).onSneakWrenched(stato, new UseOnContext(mondo, capo, ItemStack.EMPTY,
                new BlockHitResult(Vec3.atCenterOf(dove), Direction.UP, dove, false)));
        assertTrue(mondo.getBlockState(dove).isAir());
        assertEquals(1, mondo.dropped.size());
        assertEquals(dove, mondo.dropped.get(0).pos());
        assertTrue(Appunti.sonoAppunti(mondo.dropped.get(0).stack()));
    }
}
