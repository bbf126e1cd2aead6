package it.sydetro.opus.bombarda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.content.equipment.clipboard.ClipboardEntry;

import it.sydetro.opus.Opus;
import it.sydetro.opus.bombarda.BombardaBlockEntity.Stato;
import it.sydetro.opus.client.Impronte;
import it.sydetro.opus.progetto.ScrittoreProgetto;
import it.sydetro.opus.registro.Registro;
import it.sydetro.opus.rete.Messaggi;
import it.sydetro.opus.rete.Messaggi.Comando;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Il rifornimento creativo delle casse e gli appunti di Create tenuti dalla bombarda. */
class AppuntiTest {
    @TempDir
    static Path gioco;
    static MinecraftServer server;
    static ServerLevel mondo;
    /** Il padrone dell'ultima bombarda, col client. */
    static ServerPlayer chi;

    @BeforeAll
    static void avvia() {
        ModLoader.load(gioco, Dist.CLIENT);
        server = new MinecraftServer(gioco.resolve("world"));
        server.start();
        mondo = server.overworld();
    }

    /** Mette la roba nella cassa a est della bombarda. */
    static void metti(BombardaBlockEntity b, ItemStack... roba) {
        var cassa = ((ChestBlockEntity) mondo.getBlockEntity(b.getBlockPos().offset(1, 0, 0))).getItems();
        for (ItemStack r : roba) ItemHandlerHelper.insertItemStacked(cassa, r, false);
    }

    /** Un progetto in (8, 64, z): pietre in fila, o in colonna sopra un'asse. */
    static ScrittoreProgetto pietre(int z, int quante, boolean colonna) {
        var s = new ScrittoreProgetto(8, 64, z, colonna ? 1 : quante, colonna ? quante + 1 : 1, 1,
                List.of("minecraft:air", "minecraft:stone", "minecraft:oak_planks"));
        if (colonna) s.posa(0, 0, 0, 2);
        for (int i = 0; i < quante; i++) s.posa(colonna ? 0 : i, colonna ? i + 1 : 0, 0, 1);
        return s;
    }

    /** Un operatore piazza in (2, 64, z) la bombarda, con cassa e albero, e la accende. */
    static BombardaBlockEntity piazza(String padrone, int z, ScrittoreProgetto s, ItemStack... roba) throws Exception {
        chi = server.connect(padrone, 2);
        Minecraft.getInstance().connect(chi);
        BlockPos b = new BlockPos(2, 64, z);
        chi.teleportTo(1.5, 64, z + 0.5);
        chi.getInventory().setItem(chi.getInventory().selected, new ItemStack(Registro.BOMBARDA_OGGETTO.get()));
        assertTrue(chi.placeBlock(b, Direction.UP));
        mondo.setBlock(b.offset(1, 0, 0), Blocks.CHEST.defaultBlockState(), 3);
        var fuori = new ByteArrayOutputStream();
        s.scrivi(fuori);
        String impronta = Impronte.di(fuori.toByteArray());
        Opus.magazzino(server).riponi(impronta, Files.write(Opus.magazzino(server).nuovoTemporaneo(), fuori.toByteArray()));
        var bombarda = (BombardaBlockEntity) mondo.getBlockEntity(b);
        metti(bombarda, roba);
        bombarda.setSource(b.below());
        bombarda.setSpeed(64);
        bombarda.prendiProgetto(impronta, chi);
        bombarda.apriSchermata(chi);
        ordina(bombarda, Comando.ACCENDI, 0);
        finoA(bombarda, Stato.IN_ATTESA);
        return bombarda;
    }

    static void ordina(BombardaBlockEntity b, Comando c, float valore) {
        PacketDistributor.sendToServer(new Messaggi.Ordino(b.getBlockPos(), c.ordinal(), valore));
    }

    static void finoA(BombardaBlockEntity b, Stato stato) {
        for (int i = 0; i < 1000 && b.stato() != stato; i++) server.tick();
        assertEquals(stato, b.stato());
    }

    static String testo(String chiave, Object... argomenti) {
        return Component.translatable(chiave, argomenti).getString();
    }

    static Stato mostrato() {
        var tutti = chi.received.stream().filter(m -> m instanceof Messaggi.Riepilogo).toList();
        return Stato.values()[((Messaggi.Riepilogo) tutti.get(tutti.size() - 1)).stato()];
    }

