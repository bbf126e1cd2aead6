/*
 * Tests the fence (recinto) around a bombarda's project on a server with the client loaded.
 * Ticking the screen checkbox registers a Recinto and copies the project to
 * opus/recinti/<id>.opus. While the fence is on, only the owner, the squad and an op may break or
 * place blocks inside it. Wanted blocks hold against fluids, explosions, mobs and pistons. The
 * command lists and removes fences, fences survive a restart, and another player's bombarda is
 * kept out. Each test starts a server on its folder, connects four players and connects the client
 * as Capo, so screen clicks and packets sent to the server act as Capo.
 */
package it.sydetro.opus.protezione;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.sydetro.opus.Impostazioni;
import it.sydetro.opus.Opus;
import it.sydetro.opus.bombarda.BombardaBlockEntity;
import it.sydetro.opus.bombarda.Nota;
import it.sydetro.opus.client.Impronte;
import it.sydetro.opus.progetto.ScrittoreProgetto;
import it.sydetro.opus.registro.Registro;
import it.sydetro.opus.rete.Messaggi;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Il recinto della bombarda: acceso dalla spunta del capo, tiene fermi i blocchi del progetto. */
class RecintoTest {
    @TempDir
    static Path gioco;
    @TempDir
    Path cartella;

    /** La bombarda del Capo; il suo progetto 4x2x1 ha l'angolo in A: pietra sotto, sopra solo in PIETRA. */
    static final BlockPos B = new BlockPos(10, 64, 0), A = new BlockPos(16, 64, 0);
    /**
     * Local cell (0,1,0) wants stone, (1,1,0) wants air, and FUORI is one block west of the
     * corner, outside the box.
     */
    static final BlockPos PIETRA = A.offset(0, 1, 0), ARIA = A.offset(1, 1, 0), FUORI = A.offset(-1, 0, 0);
    static final BlockState SASSO = Blocks.STONE.defaultBlockState(), TERRA = Blocks.DIRT.defaultBlockState();

    MinecraftServer server;
    ServerLevel mondo;
    ServerPlayer capo, estraneo, socio, op;
    byte[] progetto;

    @BeforeAll
    static void carica() {
        // Loaded as a client so the screen can be opened and clicked. Granting permission lets
        // these level-0 players use bombarde; Estraneo gets no grant.
        ModLoader.load(gioco, Dist.CLIENT);
        Impostazioni.concedi("Capo");
        Impostazioni.concedi("Socio");
        Impostazioni.concedi("Altro");
    }

    @BeforeEach
    void accendi() {
        server = new MinecraftServer(cartella);
        server.start();
        mondo = server.overworld();
        capo = server.connect("Capo", 0);
        estraneo = server.connect("Estraneo", 0);
        socio = server.connect("Socio", 0);
        op = server.connect("Op", 2);
        // Puts Capo one and a half blocks west of the bombarda before its screen is opened.
        capo.teleportTo(B.getX() - 1.5, B.getY(), B.getZ() + 0.5);
        // Una finestra grande: la schermata non si rimpicciolisce e si clicca dove si vede.
        Minecraft.getInstance().guiWidth = 1000;
        Minecraft.getInstance().guiHeight = 1000;
        // From here on, Minecraft.getInstance().screen and PacketDistributor.sendToServer belong
        // to Capo's connection.
        Minecraft.getInstance().connect(capo);
    }

    @AfterEach
    void spegni() {
        server.stop();
    }

    /** Chi piazza una bombarda in dove, le da' il progetto scritto e ne apre la schermata. */
    BombardaBlockEntity piazza(ServerPlayer chi, BlockPos dove, ScrittoreProgetto s) throws Exception {
        dai(chi, Registro.BOMBARDA_OGGETTO.get());
        // The bombarda is placed through the item, so it goes through the normal placement path
        // for that player.
        assertTrue(chi.placeBlock(dove, Direction.UP));
        var fuori = new ByteArrayOutputStream();
        s.scrivi(fuori);
        // Kept in the field so tests can compare the fence's copy with the exact stored bytes.
        progetto = fuori.toByteArray();
        Path t = Opus.magazzino(server).nuovoTemporaneo();
        Files.write(t, progetto);
        Opus.magazzino(server).riponi(Impronte.di(progetto), t);
        var b = (BombardaBlockEntity) mondo.getBlockEntity(dove);
        b.prendiProgetto(Impronte.di(progetto), chi);
        b.apriSchermata(chi);
        return b;
    }

