package it.sydetro.opus.bombarda;

import static it.sydetro.opus.bombarda.CostruzioneTest.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.sydetro.opus.Impostazioni;
import it.sydetro.opus.Opus;
import it.sydetro.opus.bombarda.BombardaBlockEntity.Stato;
import it.sydetro.opus.bombarda.Nota.Genere;
import it.sydetro.opus.client.Impronte;
import it.sydetro.opus.progetto.ScrittoreProgetto;
import it.sydetro.opus.rete.Messaggi;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Le regole della bombarda nel mondo, giocate con la bombarda che ticchetta. */
class RegoleTest {
    /**
     * Static so one server and world serve every test in the class.
     */
    @TempDir
    static Path cartella;
    /** Dove un altro ascoltatore vieta di rompere. */
    static BlockPos vietato;

    @BeforeAll
    static void prepara() {
        // Set before avvia() so the shared setup runs in this class's own temporary folder.
        gioco = cartella;
        avvia();
        // Registered once for the whole class. Other tests are untouched while vietato is null.
        NeoForge.EVENT_BUS.addListener(RegoleTest::vieta);
    }

    /**
     * Cancels only breaks at vietato. A null vietato never equals a position, so nothing is
     * cancelled.
     */
    static void vieta(BlockEvent.BreakEvent e) {
        if (e.getPos().equals(vietato)) e.setCanceled(true);
    }

    /** Un progetto di una riga lungo x: la voce i-esima della riga in x+i (0 = aria). */
    static ScrittoreProgetto riga(int x, int y, int z, List<String> voci, int... riga) {
        // A riga.length x 1 x 1 project with its corner at (x, y, z). Each entry indexes voci, so
        // riga(4, 64, 256, PIETRA, 1, 1) puts stone at x=4 and x=5.
        var s = new ScrittoreProgetto(x, y, z, riga.length, 1, 1, voci);
        for (int i = 0; i < riga.length; i++) s.posa(i, 0, 0, riga[i]);
        return s;
    }

    /** Ripone il progetto nel magazzino e ne da' l'impronta. */
    static String riponi(ScrittoreProgetto s) throws Exception {
        // The same bytes give both the impronta and the stored file, so the returned impronta
        // always names this content.
        var fuori = new ByteArrayOutputStream();
        s.scrivi(fuori);
        String impronta = Impronte.di(fuori.toByteArray());
        Opus.magazzino(server).riponi(impronta, Files.write(Opus.magazzino(server).nuovoTemporaneo(), fuori.toByteArray()));
        return impronta;
    }

    /**
     * Index 0 is air and index 1 is stone; the numbers passed to riga refer to this list.
     */
    static final List<String> PIETRA = List.of("minecraft:air", "minecraft:stone");

    /**
     * Only a note of this exact kind at this exact position counts.
     */
    static boolean annotata(BombardaBlockEntity b, Genere genere, BlockPos dove) {
        return b.note().stream().anyMatch(n -> n.genere() == genere && n.dove().equals(dove));
    }

