/*
 * Tests the "Prendi progetto" flow from start to finish in one process. A Litematica placement on
 * the client is baked by PonteLitematica into .opus bytes. Caricatore sends those bytes to the
 * server in slices, and the server stores them under their SHA-256 impronta and assigns them to
 * the bombarda at DOVE. The server, the bombarda owned by Padrone and the operator capo are static
 * and shared by every test. Each test selects its own placement before clicking the button.
 * Results are read back from the messages each player received, from the bombarda, and from the
 * files in progetti, where a transfer still in progress ends in .arrivo.
 */
package it.sydetro.opus.rete;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacement;
import fi.dy.masa.litematica.selection.Box;

import it.sydetro.opus.Impostazioni;
import it.sydetro.opus.Opus;
import it.sydetro.opus.bombarda.BombardaBlockEntity;
import it.sydetro.opus.client.Caricatore;
import it.sydetro.opus.client.PonteLitematica;
import it.sydetro.opus.progetto.Progetto;
import it.sydetro.opus.registro.Registro;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Random;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Un progetto dal piazzamento di Litematica alla bombarda, col bottone "Prendi progetto". */
class CaricamentoProgettoTest {
    @TempDir
    static Path gioco;

    /**
     * The bombarda placed in avvia sits here, and every Chiedo, Rispondo and Tabella check below
     * refers to this position.
     */
    static final BlockPos DOVE = new BlockPos(2, 64, 0);
    static final Minecraft MC = Minecraft.getInstance();
    static MinecraftServer server;
    /**
     * Reused across tests; apri connects it again only after it has left the player list, as
     * happens after MC.disconnect at the end of gliErroriDelCaricamento.
     */
    static ServerPlayer capo;
    /**
     * The server's project store; tests list it for leftover .arrivo files and read finished .opus
     * files from it.
     */
    static Path progetti;

    /** Il mod, il server e la bombarda piazzata da Padrone, che non e' operatore. */
    @BeforeAll
    static void avvia() {
        ModLoader.load(gioco, Dist.CLIENT);
        // Una finestra dove la schermata sta intera, senza rimpicciolirsi.
        MC.guiWidth = 640;
        MC.guiHeight = 480;
        server = new MinecraftServer(gioco.resolve("world"));
        server.start();
        progetti = gioco.resolve("world/opus/progetti");
        // Padrone joins with permission level 0, so he gets the right to use bombarde through
        // concedi, like Estraneo later; he still owns the block, as
        // ilProgettoArrivaAFetteEVaAllaBombarda checks.
        Impostazioni.concedi("Padrone");
        ServerPlayer padrone = server.connect("Padrone", 0);
        padrone.getInventory().setItem(0, new ItemStack(Registro.BOMBARDA_OGGETTO.get()));
        // The bombarda item sits in slot 0, and placing it at DOVE must succeed or no later test
        // has a block entity to use.
        assertTrue(padrone.placeBlock(DOVE, Direction.UP));
    }

    /** L'operatore Sydetro col suo client, la schermata aperta e il primo riepilogo arrivato. */
    @BeforeEach
    void apri() {
        // capo is null on the first test; after a test disconnects the client he is no longer in
        // the list and is connected again.
        if (capo == null || !server.getPlayerList().getPlayers().contains(capo))
            capo = server.connect("Sydetro", 4);
        entra(capo);
    }

    /**
     * Also used to switch the single client MC to another player, which is why
     * gliErroriDelCaricamento calls it again for capo after Estraneo.
     */
    static void entra(ServerPlayer chi) {
        MC.connect(chi);
        bombarda().apriSchermata(chi);
        // Twenty ticks let the opening exchange finish; clearing both lists afterwards means each
        // test sees only the messages it causes.
        server.tick(20);
        chi.messages.clear();
        chi.received.clear();
    }

    static BombardaBlockEntity bombarda() {
        return (BombardaBlockEntity) server.overworld().getBlockEntity(DOVE);
    }