    BombardaBlockEntity piazza() throws Exception {
        // Bottom row x 0 to 3 all stone; top row stone only at x 0, so local (1,1,0) wants air.
        var s = new ScrittoreProgetto(A.getX(), A.getY(), A.getZ(), 4, 2, 1, List.of("minecraft:air", "minecraft:stone"));
        for (int x = 0; x < 4; x++) s.posa(x, 0, 0, 1);
        s.posa(0, 1, 0, 1);
        return piazza(capo, B, s);
    }

    /** La bombarda del Capo col recinto acceso, come lo manda la spunta. */
    BombardaBlockEntity recinta() throws Exception {
        var b = piazza();
        // The same order the checkbox sends: the RECINTO command ordinal with the value 1f. The
        // assertion right after shows it takes effect without a tick.
        PacketDistributor.sendToServer(new Messaggi.Ordino(B, Messaggi.Comando.RECINTO.ordinal(), 1f));
        assertTrue(b.recintoAcceso());
        return b;
    }

    Recinto recinto() {
        // These tests create at most one fence, so index 0 is always the one under test.
        return Recinti.di(server).elenco().get(0);
    }

    static void dai(ServerPlayer chi, Item cosa) {
        // Replaces whatever is in the selected hotbar slot.
        chi.getInventory().setItem(chi.getInventory().selected, new ItemStack(cosa));
    }

    static Messaggi.Riepilogo ultimo(ServerPlayer chi) {
        // The latest summary that player received, which reflects the most recent screen state.
        var tutti = chi.received.stream().filter(m -> m instanceof Messaggi.Riepilogo).toList();
        return (Messaggi.Riepilogo) tutti.get(tutti.size() - 1);
    }

    /** Clicca il widget della schermata aperta che porta quel testo. */
    static void premi(String chiave) {
        var schermata = Minecraft.getInstance().screen;
        for (AbstractWidget w : schermata.children()) {
            // Hidden widgets are skipped, and a label matches by comparing it with the translated
            // key. The click lands 2 pixels inside the widget's corner, pressed and then released.
            if (!w.visible || !w.getMessage().getString().equals(Component.translatable(chiave).getString())) continue;
            schermata.mouseClicked(w.getX() + 2, w.getY() + 2, 0);
            schermata.mouseReleased(w.getX() + 2, w.getY() + 2, 0);
            return;
        }
        throw new AssertionError("nessun widget " + chiave);
    }

    @Test
    void laSpuntaDelCapoAccendeESpegneIlRecintoConLaSuaCopia() throws Exception {
        var b = piazza();
        server.tick(20);
        premi("opus.schermata.recinto");
        Recinto r = recinto();
        // id and quando are generated, so they are copied from r; the other fields must match the
        // project corner A, the size 4x2x1, the bombarda's fingerprint and Capo.
        assertEquals(new Recinto(r.id(), Level.OVERWORLD, A, 4, 2, 1, b.impronta(), capo.getUUID(), "Capo",
                List.of(), r.quando()), r);
        Path copia = cartella.resolve("opus/recinti/" + r.id() + ".opus");
        // The fence keeps its own byte-for-byte copy of the project, separate from the store.
        assertArrayEquals(progetto, Files.readAllBytes(copia));
        assertTrue(ultimo(capo).recintoAcceso() && ultimo(capo).puoRecinto());

        // Chi entra in squadra (trovato fra i profili, non e' collegato) o ne esce cambia la gente del recinto.
        ServerPlayer assente = server.connect("Assente", 0);
        server.disconnect(assente);
        PacketDistributor.sendToServer(new Messaggi.Personale(B, Messaggi.Mossa.AGGIUNGI.ordinal(), "Assente"));
        // The addition may complete later, so the loop ticks up to 200 times, 5 ms apart, until
        // the squad is no longer empty.
        for (int i = 0; i < 200 && recinto().squadra().isEmpty(); i++) {
            Thread.sleep(5);
            server.tick();
        }
        assertEquals(List.of(new Recinto.Membro(assente.getUUID(), "Assente")), recinto().squadra());
        PacketDistributor.sendToServer(new Messaggi.Personale(B, Messaggi.Mossa.CACCIA.ordinal(), "Assente"));
        // Removal shows up at once, with no waiting loop.
        assertEquals(List.of(), recinto().squadra());
        // Un altro dalla schermata vede il recinto ma non lo tocca.
        socio.teleportTo(B.getX() + 0.5, B.getY(), B.getZ() - 1.5);
        // Socio opens the screen by using the block; the summary shows the fence is on but does
        // not let Socio toggle it.
        socio.useBlock(B, Direction.NORTH);
        server.tick(20);
        assertTrue(ultimo(socio).recintoAcceso());
        assertFalse(ultimo(socio).puoRecinto());

        // Capo's second click removes the fence and deletes its copy.
        premi("opus.schermata.recinto");
        assertTrue(Recinti.di(server).vuoto());
        assertFalse(Files.exists(copia));
        assertFalse(ultimo(capo).recintoAcceso());
    }

