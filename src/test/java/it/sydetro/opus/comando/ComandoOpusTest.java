/*
 * Runs the /opus command tree on a real server with the mod loaded. Each test checks two things:
 * the text the command replies, and the JSON settings file under the game folder. The game folder
 * is loaded once for the whole class. Each test gets its own world folder and a fresh server,
 * started before the test and stopped after it. dice flattens a reply into one string. The helpers
 * store a two-block project under its fingerprint and start a bombarda, so the listing and
 * stopping subcommands have something to act on.
 */
package it.sydetro.opus.comando;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.sydetro.opus.Opus;
import it.sydetro.opus.bombarda.BombardaBlockEntity;
import it.sydetro.opus.bombarda.Cantieri;
import it.sydetro.opus.client.Impronte;
import it.sydetro.opus.progetto.ScrittoreProgetto;
import it.sydetro.opus.protezione.Recinti;
import it.sydetro.opus.protezione.Recinto;
import it.sydetro.opus.registro.Registro;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Il comando /opus battuto sulla console e dai giocatori, su un server acceso col mod. */
class ComandoOpusTest {
    @TempDir
    static Path gioco;
    /**
     * Per-test world folder; a second server built on the same folder reopens whatever the first
     * one saved, which the restart test relies on.
     */
    @TempDir
    Path mondo;

    private static final BlockPos QUI = new BlockPos(0, 64, 0);
    private MinecraftServer server;

    @BeforeAll
    static void carica() {
        // Loaded once for the class as a dedicated server, before any server is built in
        // @BeforeEach.
        ModLoader.load(gioco, Dist.DEDICATED_SERVER);
    }

    @BeforeEach
    void avvia() {
        server = new MinecraftServer(mondo);
        server.start();
    }

    @AfterEach
    void spegni() {
        server.stop();
    }

    @Test
    void permessiConcessiERevocatiSulFile() throws IOException {
        // Permission level 2 is enough for the permesso branch, which the level-0 guest in
        // sottoIlLivello cannot reach.
        ServerPlayer op = server.connect("Op", 2);
        assertEquals("Permesso concesso", dice(op.runCommand("opus permesso concedi Mario")));
        assertEquals("[\"Mario\"]", file().get("concessi").toString());
        // Name matching ignores case: "mario" after "Mario" is reported as already granted, and
        // "MARIO" later revokes the entry stored as "Mario".
        assertEquals("Il permesso c'era già", dice(op.runCommand("opus permesso concedi mario")));
        assertEquals("Le bombarde sono solo per gli amministratori e i concessi\nConcessi: Mario",
                dice(op.runCommand("opus permesso elenco")));
        assertEquals("Permesso revocato", dice(op.runCommand("opus permesso revoca MARIO")));
        assertEquals("[]", file().get("concessi").toString());
        assertEquals("Non aveva il permesso", dice(op.runCommand("opus permesso revoca Mario")));
        // "all" is a keyword that sets the tutti flag instead of adding a name; while tutti is on,
        // elenco shows only the open message and not the list.
        assertEquals("Le bombarde sono aperte a tutti", dice(op.runCommand("opus permesso concedi all")));
        assertTrue(file().get("tutti").getAsBoolean());
        assertEquals("Le bombarde sono aperte a tutti", dice(op.runCommand("opus permesso elenco")));
        assertEquals("Le bombarde non sono più aperte a tutti", dice(op.runCommand("opus permesso revoca all")));
        assertFalse(file().get("tutti").getAsBoolean());
    }

    @Test
    void lasciapassareDelCreaConcessoERevocato() throws IOException {
        // Level 3: the creativo branch refuses the level-2 op in sottoIlLivello but accepts this
        // player.
        ServerPlayer capo = server.connect("Capo", 3);
        assertEquals("Lasciapassare del crea concesso", dice(capo.runCommand("opus creativo concedi Luigi")));
        assertEquals("[\"Luigi\"]", file().get("creativi").toString());
        assertEquals("Aveva già il lasciapassare del crea", dice(capo.runCommand("opus creativo concedi LUIGI")));
        assertEquals("creativi: Luigi", dice(capo.runCommand("opus creativo elenco")));
        assertEquals("Lasciapassare del crea revocato", dice(capo.runCommand("opus creativo revoca luigi")));
        assertEquals("[]", file().get("creativi").toString());
        assertEquals("Non aveva il lasciapassare del crea", dice(capo.runCommand("opus creativo revoca luigi")));
        // An empty list is printed as "nessuno" rather than as an empty string.
        assertEquals("creativi: nessuno", dice(capo.runCommand("opus creativo elenco")));
    }

    @Test
    void elencoMostraLeBombardeAlLavoroELeConta() throws IOException {
        BombardaBlockEntity b = bombardaAlLavoro();
        // One line per working bombarda: position, owner, state, and layer progress out of the
        // project height. The project is 2x1x1, so the height is 1 and the progress reads "/1".
        assertEquals("Bombarde al lavoro: 1 di 4\n  0, 64, 0  Capo  " + b.stato() + "  strato "
                + b.scansione().strato() + "/1", dice(server.runCommand("opus elenco")));
        // The command's integer result here is 1, the same as the single bombarda listed.
        assertEquals(1, server.getCommands().performPrefixedCommand(
                CommandSourceStack.console(server), "opus elenco"));
    }