    /** Clicca "Prendi progetto" nella schermata aperta e torna le righe che il giocatore vede. */
    static List<String> prendi() {
        MC.player.messages.clear();
        // The button is found by its label; orElseThrow fails the test when the screen does not
        // offer it.
        AbstractWidget b = MC.screen.children().stream()
                .filter(w -> w.getMessage().getString().equals("Prendi progetto")).findFirst().orElseThrow();
        // Clicks five pixels inside the button's corner, and the click must be handled.
        assertTrue(MC.screen.mouseClicked(b.getX() + 5, b.getY() + 5, 0));
        // A copy, so clearing the player's messages later does not empty the returned list.
        return List.copyOf(MC.player.messages);
    }

    /** Sceglie un piazzamento con due regioni. */
    static SchematicPlacement piazzamento(Box a, Box b) {
        SchematicPlacement p = new SchematicPlacement();
        p.addSubRegion("a", a);
        p.addSubRegion("b", b);
        DataManager.getSchematicPlacementManager().setSelectedSchematicPlacement(p);
        return p;
    }

    /** Un piazzamento piccolo con seme+1 pietre in fila: semi diversi, progetti diversi. */
    static SchematicPlacement piccolo(int x0, int seme) {
        // Region a spans x0..x0+3, y 80..83, z 0..3, and region b spans x0+4..x0+7 at y 80, z 0,
        // so every stone placed below falls inside one of them.
        SchematicPlacement p = piazzamento(new Box(new BlockPos(x0, 80, 0), new BlockPos(x0 + 3, 83, 3)),
                new Box(new BlockPos(x0 + 4, 80, 0), new BlockPos(x0 + 7, 80, 0)));
        // Seed 1 places stone at x0 and x0+1, and seed 2 adds x0+2, so the two bake to different
        // bytes and different impronte; i % 8 keeps x inside x0..x0+7.
        for (int i = 0; i <= seme; i++) p.setBlock(new BlockPos(x0 + i % 8, 80, 0), Blocks.STONE.defaultBlockState());
        return p;
    }

    /** Due regioni affiancate, larghe in tutto w e profonde w/2, piene di blocchi a caso fino
     *  all'altezza h, con quattro strati vuoti sopra. */
    static void aCaso(int x0, int w, int h) {
        // The regions reach y 103+h, but blocks fill only y 100..99+h, which leaves the four empty
        // top layers that show up as "Tolti 4 strati vuoti".
        SchematicPlacement p = piazzamento(new Box(new BlockPos(x0, 100, 0), new BlockPos(x0 + w / 2 - 1, 103 + h, w / 2 - 1)),
                new Box(new BlockPos(x0 + w / 2, 100, 0), new BlockPos(x0 + w - 1, 103 + h, w / 2 - 1)));
        List<BlockState> stati = new ArrayList<>(List.of(Blocks.STONE.defaultBlockState(),
                Blocks.DIRT.defaultBlockState(), Blocks.OAK_PLANKS.defaultBlockState(), Blocks.SAND.defaultBlockState()));
        // Four plain blocks plus seven distances times two persistence values give 18 states to
        // choose from.
        for (int d = 1; d <= 7; d++) for (boolean f : new boolean[] {false, true})
            stati.add(Blocks.OAK_LEAVES.defaultBlockState().setValue(LeavesBlock.DISTANCE, d).setValue(LeavesBlock.PERSISTENT, f));
        // Seeding with x0 makes each call fill the same blocks on every run.
        Random caso = new Random(x0);
        // Every position below height h gets a non-air state, so the block count is w * h * (w/2):
        // for 128, 36 that is 128 * 36 * 64 = 294912.
        for (int x = x0; x < x0 + w; x++) for (int y = 100; y < 100 + h; y++) for (int z = 0; z < w / 2; z++)
            p.setBlock(new BlockPos(x, y, z), stati.get(caso.nextInt(stati.size())));
    }

    static List<Path> inArrivo() throws Exception {
        try (Stream<Path> s = Files.list(progetti)) {
            // Files ending in .arrivo are transfers still being received; the tests expect none to
            // be left once a transfer ends or is dropped.
            return s.filter(f -> f.toString().endsWith(".arrivo")).toList();
        }
    }