    @Test
    void dentroRompeEPosaSoloChiEDiCasa() throws Exception {
        var b = recinta();
        b.squadra().aggiungi(socio.getUUID(), "Socio");
        // Adding to the bombarda's squad does not change the fence until this call copies the
        // squad over.
        b.ricordaLaSquadraAlRecinto();
        mondo.setBlock(PIETRA, SASSO, 3);
        mondo.setBlock(ARIA, TERRA, 3);
        // L'estraneo non rompe la pietra voluta, e lo sente una volta sola; la terra dove va aria si'.
        assertFalse(estraneo.breakBlock(PIETRA));
        assertFalse(estraneo.breakBlock(PIETRA));
        // Two refusals in a row produce only one message.
        assertEquals(List.of("Qui non si rompe: è il cantiere di Capo"), estraneo.messages);
        assertTrue(estraneo.breakBlock(ARIA));
        // Non posa niente, nemmeno dove va aria; passati tre secondi lo risente.
        Thread.sleep(3000);
        dai(estraneo, Items.DIRT);
        assertFalse(estraneo.placeBlock(ARIA, Direction.UP));
        // The three-second wait lets a second refusal message through, at index 1.
        assertEquals("Qui non si posa: è il cantiere di Capo", estraneo.messages.get(1));
        assertTrue(mondo.getBlockState(ARIA).isAir());
        // Owner, squad member and level-2 op may each break and re-place the wanted stone.
        for (ServerPlayer chi : List.of(capo, socio, op)) {
            assertTrue(chi.breakBlock(PIETRA));
            dai(chi, Items.STONE);
            assertTrue(chi.placeBlock(PIETRA, Direction.UP));
            assertEquals(SASSO, mondo.getBlockState(PIETRA));
        }
    }

    @Test
    void fluidiScoppiBestieEPistoniNonToccanoIlProgetto() throws Exception {
        recinta();
        // Un fluido non fa blocchi dentro, nemmeno dove va aria; fuori si'.
        assertFalse(mondo.fluidPlaceBlock(ARIA, SASSO));
        assertTrue(mondo.fluidPlaceBlock(FUORI, SASSO));
        // Lo scoppio porta via tutto fuorche' i blocchi voluti.
        mondo.setBlock(A, SASSO, 3);
        mondo.setBlock(ARIA, TERRA, 3);
        // A stays because it holds its wanted stone; ARIA holds dirt where air is wanted, and
        // FUORI is outside, so both are cleared.
        mondo.explode(List.of(A, ARIA, FUORI));
        assertEquals(SASSO, mondo.getBlockState(A));
        assertTrue(mondo.getBlockState(ARIA).isAir() && mondo.getBlockState(FUORI).isAir());
        // Una bestia da fuori non sfonda i blocchi voluti e non posa niente dentro.
        LivingEntity bestia = new LivingEntity(mondo) {
        };
        // z 3.5 is outside the box, which is one block deep at z 0.
        bestia.setPos(A.getX() + 0.5, A.getY(), A.getZ() + 3.5);
        mondo.setBlock(ARIA, TERRA, 3);
        assertFalse(bestia.destroyBlock(A));
        assertTrue(bestia.destroyBlock(ARIA));
        assertFalse(bestia.placeBlock(ARIA, TERRA));
        // Da dentro non manomette niente, nemmeno fuori.
        mondo.setBlock(FUORI, TERRA, 3);
        // Standing inside the box, even taking the block outside is refused; from outside it
        // succeeds.
        bestia.setPos(ARIA.getX() + 0.5, ARIA.getY(), ARIA.getZ() + 0.5);
        assertFalse(bestia.takeBlock(FUORI));
        bestia.setPos(A.getX() + 0.5, A.getY(), A.getZ() + 3.5);
        assertTrue(bestia.takeBlock(FUORI));
        // Un pistone che ha un blocco voluto fra le 12 caselle davanti non si muove; a 13 si'.
        BlockPos pistone = ARIA.offset(0, 11, 0);
        mondo.setBlock(pistone.below(), TERRA, 3);
        assertFalse(mondo.pushPiston(pistone, Direction.DOWN));
        mondo.setBlock(pistone, TERRA, 3);
        assertTrue(mondo.pushPiston(pistone.offset(0, 1, 0), Direction.DOWN));
        assertEquals(TERRA, mondo.getBlockState(pistone.offset(0, -2, 0)));
    }