    @Test
    void fermaTutteOUnaSola() throws IOException {
        BombardaBlockEntity b = bombardaAlLavoro();
        // "tutte" stops every working bombarda and replies with how many it stopped; afterwards
        // the Cantieri list is empty.
        assertEquals("Bombarde fermate: 1", dice(server.runCommand("opus ferma tutte")));
        assertTrue(Cantieri.elenco().isEmpty());
        // After being lit again, the bombarda only reappears in Cantieri.elenco after a server
        // tick.
        b.accendi(server.getPlayerList().getPlayerByName("Capo"));
        server.tick();
        assertEquals(List.of(b), Cantieri.elenco());
        // Coordinates stop just the bombarda at that position and leave it in the SPENTA state; a
        // position with no bombarda gets the "Nessuna bombarda" reply.
        assertEquals("Bombarda in 0, 64, 0 fermata", dice(server.runCommand("opus ferma 0 64 0")));
        assertTrue(Cantieri.elenco().isEmpty());
        assertEquals("SPENTA", b.stato().name());
        assertEquals("Nessuna bombarda in 3, 64, 3", dice(server.runCommand("opus ferma 3 64 3")));
        // Un chunk che nessuno tiene caricato: lo rifiuta l'argomento.
        assertEquals("That position is not loaded", dice(server.runCommand("opus ferma 5000 64 0")));
    }

    @Test
    void tettoMostratoEFissatoNeiLimiti() throws IOException {
        // The value is stored as a float under tettoBlocchiAlSecondo. Without an argument, tetto
        // only reports the current value.
        assertEquals("Tetto: 12.5 blocchi al secondo", dice(server.runCommand("opus tetto 12.5")));
        assertEquals(12.5f, file().get("tettoBlocchiAlSecondo").getAsFloat());
        assertEquals("Tetto: 12.5 blocchi al secondo", dice(server.runCommand("opus tetto")));
        // The argument parser enforces the range 0.5 to 32.0, and its error is the one failure
        // dice keeps. The check after these calls shows a rejected value leaves the file at 12.5.
        assertTrue(dice(server.runCommand("opus tetto 32.5")).startsWith("Float must not be more than 32.0"));
        assertTrue(dice(server.runCommand("opus tetto 0.4")).startsWith("Float must not be less than 0.5"));
        assertEquals(12.5f, file().get("tettoBlocchiAlSecondo").getAsFloat());
    }

    @Test
    void ricaricaLeggeIlFileCorrettoAMano() throws IOException {
        server.runCommand("opus tetto 20");
        Path f = gioco.resolve("config/sydetro-opus.json");
        JsonObject d = file();
        // The hand edit writes the integer 3; the server keeps its value of 20 in memory until
        // ricarica, and then reports 3.0.
        d.addProperty("tettoBlocchiAlSecondo", 3);
        Files.writeString(f, d.toString());
        assertEquals("Tetto: 20.0 blocchi al secondo", dice(server.runCommand("opus tetto")));
        assertEquals("Impostazioni ricaricate", dice(server.runCommand("opus ricarica")));
        assertEquals("Tetto: 3.0 blocchi al secondo", dice(server.runCommand("opus tetto")));
    }

    @Test
    void recintiElencatiETolti() throws IOException {
        // The listing is numbered from 1, so with one fence "togli 2" fails and "togli 1" removes
        // it. Each line shows the owner, the corner and the size.
        assertEquals("Nessun recinto", dice(server.runCommand("opus recinto elenco")));
        Recinti.di(server).aggiungi(recinto(10));
        assertEquals("1) Capo: da 10 64 0, 2x1x1", dice(server.runCommand("opus recinto elenco")));
        assertEquals("Quel recinto non c'è", dice(server.runCommand("opus recinto togli 2")));
        assertEquals("Recinto tolto", dice(server.runCommand("opus recinto togli 1")));
        assertTrue(Recinti.di(server).vuoto());
    }

    @Test
    void sottoIlLivelloIlComandoNonCe() throws IOException {
        ServerPlayer ospite = server.connect("Ospite", 0);
        ServerPlayer op = server.connect("Op", 2);
        for (String riga : List.of("opus permesso concedi Zeno", "opus elenco", "opus ferma tutte",
                "opus recinto elenco")) {
            // The level-0 guest gets no success from any of these, so nothing it asked for ran.
            assertTrue(ospite.runCommand(riga).successes().isEmpty(), riga);
        }
        for (String riga : List.of("opus creativo concedi Zeno", "opus tetto 5", "opus ricarica")) {
            CommandSourceStack s = op.runCommand(riga);
            // The level-2 op reaches these subcommands but gets a failure and no success. The file
            // checks below confirm that none of the three changed anything.
            assertTrue(s.successes().isEmpty() && !s.failures().isEmpty(), riga);
        }
        JsonObject d = file();
        assertFalse(d.get("concessi").toString().contains("Zeno"));
        assertFalse(d.get("creativi").toString().contains("Zeno"));
        assertFalse(d.get("tettoBlocchiAlSecondo").getAsFloat() == 5f);
        // Listing is still allowed at level 2 and shows the "of 4" count with no bombarda working.
        assertEquals("Bombarde al lavoro: 0 di 4", dice(op.runCommand("opus elenco")));
    }