    @Test
    void primaDiLavorareGuardaForzaDistanzaEPadrone() throws Exception {
        // The bombarda is at x=2 and the project starts at x=4.
        BlockPos b = new BlockPos(2, 64, 256);
        // A distanzaMinima giusta giusta si lavora.
        var bombarda = piazza(b, riga(4, 64, 256, PIETRA, 1, 1), new ItemStack(Items.STONE, 2));
        // Kept so the original project can be given back after the distance cases replace it.
        String suo = bombarda.impronta();
        // Sotto gli 8 giri, anche all'indietro: senza forza.
        bombarda.setSpeed(-7.9f);
        bombarda.accendi(capo);
        server.tick();
        assertEquals(Stato.SENZA_FORZA, bombarda.stato());
        // La forza da un altro chunk: una nota e una riga in chat al padrone.
        bombarda.setSource(new BlockPos(-1, 64, 256));
        bombarda.setSpeed(-64);
        // Magnitude 64 is enough power, so it runs even though the source is in another chunk; the
        // note does not stop it.
        finoA(bombarda, Stato.IN_MARCIA, 5);
        assertTrue(annotata(bombarda, Genere.IMPIANTO_FUORI_CHUNK, new BlockPos(-1, 64, 256)));
        // The chat line carries the bombarda's coordinates, not the source's.
        assertTrue(capo.messages.contains(Component.translatable("opus.messaggio.impianto_fuori_chunk", 2, 64, 256).getString()));

        // Oltre distanzaMassima troppo lontana; sotto distanzaMinima, o dentro il riquadro, troppo vicina.
        Object[][] casi = {{riga(259, 64, 256, PIETRA, 1), Stato.TROPPO_LONTANA},
                {riga(2, 65, 256, PIETRA, 1), Stato.TROPPO_VICINA}, {riga(1, 64, 256, PIETRA, 1, 0, 0), Stato.TROPPO_VICINA}};
        // x=259 is 257 blocks past x=2. (2, 65, 256) sits right on top of the bombarda. The third
        // row spans x=1..3, so the bombarda at x=2 falls inside its box.
        for (Object[] c : casi) {
            bombarda.prendiProgetto(riponi((ScrittoreProgetto) c[0]), capo);
            bombarda.accendi(capo);
            server.tick();
            assertEquals(c[1], bombarda.stato());
        }

        // Accesa senza padrone (un salvataggio che non ce l'ha): si spegne da sola.
        bombarda.prendiProgetto(suo, capo);
        bombarda.accendi(capo);
        // The owner is blanked in saved data and reloaded, so the running bombarda loses it.
        var dati = bombarda.saveWithoutMetadata(mondo.registryAccess());
        dati.putString("Padrone", "");
        bombarda.loadWithComponents(dati, mondo.registryAccess());
        server.tick();
        assertEquals(List.of(false, Stato.SPENTA), List.of(bombarda.accesa(), bombarda.stato()));
    }

    @Test
    void unProgettoAllaVoltaEICantieriContati() throws Exception {
        // Quattro pietre e nessuna in cassa: la prima aspetta, ma lavora sul progetto.
        var prima = piazza(new BlockPos(2, 64, 320), riga(8, 64, 320, PIETRA, 1, 1, 1, 1));
        prima.accendi(capo);
        server.tick();
        var seconda = piazza(new BlockPos(2, 64, 330), riga(8, 64, 330, PIETRA, 1), new ItemStack(Items.STONE));
        String suo = seconda.impronta();
        // This impronta is held by the bombarda at (2, 64, 320), so the second one reports that
        // position.
        seconda.prendiProgetto(prima.impronta(), capo);
        seconda.accendi(capo);
        server.tick();
        assertEquals(Stato.PROGETTO_OCCUPATO, seconda.stato());
        assertEquals(new BlockPos(2, 64, 320), seconda.occupataDa());

        // Con una sola al lavoro la seconda aspetta in coda, finche' la prima non libera il posto.
        Impostazioni.dati().bombardeInsieme = 1;
        seconda.prendiProgetto(suo, capo);
        seconda.accendi(capo);
        server.tick(5);
        assertEquals(Stato.IN_CODA, seconda.stato());
        // Stopping the first frees the only slot, and the queued one starts.
        prima.fermati();
        finoA(seconda, Stato.IN_MARCIA, 5);
        Impostazioni.dati().bombardeInsieme = 4;
        finoA(seconda, Stato.FINITA, 100);
    }