    @Test
    void laCotturaPotaIlVuotoETieneLaTavolozza() throws Exception {
        // Due regioni a cavallo di due chunk, con aria attorno e un blocco fuori da entrambe.
        SchematicPlacement p = piazzamento(new Box(new BlockPos(13, 70, 2), new BlockPos(10, 75, 5)),
                new Box(new BlockPos(16, 70, 2), new BlockPos(20, 72, 2)));
        BlockState foglie = Blocks.OAK_LEAVES.defaultBlockState()
                .setValue(LeavesBlock.PERSISTENT, true).setValue(LeavesBlock.DISTANCE, 3);
        p.setBlock(new BlockPos(12, 70, 3), Blocks.STONE.defaultBlockState());
        p.setBlock(new BlockPos(17, 71, 2), foglie);
        p.setBlock(new BlockPos(13, 70, 4), foglie);
        p.setBlock(new BlockPos(15, 70, 3), Blocks.DIRT.defaultBlockState());

        PonteLitematica.Cotto cotto = PonteLitematica.cuoci();
        // Only the stone and the two leaves count. The dirt at x=15 lies between region a (x
        // 10..13, given with its corners reversed) and region b (x 16..20).
        assertEquals(3, cotto.blocchi());
        // The kept blocks span x 12..17, y 70..71 and z 2..4, which gives 6, 2 and 3.
        assertEquals(List.of(6, 2, 3), List.of(cotto.larghezza(), cotto.altezza(), cotto.profondita()));
        // The two regions together span x 10..20, y 70..75 and z 2..5, that is 11x6x4, so trimming
        // to 6x2x3 removes 5, 4 and 1 layers.
        assertEquals(List.of(5, 4, 1), List.of(cotto.potatiX(), cotto.potatiY(), cotto.potatiZ()));
        // x 10..15 lies in chunk column 0 and x 16..20 in column 1, with z 2..5 in chunk row 0, so
        // two chunks are read.
        assertEquals(2, cotto.chunkLetti());
        // The impronta is the lowercase hex SHA-256 of the baked bytes; the server later names the
        // stored file with it.
        assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(cotto.dati())),
                cotto.impronta());
        assertEquals("minecraft:oak_leaves[distance=3,persistent=true]", PonteLitematica.descrivi(foglie));

        Path file = gioco.resolve("cotto.opus");
        Files.write(file, cotto.dati());
        try (Progetto progetto = Progetto.apri(file)) {
            // The corner comes from the trimmed blocks, not from the regions, so it is (12,70,2)
            // rather than (10,70,2).
            assertEquals(new BlockPos(12, 70, 2), progetto.angolo());
            assertEquals(Blocks.STONE.defaultBlockState(), progetto.statoVoluto(12, 70, 3));
            assertEquals(foglie, progetto.statoVoluto(17, 71, 2));
            assertEquals(foglie, progetto.statoVoluto(13, 70, 4));
            // statoVoluto takes world coordinates, and the dirt was never baked, so its position
            // reads as air.
            assertTrue(progetto.statoVoluto(15, 70, 3).isAir(), "fuori dalle regioni non si prende");
        }
    }

    @Test
    void ilProgettoArrivaAFetteEVaAllaBombarda() throws Exception {
        // Abbastanza blocchi a caso da non stare in cinque fette da 32 KB.
        aCaso(200, 128, 36);
        List<String> viste = prendi();
        // 294912 blocks = 128x36x64. "2\\d\\d KB" only requires between 200 and 299 KB. x 200..327
        // covers chunk columns 12..20 and z 0..63 covers rows 0..3, so 9 x 4 = 36 chunks are read.
        assertTrue(viste.get(0).matches("Progetto cotto: 294912 blocchi, 128x36x64, 2\\d\\d KB, 36 chunk letti"));
        assertEquals("Tolti 4 strati vuoti", viste.get(1));
        assertTrue(capo.received.contains(new Messaggi.Rispondo(DOVE, true)));
        assertTrue(Caricatore.staMandando());
        MC.tick();
        // Cinque fette al tick: a meta' strada la barra e la schermata dicono quanto manca.
        assertTrue(ultima(capo).startsWith("Sto mandando: 160 di "));
        assertTrue(MC.renderScreen(0, 0).texts.stream().anyMatch(t -> t.text().startsWith("Sto mandando il progetto: ")));
        while (Caricatore.staMandando()) MC.tick();

        String impronta = bombarda().impronta();
        Path file = progetti.resolve(impronta + ".opus");
        // The server names the file by the digest of its contents, and it must match what the
        // bombarda holds.
        assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file))), impronta);
        // The size is shown in whole KB, rounded down by integer division.
        assertEquals("Progetto arrivato: " + Files.size(file) / 1024 + " KB", ultima(capo));
        assertTrue(capo.received.stream().anyMatch(m -> m instanceof Messaggi.Tabella t && t.bombarda().equals(DOVE)));
        assertEquals("Padrone", bombarda().nomePadrone(), "la bombarda resta di chi l'ha piazzata");
        assertEquals(128, bombarda().progetto().testa().larghezza());
        assertEquals(List.of(), inArrivo());
    }

    @Test
    void loStessoProgettoNonSiRimanda() throws Exception {
        // The first placement is kept so it can be selected again once the second has replaced it.
        SchematicPlacement primo = piccolo(400, 1);
        prendi();
        while (Caricatore.staMandando()) MC.tick();
        String impronta = bombarda().impronta();
        // Seed 2 gives a different project, so the bombarda moves to a new impronta before the
        // first is sent again.
        piccolo(400, 2);
        prendi();
        while (Caricatore.staMandando()) MC.tick();

        // Di nuovo il primo: il server ce l'ha, lo assegna subito e dice di non mandarlo.
        DataManager.getSchematicPlacementManager().setSelectedSchematicPlacement(primo);
        capo.received.clear();
        assertTrue(prendi().contains("Il server aveva già questo progetto"));
        assertFalse(Caricatore.staMandando(), "nessuna fetta parte");
        assertTrue(capo.received.contains(new Messaggi.Rispondo(DOVE, false)));
        // The bombarda is back on the first project without any slice being sent.
        assertEquals(impronta, bombarda().impronta());
        assertEquals(List.of(), inArrivo());
    }

    @Test
    void gliErroriDellaCottura() {
        var scelti = DataManager.getSchematicPlacementManager();
        scelti.setSelectedSchematicPlacement(null);
        assertEquals(List.of("Nessun piazzamento selezionato"), prendi());
        // A placement that is turned off is refused before its regions are looked at.
        piccolo(500, 0).setEnabled(false);
        assertEquals(List.of("Il piazzamento è spento"), prendi());
        SchematicPlacement p = new SchematicPlacement();
        // The only region is turned off, so even its stone is not considered.
        p.addSubRegion("a", new Box(new BlockPos(500, 90, 0), new BlockPos(501, 90, 0))).setEnabled(false);
        p.setBlock(new BlockPos(500, 90, 0), Blocks.STONE.defaultBlockState());
        scelti.setSelectedSchematicPlacement(p);
        assertEquals(List.of("Il piazzamento non ha regioni accese"), prendi());
        piazzamento(new Box(new BlockPos(500, 90, 0), new BlockPos(501, 90, 0)),
                new Box(new BlockPos(502, 90, 0), new BlockPos(503, 90, 0)));
        // Two enabled regions with no blocks set.
        assertEquals(List.of("Il progetto è solo aria"), prendi());
        // 1000 x 200 x 601 blocchi: oltre i 120 milioni, di poco.
        piazzamento(new Box(new BlockPos(0, 0, 0), new BlockPos(999, 199, 599)),
                new Box(new BlockPos(0, 0, 600), new BlockPos(0, 0, 600)));
        // Region a alone is 1000x200x600 = 120,000,000. The one-block region b at z=600 stretches
        // the bounds to 601 deep, 120,200,000. Neither holds blocks, so size is checked before
        // emptiness, unlike the case above that reports only air.
        assertEquals(List.of("Progetto troppo grande"), prendi());
        piccolo(500, 0);
        ClientLevel livello = MC.level;
        // With no client level the bake cannot run; the level is restored at once so later steps
        // and tests have one.
        MC.level = null;
        assertEquals(List.of("Nessun mondo dello schema"), prendi());
        MC.level = livello;
        // None of these errors starts a transfer.
        assertFalse(Caricatore.staMandando());
    }

    @Test
    void gliErroriDelCaricamento() throws Exception {
        // 64 lowercase hex characters, the shape of a SHA-256 digest in hex, used wherever a
        // well-formed impronta is needed.
        String buona = "ab".repeat(32);
        // Troppo pesante per le impostazioni, vuoto, impronta storta: si dice e non si apre niente.
        Impostazioni.dati().progettoMassimoKB = 1;
        aCaso(600, 32, 8);
        // With the limit at 1 KB, this 32x8x16 placement is refused on the client with its baked
        // size.
        assertTrue(prendi().contains("Progetto troppo pesante: 4 KB, al massimo 1 KB"));
        // The limit goes back up before the next steps; the loop after it drains any transfer
        // still marked as sending.
        Impostazioni.dati().progettoMassimoKB = 8192;
        while (Caricatore.staMandando()) MC.tick();
        // A request declaring 0 bytes is refused with the same "troppo pesante" message as an
        // oversized one.
        PacketDistributor.sendToServer(new Messaggi.Chiedo(DOVE, buona, 0));
        assertEquals("Progetto troppo pesante: 0 KB, al massimo 8192 KB", ultima(capo));
        // Only the last two characters differ, in upper case, and that is enough to refuse the
        // impronta.
        PacketDistributor.sendToServer(new Messaggi.Chiedo(DOVE, "ab".repeat(31) + "AB", 10));
        assertEquals("Progetto storto", ultima(capo));
        assertEquals(List.of(), inArrivo());

        // Piu' byte di quanti detti: il caricamento si butta col suo file.
        PacketDistributor.sendToServer(new Messaggi.Chiedo(DOVE, buona, 10));
        // A valid request opens one .arrivo file.
        assertEquals(1, inArrivo().size());
        // Eleven bytes against the ten declared make the server drop the transfer and delete its
        // file.
        PacketDistributor.sendToServer(new Messaggi.Pezzo(new byte[11], false));
        assertEquals(List.of(), inArrivo());

        // Nessuna fetta per 600 tick: la pulizia lo butta, e le fette tardive non servono.
        piccolo(600, 1);
        prendi();
        // No client tick has run yet, so the transfer is open on the server but no slice has
        // arrived.
        assertEquals(1, inArrivo().size());
        // 600 server ticks with no slice trigger the cleanup, which removes the waiting file.
        server.tick(600);
        assertEquals(List.of(), inArrivo());
        while (Caricatore.staMandando()) MC.tick();
        // The slices sent afterwards land on a transfer that no longer exists, so the project is
        // never stored.
        assertFalse(Opus.magazzino(server).ha(PonteLitematica.cuoci().impronta()));

        // Uno che puo' usare le bombarde ma non e' padrone, operatore ne' della squadra: la sua
        // schermata non gli da' il bottone, e il server gli dice di chi e'.
        Impostazioni.concedi("Estraneo");
        ServerPlayer estraneo = server.connect("Estraneo", 0);
        // The client now acts as Estraneo, whose screen lacks the button, so the request below is
        // sent directly.
        entra(estraneo);
        PacketDistributor.sendToServer(new Messaggi.Chiedo(DOVE, buona, 10));
        assertEquals("Questa bombarda è di Padrone", ultima(estraneo));
        // The client goes back to capo for the rest of the test.
        entra(capo);

        // Chi esce smette di mandare.
        piccolo(600, 2);
        prendi();
        // Disconnecting leaves capo off the player list, so the next test's apri connects him
        // again.
        MC.disconnect();
        assertFalse(Caricatore.staMandando());
    }

    static String ultima(ServerPlayer chi) {
        // Fails with an index error if the player has received no message.
        return chi.messages.get(chi.messages.size() - 1);
    }
}