    @Test
    void spentoIlServerSiScordaTuttoERiaccesoRiapre() throws IOException {
        bombardaAlLavoro();
        // Un recinto il cui progetto non c'e' ancora: dentro, protezione piena.
        Recinti.di(server).aggiungi(recinto(20));
        BlockPos aria = new BlockPos(21, 64, 0);
        server.overworld().setBlock(aria, Blocks.DIRT.defaultBlockState(), 3);
        // The fence is added while its project is not yet in the store, so even dirt on a cell
        // where the project wants air cannot be broken by a level-0 player.
        assertFalse(server.connect("Ospite", 0).breakBlock(aria));
        // Stopping the server empties the working list and drops the store, so magazzino returns
        // null.
        server.stop();
        assertTrue(Cantieri.elenco().isEmpty());
        assertNull(Opus.magazzino(server));

        // A new server on the same world folder: the fence comes back from disk, and a new store
        // is opened.
        server = new MinecraftServer(mondo);
        server.start();
        assertNotNull(Opus.magazzino(server));
        // Once the project is stored under the fingerprint the fence records, the fence can read
        // which cells want air, so the dirt there becomes breakable.
        riponi(progetto(20));
        // Il progetto ora si apre: la casella d'aria si rompe.
        assertTrue(server.connect("Ospite", 0).breakBlock(aria));
        assertEquals("1) Capo: da 20 64 0, 2x1x1", dice(server.runCommand("opus recinto elenco")));
    }

    /** Una bombarda in QUI, col progetto di due blocchi a dieci passi, accesa da Capo e mossa da un albero. */
    private BombardaBlockEntity bombardaAlLavoro() throws IOException {
        // Level 4 so Capo passes every permission check when taking the project and lighting the
        // bombarda.
        ServerPlayer capo = server.connect("Capo", 4);
        server.overworld().setBlock(QUI, Registro.BOMBARDA.get().defaultBlockState(), 3);
        BombardaBlockEntity b = (BombardaBlockEntity) server.overworld().getBlockEntity(QUI);
        // prendiProgetto takes the fingerprint returned by riponi, so the project must be stored
        // before this call.
        b.prendiProgetto(riponi(progetto(10)), capo);
        b.accendi(capo);
        b.setSpeed(64);
        // One tick is needed before the bombarda shows up in Cantieri.elenco.
        server.tick();
        assertEquals(List.of(b), Cantieri.elenco());
        return b;
    }

    /** Un progetto di due caselle in fila da x 64 0: pietra, poi aria. */
    private static byte[] progetto(int x) throws IOException {
        // Palette index 0 is air and 1 is stone. Only cell (0,0,0) is set to 1; the second cell
        // stays 0. The restart test relies on the same x giving the same bytes, and so the same
        // fingerprint as recinto(x).
        var s = new ScrittoreProgetto(x, 64, 0, 2, 1, 1, List.of("minecraft:air", "minecraft:stone"));
        s.posa(0, 0, 0, 1);
        var fuori = new ByteArrayOutputStream();
        s.scrivi(fuori);
        return fuori.toByteArray();
    }

    private String riponi(byte[] dati) throws IOException {
        // The fingerprint is computed from the bytes before storing. The data goes into a
        // temporary file from the store and is then moved under that fingerprint.
        String impronta = Impronte.di(dati);
        Path t = Opus.magazzino(server).nuovoTemporaneo();
        Files.write(t, dati);
        Opus.magazzino(server).riponi(impronta, t);
        return impronta;
    }

    /** Un recinto di Capo attorno al progetto {@link #progetto(int)} da x 64 0. */
    private static Recinto recinto(int x) throws IOException {
        // Arguments in order: a random id, the overworld, the corner, size 2x1x1, the project's
        // fingerprint, a random owner id, the owner name, an empty squad and 0L in the quando
        // slot.
        return new Recinto(UUID.randomUUID(), Level.OVERWORLD, new BlockPos(x, 64, 0), 2, 1, 1,
                Impronte.di(progetto(x)), UUID.randomUUID(), "Capo", List.of(), 0L);
    }

    /** Quello che il comando ha risposto, riga per riga, successi e poi fallimenti. */
    private static String dice(CommandSourceStack s) {
        // limit(1) keeps only the first failure, so an argument parser error shows up as a single
        // line after any successes.
        return Stream.concat(s.successes().stream(), s.failures().stream().limit(1))
                .map(Component::getString).collect(Collectors.joining("\n"));
    }

    private static JsonObject file() throws IOException {
        // Re-reads the file on every call, so assertions see what was written to disk, not the
        // server's in-memory settings.
        return JsonParser.parseString(Files.readString(gioco.resolve("config/sydetro-opus.json"))).getAsJsonObject();
    }
}