    @Test
    void foglieFuocoSabbiaContenitoriEDivieti() throws Exception {
        // Foglie, foglie, fuoco, fuoco, fuoco, aria, pietra, aria; sopra l'ultima la sabbia.
        var s = new ScrittoreProgetto(8, 65, 384, 8, 2, 1, List.of("minecraft:air",
                "minecraft:oak_leaves[distance=7,persistent=true]", "minecraft:fire", "minecraft:stone", "minecraft:sand"));
        int[] voci = {1, 1, 2, 2, 2, 0, 3};
        for (int x = 0; x < voci.length; x++) s.posa(x, 0, 0, voci[x]);
        s.posa(7, 1, 0, 4);
        // The project asks for distance 7, yet the expected block keeps distance 3 and only
        // becomes persistent.
        BlockState foglia = Blocks.OAK_LEAVES.defaultBlockState().setValue(LeavesBlock.DISTANCE, 3);
        // Already persistent at distance 1; the expected result leaves it exactly as is.
        BlockState fermaVicina = foglia.setValue(LeavesBlock.DISTANCE, 1).setValue(LeavesBlock.PERSISTENT, true);
        mondo.setBlock(new BlockPos(8, 65, 384), foglia, 3);
        mondo.setBlock(new BlockPos(9, 65, 384), fermaVicina, 3);
        // Ground under the fire at x=10 and x=12. x=11 has none, so that fire is refused with
        // NON_REGGE and stays air.
        mondo.setBlock(new BlockPos(10, 64, 384), Blocks.STONE.defaultBlockState(), 3);
        mondo.setBlock(new BlockPos(12, 64, 384), Blocks.STONE.defaultBlockState(), 3);
        // The project wants air at x=13. The chest holding dirt is not removed and keeps its one
        // item.
        cassa(new BlockPos(13, 65, 384)).insertItem(0, new ItemStack(Items.DIRT), false);
        // The project wants stone at x=14. The listener cancels the break, so the dirt stays and
        // the stone stays in the chest.
        vietato = new BlockPos(14, 65, 384);
        mondo.setBlock(vietato, Blocks.DIRT.defaultBlockState(), 3);
        var acciarino = new ItemStack(Items.FLINT_AND_STEEL);
        // Flint and steel lasts 64 points. At 62 the first fire takes it to 63 and it goes back to
        // the chest; the second takes it to 64 and it breaks.
        acciarino.setDamageValue(62);
        var bombarda = piazza(new BlockPos(2, 64, 384), s, acciarino, new ItemStack(Items.SAND), new ItemStack(Items.STONE));
        bombarda.accendi(capo);
        // Le foglie valgono giuste e l'acciarino torna in cassa dopo il primo fuoco: finisce.
        finoA(bombarda, Stato.FINITA, 400);
        // Extra ticks let block updates settle before the world is read.
        server.tick(20);
        List<BlockState> fatti = new ArrayList<>();
        for (int x = 8; x < 16; x++) fatti.add(mondo.getBlockState(new BlockPos(x, 65, 384)));
        fatti.add(mondo.getBlockState(new BlockPos(15, 66, 384)));
        BlockState fuoco = Blocks.FIRE.defaultBlockState(), aria = Blocks.AIR.defaultBlockState();
        assertEquals(List.of(foglia.setValue(LeavesBlock.PERSISTENT, true), fermaVicina, fuoco, aria, fuoco,
                Blocks.CHEST.defaultBlockState(), Blocks.DIRT.defaultBlockState(), aria, Blocks.SAND.defaultBlockState()), fatti);
        assertTrue(annotata(bombarda, Genere.NON_REGGE, new BlockPos(11, 65, 384)));
        assertTrue(annotata(bombarda, Genere.CONTENITORE_PIENO, new BlockPos(13, 65, 384)));
        assertTrue(annotata(bombarda, Genere.VIETATO, vietato));
        // L'acciarino si e' rotto al 64esimo punto; resta la pietra che non si e' potuta posare.
        var cassa = cassa(new BlockPos(3, 64, 384));
        // Only the stone is left, in slot 2: the lighter broke and the sand was placed.
        assertEquals(List.of(1, Items.STONE), List.of(quanti(cassa), cassa.getStackInSlot(2).getItem()));
        assertEquals(1, quanti(cassa(new BlockPos(13, 65, 384))));
    }