    @Test
    void ilComandoElencaETogliIlRecintoConLaSuaCopia() throws Exception {
        var b = recinta();
        // fileDi gives the path of the fence's project copy.
        Path copia = Recinti.fileDi(server, recinto().id());
        assertTrue(Files.exists(copia));
        assertEquals("1) Capo: da 16 64 0, 4x2x1", dice(server.runCommand("opus recinto elenco")));
        assertEquals("Recinto tolto", dice(server.runCommand("opus recinto togli 1")));
        assertFalse(Files.exists(copia));
        // Removing the fence by command also turns off the bombarda's fence flag, and Estraneo can
        // then break the stone.
        assertFalse(b.recintoAcceso());
        mondo.setBlock(PIETRA, SASSO, 3);
        assertTrue(estraneo.breakBlock(PIETRA));
    }

    /**
     * Unlike ComandoOpusTest's version, this joins successes only.
     */
    static String dice(net.minecraft.commands.CommandSourceStack s) {
        return s.successes().stream().map(Component::getString).collect(Collectors.joining("\n"));
    }

    @Test
    void ilRecintoResisteAlRiavvio() throws Exception {
        recinta();
        Recinto r = recinto();
        mondo.setBlock(PIETRA, SASSO, 3);
        mondo.setBlock(ARIA, TERRA, 3);
        server.stop();
        // Restarts on the same folder; the fence record and the bombarda's flag both come back
        // from disk.
        accendi();
        assertEquals(List.of(r), Recinti.di(server).elenco());
        assertTrue(((BombardaBlockEntity) mondo.getBlockEntity(B)).recintoAcceso());
        assertFalse(estraneo.breakBlock(PIETRA));
        assertTrue(estraneo.breakBlock(ARIA));
        // Una copia che non si legge: dentro, protezione piena.
        server.stop();
        // The copy is overwritten with three bytes that are not a valid project; after the restart
        // even dirt on the wanted-air cell cannot be broken.
        Files.write(Recinti.fileDi(server, r.id()), new byte[] {1, 2, 3});
        accendi();
        mondo.setBlock(ARIA, TERRA, 3);
        assertFalse(estraneo.breakBlock(ARIA));
    }

    @Test
    void laBombardaDiUnAltroNonCostruisceNelRecinto() throws Exception {
        recinta();
        // Altro vuole una fila di pietra da due passi fuori a due dentro.
        ServerPlayer altro = server.connect("Altro", 0);
        altro.teleportTo(12.5, 64, 5.5);
        // Altro's row runs from x 14 to 17 at y 64: x 14 and 15 are outside the fence, and 16 and
        // 17 are A and A+1, inside it.
        var s = new ScrittoreProgetto(A.getX() - 2, 64, 0, 4, 1, 1, List.of("minecraft:air", "minecraft:stone"));
        for (int x = 0; x < 4; x++) s.posa(x, 0, 0, 1);
        BlockPos suaB = new BlockPos(12, 64, 4);
        var sua = piazza(altro, suaB, s);
        mondo.setBlock(suaB.offset(1, 0, 0), Blocks.CHEST.defaultBlockState(), 3);
        ((ChestBlockEntity) mondo.getBlockEntity(suaB.offset(1, 0, 0))).getItems().insertItem(0, new ItemStack(Items.STONE, 4), false);
        sua.setSource(suaB.below());
        sua.setSpeed(64);
        sua.accendi(altro);
        // 200 ticks at speed 64 give the bombarda time to try every cell.
        server.tick(200);
        assertEquals(SASSO, mondo.getBlockState(FUORI));
        assertTrue(mondo.getBlockState(A).isAir() && mondo.getBlockState(A.offset(1, 0, 0)).isAir());
        // The two inside cells stay air and are noted as VIETATO; FUORI at x 15 gets its stone.
        assertEquals(Set.of(A, A.offset(1, 0, 0)), sua.note().stream().filter(n -> n.genere() == Nota.Genere.VIETATO)
                .map(Nota::dove).collect(Collectors.toSet()));
    }
}
