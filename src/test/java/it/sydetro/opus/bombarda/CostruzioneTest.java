package it.sydetro.opus.bombarda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.sydetro.opus.Impostazioni;
import it.sydetro.opus.Opus;
import it.sydetro.opus.bombarda.BombardaBlockEntity.Stato;
import it.sydetro.opus.client.Impronte;
import it.sydetro.opus.progetto.ScrittoreProgetto;
import it.sydetro.opus.registro.Registro;
import it.sydetro.opus.rete.Messaggi;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** La bombarda costruisce il suo progetto, comandata dai bottoni della schermata. */
class CostruzioneTest {
    @TempDir
    static Path gioco;
    static MinecraftServer server;
    static ServerLevel mondo;
    static ServerPlayer capo;

    @BeforeAll
    static void avvia() {
        ModLoader.load(gioco, Dist.CLIENT);
        // Capo joins at level 0, so the grant alone lets him use bombarde. Altro is granted too,
        // so its later refusal comes from ownership only.
        Impostazioni.concedi("Capo");
        Impostazioni.concedi("Altro");
        server = new MinecraftServer(gioco.resolve("world"));
        server.start();
        mondo = server.overworld();
        capo = server.connect("Capo", 0);
        // Una finestra grande: la schermata non si rimpicciolisce.
        Minecraft.getInstance().guiWidth = 1000;
        Minecraft.getInstance().guiHeight = 1000;
        Minecraft.getInstance().connect(capo);
    }

    static ItemStackHandler cassa(BlockPos dove) {
        // An existing chest is kept, so repeated calls return the same handler and its contents.
        if (!(mondo.getBlockEntity(dove) instanceof ChestBlockEntity)) mondo.setBlock(dove, Blocks.CHEST.defaultBlockState(), 3);
        return ((ChestBlockEntity) mondo.getBlockEntity(dove)).getItems();
    }

    /** Quanti oggetti ha la cassa. */
    static int quanti(ItemStackHandler cassa) {
        int n = 0;
        for (int i = 0; i < cassa.getSlots(); i++) n += cassa.getStackInSlot(i).getCount();
        return n;
    }

    /** Il Capo piazza in b la bombarda (cassa a est, albero a 64 giri), le da' il progetto e la apre. */
    static BombardaBlockEntity piazza(BlockPos b, ScrittoreProgetto progetto, ItemStack... roba) throws Exception {
        // Stands the player just west of the bombarda, within reach and within the screen's
        // distance limit.
        capo.teleportTo(b.getX() - 1.5, b.getY(), b.getZ() + 0.5);
        capo.received.clear();
        capo.getInventory().setItem(capo.getInventory().selected, new ItemStack(Registro.BOMBARDA_OGGETTO.get()));
        assertTrue(capo.placeBlock(b, Direction.UP));
        // The i-th item goes in chest slot i of the block east of the bombarda.
        for (int i = 0; i < roba.length; i++) cassa(b.offset(1, 0, 0)).insertItem(i, roba[i], false);
        var bombarda = (BombardaBlockEntity) mondo.getBlockEntity(b);
        bombarda.setSource(b.below());
        bombarda.setSpeed(64);
        var fuori = new ByteArrayOutputStream();
        progetto.scrivi(fuori);
        String impronta = Impronte.di(fuori.toByteArray());
        // Files.write returns the temporary path, which is stored under the hash of the same
        // bytes.
        Opus.magazzino(server).riponi(impronta, Files.write(Opus.magazzino(server).nuovoTemporaneo(), fuori.toByteArray()));
        bombarda.prendiProgetto(impronta, capo);
        // The screen must be open for premi and testi to work.
        bombarda.apriSchermata(capo);
        return bombarda;
    }

    /** Clicca il bottone della schermata con quel testo. */
    static void premi(String chiave) {
        String testo = Component.translatable(chiave).getString();
        var schermata = Minecraft.getInstance().screen;
        var w = schermata.children().stream().filter(x -> x.getMessage().getString().equals(testo)).findFirst().get();
        // Left click at the widget's centre.
        schermata.mouseClicked(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0, 0);
    }