    @Test
    void lAcquaCheRientraEIliquidiPosati() throws Exception {
        // Aria dove c'e' acqua, e una pietra che manca: lo strato si ripassa.
        BlockPos acqua = new BlockPos(8, 64, 448);
        BlockState sorgente = Blocks.WATER.defaultBlockState();
        mondo.setBlock(acqua, sorgente, 3);
        // No items are given: the stone at x=9 can never be placed, so the layer keeps being gone
        // over.
        var bombarda = piazza(new BlockPos(2, 64, 448), riga(8, 64, 448, PIETRA, 0, 1));
        bombarda.accendi(capo);
        int tolta = 0;
        // Ends as soon as the ACQUA_RIENTRA note appears, after at most 400 ticks.
        for (int i = 0; i < 400 && !annotata(bombarda, Genere.ACQUA_RIENTRA, acqua); i++) {
            server.tick();
            // L'acqua torna appena tolta.
            if (mondo.getBlockState(acqua).isAir()) { tolta++; mondo.setBlock(acqua, sorgente, 3); }
        }
        // Tolta due giri di fila, poi si lascia.
        assertEquals(2, tolta);
        // The test no longer refills. The source still being there proves the bombarda stopped
        // clearing it.
        server.tick(60);
        assertEquals(sorgente, mondo.getBlockState(acqua));

        // Due sorgenti una sull'altra: il tick a ciascuna, al cambio di strato e alla fine.
        var s = new ScrittoreProgetto(5, 64, 448, 2, 2, 1, List.of("minecraft:air", "minecraft:water", "minecraft:stone"));
        s.posa(0, 0, 0, 1);
        s.posa(1, 0, 0, 2);
        s.posa(0, 1, 0, 1);
        bombarda.prendiProgetto(riponi(s), capo);
        // Nella tabella l'acqua si conta in secchi.
        capo.received.clear();
        Opus.mandaTabella(capo, bombarda);
        assertEquals(List.of("minecraft:water_bucket", "minecraft:stone"), arrivati(Messaggi.Tabella.class).get(0).oggetti());
        var cassa = cassa(new BlockPos(3, 64, 448));
        // One bucket for each of the two sources, plus the stone.
        cassa.insertItem(0, new ItemStack(Items.WATER_BUCKET), false);
        cassa.insertItem(1, new ItemStack(Items.WATER_BUCKET), false);
        cassa.insertItem(2, new ItemStack(Items.STONE), false);
        bombarda.accendi(capo);
        BlockPos sotto = new BlockPos(5, 64, 448), sopra = new BlockPos(5, 65, 448);
        Stato quandoSotto = null, quandoSopra = null;
        for (int i = 0; i < 200 && quandoSopra == null; i++) {
            server.tick();
            // Only the first sighting at the lower source counts. It should fall while still
            // running, at the layer change. The upper one is ticked only at the end.
            if (quandoSotto == null && mondo.getFluidTicks().hasScheduledTick(sotto, Fluids.WATER)) quandoSotto = bombarda.stato();
            if (mondo.getFluidTicks().hasScheduledTick(sopra, Fluids.WATER)) quandoSopra = bombarda.stato();
        }
        assertEquals(List.of(Stato.IN_MARCIA, Stato.FINITA), java.util.Arrays.asList(quandoSotto, quandoSopra));
        assertEquals(List.of(sorgente, sorgente), List.of(mondo.getBlockState(sotto), mondo.getBlockState(sopra)));
    }