    @Test
    void ilCreativoMetteInCassaQuelCheManca() throws Exception {
        // Dieci pietre e tre in cassa: ne posa tre e aspetta.
        var b = piazza("Capo", 0, pietre(0, 10, false), new ItemStack(Items.STONE, 3));
        ordina(b, Comando.CREA, 1);
        assertEquals(testo("opus.cantiere.non_ti_spetta"), chi.messages.get(chi.messages.size() - 1));
        server.runCommand("/opus creativo concedi Capo");
        // Due a mano: ne mancano sette, il creativo ne mette solo cinque.
        metti(b, new ItemStack(Items.STONE, 2));
        ordina(b, Comando.CREA, 1);
        assertEquals(Stato.RIFORNIMENTO, mostrato());
        server.tick();
        assertEquals(7, b.cantiere().censimentoOggetti().get(Items.STONE));
        // Finita: tutte posate, e il creativo spento.
        finoA(b, Stato.FINITA);
        assertFalse(b.modoCreativo());
    }

    @Test
    void conLeCassePieneAvvisaUnaVoltaERevocandoSiSpegne() throws Exception {
        var terra = new ItemStack[27];
        Arrays.fill(terra, new ItemStack(Items.DIRT, 64));
        var b = piazza("Bis", 20, pietre(20, 5, false), terra);
        server.runCommand("/opus creativo concedi Bis");
        ordina(b, Comando.CREA, 1);
        server.tick(100);
        assertEquals(Stato.CASSE_PIENE, mostrato());
        assertEquals(1, chi.messages.stream().filter(testo("opus.messaggio.casse_piene")::equals).count());
        // Tolta la concessione si spegne, e ridarla non lo riaccende.
        server.runCommand("/opus creativo revoca Bis");
        server.tick(20);
        server.runCommand("/opus creativo concedi Bis");
        assertFalse(b.modoCreativo());
        ordina(b, Comando.CREA, 1);
        assertTrue(b.modoCreativo());
        ordina(b, Comando.FERMA, 0);
        assertFalse(b.modoCreativo());
    }

    /** Le righe di una pagina degli appunti nella casella. */
    static List<String> righe(BombardaBlockEntity b, int pagina) {
        return ClipboardEntry.readAll(b.appunti().getStackInSlot(0)).get(pagina).stream().map(e -> e.text.getString()).toList();
    }

    @Test
    void gliAppuntiSiRiscrivonoConLeTrePagine() throws Exception {
        // In basso un'asse che manca, sopra undici pietre: tre in cassa coprono gli strati 2-4.
        var b = piazza("Terzo", 40, pietre(40, 11, true), new ItemStack(Items.STONE, 3));
        server.tick(300);
        int note = b.note().size();
        assertTrue(note > 12);
        Item lista = BuiltInRegistries.ITEM.get(ResourceLocation.parse("create:clipboard"));
        chi.getInventory().setItem(9, new ItemStack(lista));
        chi.containerMenu.quickMoveStack(chi, 1);
        server.tick();
        String pietra = new ItemStack(Items.STONE).getHoverName().getString();
        assertEquals(List.of("0 / 1 " + new ItemStack(Items.OAK_PLANKS).getHoverName().getString(), "3 / 11 " + pietra),
                righe(b, 0));
        assertEquals(1 + 8 + 1, ClipboardEntry.readAll(b.appunti().getStackInSlot(0)).size());
        assertEquals(testo("opus.appunti.strato", 1), righe(b, 1).get(0));
        assertEquals(List.of(testo("opus.appunti.strato", 5), "1 " + pietra), righe(b, 2));
        assertEquals(List.of(testo("opus.appunti.strato", 11), "1 " + pietra, testo("opus.appunti.altri_strati", 1)),
                righe(b, 8));
        var problemi = righe(b, 9);
        assertEquals(1 + 12 + 1, problemi.size());
        assertEquals(testo("opus.appunti.problemi", note), problemi.get(0));
        assertEquals(testo("opus.appunti.altre_note", note - 12), problemi.get(13));

        // Ogni quaranta tick si riscrive.
        metti(b, new ItemStack(Items.STONE, 9));
        server.tick(39);
        assertEquals("3 / 11 " + pietra, righe(b, 0).get(1));
        server.tick();
        assertEquals("12 / 11 " + pietra, righe(b, 0).get(1));

        // Finito il progetto non resta niente da scrivere: la pila resta com'era.
        metti(b, new ItemStack(Items.OAK_PLANKS));
        finoA(b, Stato.FINITA);
        ItemStack scritta = b.appunti().getStackInSlot(0);
        server.tick(41);
        assertSame(scritta, b.appunti().getStackInSlot(0));
        // Senza progetto neppure; e una pila di piu' appunti resta di tanti.
        ItemStack due = new ItemStack(lista, 2);
        assertSame(due, Appunti.riscrivi(due, null, Map.of(), 0, 0, null, List.of()));
        assertEquals(2, Appunti.riscrivi(due, b.progetto(), Map.of(), 0, 0, null, List.of()).getCount());
    }
}