    static void ordina(BombardaBlockEntity b, Messaggi.Comando comando, float valore) {
        // Null becomes 99, a command number with no Comando, to check that unknown commands are
        // ignored.
        PacketDistributor.sendToServer(new Messaggi.Ordino(b.getBlockPos(), comando == null ? 99 : comando.ordinal(), valore));
    }

    static <T> List<T> arrivati(Class<T> tipo) {
        return capo.received.stream().filter(tipo::isInstance).map(tipo::cast).toList();
    }

    static int voli() {
        return arrivati(Messaggi.Colpi.class).stream().mapToInt(c -> c.voli().size()).sum();
    }

    static List<String> testi() {
        return Minecraft.getInstance().renderScreen(0, 0).texts.stream().map(t -> t.text()).toList();
    }

    /** Ogni blocco del riquadro e' quello del progetto. */
    static void costruito(BombardaBlockEntity b) throws Exception {
        var p = Opus.magazzino(server).apri(b.impronta());
        var a = p.angolo();
        for (int y = 0; y < p.testa().altezza(); y++) for (int z = 0; z < p.testa().profondita(); z++)
            for (int x = 0; x < p.testa().larghezza(); x++)
                assertEquals(p.statoVoluto(a.getX() + x, a.getY() + y, a.getZ() + z), mondo.getBlockState(a.offset(x, y, z)));
    }

    static void finoA(BombardaBlockEntity b, Stato stato, int massimo) {
        // Gives up after massimo ticks, and the assertion then reports the state reached.
        for (int i = 0; i < massimo && b.stato() != stato; i++) server.tick();
        assertEquals(stato, b.stato());
    }