    @Test
    void iChunkNonCaricatiEIlTetto() throws Exception {
        // Un progetto sei chunk piu' in la' del giocatore: il primo giro trova i chunk non ancora su.
        var s = new ScrittoreProgetto(96, 64, 512, 16, 1, 4, PIETRA);
        for (int z = 0; z < 4; z++) for (int x = 0; x < 16; x++) s.posa(x, 0, z, 1);
        var bombarda = piazza(new BlockPos(2, 64, 512), s, new ItemStack(Items.STONE, 64));
        // A 256 giri il primo colpo parte al primo tick.
        bombarda.setSpeed(256);
        bombarda.accendi(capo);
        server.tick();
        // Le note tengono le ultime 50.
        assertEquals(50, bombarda.note().size());
        assertTrue(bombarda.note().stream().allMatch(n -> n.genere() == Genere.CHUNK_NON_CARICATO));
        // Lo strato si ripassa e si finisce.
        finoA(bombarda, Stato.FINITA, 400);
        costruito(bombarda);

        // Con un chunk solo si lascia andare il piu' vecchio.
        Impostazioni.dati().chunkMassimi = 1;
        // 32 entries span x=96..127, which is chunks 6 and 7. With chunkMassimi at 1, only one can
        // be held.
        bombarda.prendiProgetto(riponi(riga(96, 65, 512, PIETRA, new int[32])), capo);
        bombarda.accendi(capo);
        server.tick();
        var tenuti = mondo.getForcedChunks();
        assertEquals(1, bombarda.cantiere().quantiChunk());
        // Exactly one of the two chunks is forced, whichever was not let go.
        assertNotEquals(tenuti.contains(ChunkPos.asLong(6, 32)), tenuti.contains(ChunkPos.asLong(7, 32)));
        // Restored so later work is not held to one chunk.
        Impostazioni.dati().chunkMassimi = 1024;
        bombarda.fermati();
    }

    @Test
    void ilProgettoFermoSiChiudeEQuelloPersoNonSiRiprova() throws Exception {
        var bombarda = piazza(new BlockPos(2, 64, 576), riga(8, 64, 576, PIETRA, 1));
        // From here no one has the screen open.
        capo.closeContainer();
        // 550 ticks is still under the 600 needed, so the project is open.
        server.tick(550);
        assertNotNull(bombarda.progetto());
        // Spenta, nessuno alla schermata per 600 tick: il progetto si chiude, e resta chiuso.
        server.tick(50);
        // Checked over ten more ticks: once closed, it is not reopened.
        for (int i = 0; i < 10; i++, server.tick()) assertNull(bombarda.progetto());
        // Chiuso, non si riprova ad aprirlo: senza il suo file resta spenta. La schermata lo riapre.
        Path file = server.getWorldPath(LevelResource.ROOT).resolve("opus/progetti/" + bombarda.impronta() + ".opus");
        // Moved back before apriSchermata, which does reopen it.
        Path via = Files.move(file, cartella.resolve("via.opus"));
        server.tick();
        assertEquals(Stato.SPENTA, bombarda.stato());
        Files.move(via, file);
        bombarda.apriSchermata(capo);
        assertNotNull(bombarda.progetto());

        // Un progetto che non e' nel magazzino: perso, e spenta.
        var s = riga(8, 64, 576, PIETRA, 1, 1);
        // Written but never stored, so the store has no file for this impronta.
        var fuori = new ByteArrayOutputStream();
        s.scrivi(fuori);
        String perso = Impronte.di(fuori.toByteArray());
        bombarda.prendiProgetto(perso, capo);
        bombarda.accendi(capo);
        server.tick();
        assertEquals(List.of(Stato.PROGETTO_PERSO, false), List.of(bombarda.stato(), bombarda.accesa()));
        // Non si riprova nemmeno quando il file arriva: solo un progetto dato di nuovo.
        assertEquals(perso, riponi(s));
        bombarda.accendi(capo);
        server.tick(5);
        assertEquals(List.of(Stato.PROGETTO_PERSO, false), List.of(bombarda.stato(), bombarda.progetto() != null));
        bombarda.prendiProgetto(perso, capo);
        bombarda.accendi(capo);
        server.tick();
        assertNotNull(bombarda.progetto());
        bombarda.fermati();
    }
}