    @Test
    void costruisceIlProgettoFinoInFondo() throws Exception {
        // 18x3x2: in basso vuoto, nel mezzo pietra su due sezioni, in alto foglie di due voci.
        var s = new ScrittoreProgetto(16, 64, 0, 18, 3, 2, List.of("minecraft:air", "minecraft:stone",
                "minecraft:oak_leaves[distance=7,persistent=true]", "minecraft:oak_leaves[distance=1,persistent=true]"));
        for (int x = 0; x < 18; x++) s.posa(x, 1, 0, 1);
        // Palette entries 2 and 3 are both oak leaves, so the table merges them into one material
        // of 5.
        for (int x = 0; x < 5; x++) s.posa(x, 2, 0, x < 3 ? 2 : 3);
        // Una pietra gia' a posto, quattro terre dove va aria.
        mondo.setBlock(new BlockPos(16, 65, 0), Blocks.STONE.defaultBlockState(), 3);
        // Stone already at x = 16 sends the first stone flight to x = 17. These dirt blocks sit at
        // z = 1 inside the box, where air is wanted.
        for (int x = 16; x < 20; x++) mondo.setBlock(new BlockPos(x, 65, 1), Blocks.DIRT.defaultBlockState(), 3);
        // Le foglie in una cassa sopra la bombarda.
        BlockPos b = new BlockPos(2, 64, 0);
        var foglie = cassa(b.offset(0, 1, 0));
        foglie.insertItem(0, new ItemStack(Items.OAK_LEAVES, 5), false);
        // 20 stone for 17 flights leaves 3 in the chest. The table counts project totals, 18 stone
        // including the one in place. The empty bottom row is not a layer, so layer 0 is y = 65.
        var bombarda = piazza(b, s, new ItemStack(Items.STONE, 20));

        // La tabella: materiali uniti per oggetto, strati contati dal primo con blocchi.
        assertEquals(new Messaggi.Tabella(b, List.of("minecraft:stone", "minecraft:oak_leaves"), List.of(18, 5),
                List.of(new Messaggi.Strato(0, List.of(new Messaggi.VoceStrato(0, 18))),
                        new Messaggi.Strato(1, List.of(new Messaggi.VoceStrato(1, 5))))), arrivati(Messaggi.Tabella.class).get(0));

        capo.received.clear();
        int particelle = mondo.particles.size(), suoni = mondo.sounds.size();
        long via = mondo.getGameTime();
        premi("opus.schermata.accendi");
        while (voli() == 0) server.tick();
        // Il primo colpo vola: arriva dopo i tick che dice il volo, non prima.
        var volo = arrivati(Messaggi.Colpi.class).get(0).voli().get(0);
        // The block is still air one tick before volo.tick() and is stone on that tick.
        server.tick(volo.tick() - 1);
        assertTrue(mondo.getBlockState(volo.verso()).isAir());
        server.tick();
        assertEquals(Blocks.STONE, mondo.getBlockState(volo.verso()).getBlock());
        // Advances to exactly 20 ticks after the start press, so voli counts one second: 8 per
        // second is 0.4 per tick. By then chunk 0 (bombarda at x = 2) and chunks 1 and 2 (project
        // x 16 to 33) are forced.
        server.tick((int) (via + 20 - mondo.getGameTime()));
        // 64 giri: 8 blocchi al secondo, la frazione portata da un tick all'altro.
        assertEquals(8, voli());
        // Tiene il suo chunk e quelli del progetto.
        assertTrue(mondo.getForcedChunks().containsAll(List.of(ChunkPos.asLong(0, 0), ChunkPos.asLong(1, 0), ChunkPos.asLong(2, 0))));
        // Il riepilogo del secondo: la pietra uscita dalla cassa e' fatta.
        var r = arrivati(Messaggi.Riepilogo.class).get(0);
        // Distance 14 is the x gap from 2 to 16. Stone done plus stock stays 21: the 20 in the
        // chest plus the one already in place. Layer 0 holds only stone, so fattiStrato equals
        // fatti(0).
        assertEquals(List.of(1, 0, 2, 18, 14, 32f, 64f, 8f, 21, r.fattiStrato(), 5, 0), List.of(r.stato(), r.strato(), r.strati(),
                r.daFareStrato(), r.distanza(), r.manopola(), r.giri(), r.blocchiAlSecondo(),
                r.fatti().get(0) + r.scorte().get(0), r.fatti().get(0), r.scorte().get(1), r.fatti().get(1)));

        finoA(bombarda, Stato.FINITA, 600);
        server.tick(20);
        assertTrue(testi().containsAll(List.of("Finita", "Strato 2 di 2 (100%)")));
        // I voli, strato per strato e sezione per sezione.
        List<BlockPos> mire = new ArrayList<>(), attese = new ArrayList<>();
        for (var c : arrivati(Messaggi.Colpi.class)) for (var v : c.voli()) mire.add(v.verso());
        for (int x = 17; x < 34; x++) attese.add(new BlockPos(x, 65, 0));
        for (int x = 16; x < 21; x++) attese.add(new BlockPos(x, 66, 0));
        assertEquals(attese, mire);
        // Il mondo e' il progetto, in cassa resta quel che non si e' usato, i chunk sono liberi.
        costruito(bombarda);
        assertEquals(List.of(3, 0), List.of(quanti(cassa(b.offset(1, 0, 0))), quanti(foglie)));
        assertEquals(List.of(), List.copyOf(mondo.getForcedChunks()));
        // La terra demolita: particelle a ogni blocco, il suono al piu' ogni 4 tick.
        assertEquals(4, mondo.particles.size() - particelle);
        var tonfi = mondo.sounds.subList(suoni, mondo.sounds.size());
        // With the four dirt removals this means between 1 and 3 sounds.
        assertTrue(tonfi.size() > 0 && tonfi.size() < 4);
        for (int i = 1; i < tonfi.size(); i++) assertTrue(tonfi.get(i).time() - tonfi.get(i - 1).time() >= 4);

        // Riaccesa da finita ripassa il progetto, e non tocca quel che gli sta sopra.
        mondo.setBlock(new BlockPos(16, 67, 0), Blocks.DIRT.defaultBlockState(), 3);
        // y = 67 is above the box (64 to 66), so the rerun must leave that dirt alone.
        premi("opus.schermata.accendi");
        finoA(bombarda, Stato.FINITA, 200);
        assertEquals(Blocks.DIRT, mondo.getBlockState(new BlockPos(16, 67, 0)).getBlock());
    }

    @Test
    void senzaMaterialeAspettaERiprende() throws Exception {
        // Sei pietre in basso, una terra sopra; in cassa quattro pietre.
        var s = new ScrittoreProgetto(8, 64, 64, 6, 2, 1, List.of("minecraft:air", "minecraft:stone", "minecraft:dirt"));
        for (int x = 0; x < 6; x++) s.posa(x, 0, 0, 1);
        // Palette 2 is dirt. Only 4 of 6 stones are available, so layer 0 stalls before the dirt
        // layer starts and the dirt stays in the chest.
        s.posa(0, 1, 0, 2);
        BlockPos b = new BlockPos(2, 64, 64);
        var bombarda = piazza(b, s, new ItemStack(Items.STONE, 4), new ItemStack(Items.DIRT, 1));
        var cassa = cassa(b.offset(1, 0, 0));
        premi("opus.schermata.accendi");
        finoA(bombarda, Stato.IN_ATTESA, 200);
        // Lo strato si ferma a meta': la terra di sopra non parte.
        assertEquals(List.of(0, 1), List.of(bombarda.scansione().strato(), quanti(cassa)));
        assertTrue(mondo.getBlockState(new BlockPos(8, 65, 64)).isAir());
        server.tick(20);
        assertTrue(testi().contains("In attesa di materiale"));
        // Riprova ogni 20 tick, al primo colpo che poi la velocita' concede.
        List<Long> quando = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            int prima = bombarda.note().size();
            server.tick();
            if (bombarda.note().size() > prima) quando.add(mondo.getGameTime());
        }
        assertEquals(Nota.Genere.MANCA_MATERIALE, bombarda.note().peekLast().genere());
        assertTrue(quando.size() >= 4);
        // Retries come every 20 ticks, then wait for the next shot slot. At 8 per second that is
        // one slot per 2.5 ticks, so the gaps average about 21.5.
        for (int i = 1; i < quando.size(); i++) assertTrue(Math.abs(quando.get(i) - quando.get(i - 1) - 21.5) < 2);

        cassa.insertItem(0, new ItemStack(Items.STONE, 2), false);
        finoA(bombarda, Stato.FINITA, 200);
        costruito(bombarda);
        // The chest ends empty, with 6 stone and 1 dirt used.
        assertEquals(0, quanti(cassa));
    }

    @Test
    void gliOrdiniDallaSchermataEIGradi() throws Exception {
        var s = new ScrittoreProgetto(8, 64, 128, 8, 2, 1, List.of("minecraft:air", "minecraft:stone"));
        for (int y = 0; y < 2; y++) for (int x = 0; x < 8; x++) s.posa(x, y, 0, 1);
        BlockPos b = new BlockPos(2, 64, 128);
        var bombarda = piazza(b, s, new ItemStack(Items.STONE, 16));
        var cassa = cassa(b.offset(1, 0, 0));
        premi("opus.schermata.accendi");
        // Waits until layer 0 is done so pause and restart are seen mid-build.
        for (int i = 0; i < 200 && bombarda.scansione().strato() == 0; i++) server.tick();

        // PAUSA: ferma col nome di chi l'ha messa, e non spara piu'.
        premi("opus.schermata.pausa");
        int inCassa = quanti(cassa);
        server.tick(40);
        assertEquals(List.of(Stato.IN_PAUSA, inCassa), List.of(bombarda.stato(), quanti(cassa)));
        assertTrue(testi().contains("In pausa (l'ha messa Capo)"));

        // FERMA: spenta e chunk liberi; ACCENDI riprende dallo stesso strato.
        premi("opus.schermata.ferma");
        // Chunk (0, 8) is the bombarda's own chunk, since z = 128 / 16.
        assertEquals(List.of(Stato.SPENTA, false), List.of(bombarda.stato(), mondo.getForcedChunks().contains(ChunkPos.asLong(0, 8))));
        premi("opus.schermata.accendi");
        server.tick();
        // One tick after restarting it is back on layer 1, not layer 0.
        assertEquals(List.of(Stato.IN_MARCIA, 1), List.of(bombarda.stato(), bombarda.scansione().strato()));

        // DA CAPO: spenta, di nuovo al primo strato.
        premi("opus.schermata.ripassa");
        assertEquals(List.of(Stato.SPENTA, 0), List.of(bombarda.stato(), bombarda.scansione().strato()));

        // Un numero di comando che non c'e' si ignora.
        int righe = capo.messages.size();
        ordina(bombarda, null, 1f);
        assertEquals(List.of(Stato.SPENTA, righe), List.of(bombarda.stato(), capo.messages.size()));

        // Chi non e' padrone ne' operatore si ferma a Ricevitore.comandabile.
        var altro = server.connect("Altro", 0);
        // Altro is granted but is neither owner nor operator, and stands within range on the north
        // side.
        altro.teleportTo(b.getX() + 0.5, b.getY(), b.getZ() - 1.5);
        // The client switches to Altro so the order goes out as Altro, then returns to Capo.
        Minecraft.getInstance().connect(altro);
        ordina(bombarda, Messaggi.Comando.ACCENDI, 0f);
        Minecraft.getInstance().connect(capo);
        assertEquals(Stato.SPENTA, bombarda.stato());
        assertEquals("Questa bombarda è di Capo", altro.messages.get(altro.messages.size() - 1));
        server.disconnect(altro);
    }

    @Test
    void laVelocitaSegueAlberoManopolaETetti() throws Exception {
        var s = new ScrittoreProgetto(8, 64, 192, 12, 1, 1, List.of("minecraft:air", "minecraft:stone"));
        for (int x = 0; x < 12; x++) s.posa(x, 0, 0, 1);
        var bombarda = piazza(new BlockPos(2, 64, 192), s, new ItemStack(Items.STONE, 12));
        // Sotto gli 8 giri non c'e' forza.
        bombarda.setSpeed(4);
        premi("opus.schermata.accendi");
        server.tick();
        // 4 rpm is under the 8 rpm minimum.
        assertEquals(Stato.SENZA_FORZA, bombarda.stato());
        // La manopola della schermata a 5: a 64 giri, 5 blocchi al secondo.
        var m = Minecraft.getInstance().screen.children().stream().filter(w -> w instanceof AbstractSliderButton).findFirst().get();
        // The slider spans 1 to 32 in 31 steps over its width minus 4 px on each side. Clicking at
        // step 4 sets 1 + 4 = 5.
        Minecraft.getInstance().screen.mouseClicked(m.getX() + 4 + 4 * (m.getWidth() - 8) / 31.0, m.getY() + 5, 0);
        bombarda.setSpeed(64);
        capo.received.clear();
        server.tick(20);
        assertEquals(5, voli());

        // Il minimo fra giri/8, 32, manopola (arrotondata, fra 1 e il tetto) e tetto delle impostazioni.
        float[][] casi = {{8, 32, 1}, {-64, 32, 8}, {512, 32, 32}, {512, 5.4f, 5}, {512, 0, 1}, {512, 40, 32}};
        // Each case is rpm, knob, expected: 8/8 = 1; -64 counts as 64, giving 8; 512/8 = 64 is
        // capped at 32; 5.4 rounds to 5; 0 is raised to 1; 40 is lowered to 32.
        for (float[] c : casi) {
            bombarda.setSpeed(c[0]);
            ordina(bombarda, Messaggi.Comando.MANOPOLA, c[1]);
            assertEquals(c[2], bombarda.blocchiAlSecondo());
        }
        Impostazioni.dati().tettoBlocchiAlSecondo = 10f;
        // The settings cap applies at once, without a new order.
        assertEquals(10f, bombarda.blocchiAlSecondo());
        ordina(bombarda, Messaggi.Comando.MANOPOLA, 40f);
        assertEquals(10f, bombarda.manopola());
        // Settings are shared, so the cap is restored.
        Impostazioni.dati().tettoBlocchiAlSecondo = 32f;
        // Stopping frees the forced chunks.
        premi("opus.schermata.ferma");
    }
}
