package it.sydetro.opus.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacement;
import fi.dy.masa.litematica.selection.Box;

import it.sydetro.opus.Impostazioni;
import it.sydetro.opus.bombarda.BombardaBlockEntity;
import it.sydetro.opus.registro.Registro;
import it.sydetro.opus.rete.Messaggi;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics.Text;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** La schermata della bombarda sul client, letta dal testo disegnato e cliccata dove si vede. */
class SchermataBombardaTest {
    @TempDir
    static Path gioco;

    static final BlockPos DOVE = new BlockPos(2, 64, 0);
    static final Minecraft MC = Minecraft.getInstance();
    static MinecraftServer server;
    static ServerPlayer padrone;

    /** Padrone, operatore che puo' creare, piazza la bombarda e la apre: prima del riepilogo si aspetta. */
    @BeforeAll
    static void avvia() {
        ModLoader.load(gioco, Dist.CLIENT);
        server = new MinecraftServer(gioco.resolve("world"));
        server.start();
        // Creative granted before Padrone connects.
        Impostazioni.concediCreativo("Padrone");
        padrone = server.connect("Padrone", 4);
        // Online so he can be hired by name in the squad test.
        server.connect("Bruno", 0);
        padrone.getInventory().setItem(0, new ItemStack(Registro.BOMBARDA_OGGETTO.get()));
        assertTrue(padrone.placeBlock(DOVE, Direction.UP));
        MC.connect(padrone);
        apri(640, 480);
        // Before the server's summary arrives, only the waiting text shows.
        assertTrue(schermo().contains("In attesa della bombarda..."));
    }

    static BombardaBlockEntity bombarda() {
        return (BombardaBlockEntity) server.overworld().getBlockEntity(DOVE);
    }

    static void apri(int larga, int alta) {
        MC.guiWidth = larga;
        MC.guiHeight = alta;
        // The size is set before the screen opens.
        bombarda().apriSchermata(padrone);
    }

    static List<Text> testi() {
        return MC.renderScreen(0, 0).texts;
    }

    /** Il testo su una riga: le frasi spezzate si riuniscono. */
    static String schermo() {
        // Joined with spaces, so a sentence wrapped over lines reads as one.
        return String.join(" ", testi().stream().map(Text::text).toList());
    }

    /** Attivo si scrive in bianco, spento in grigio. */
    static boolean attivo(String bottone) {
        // startsWith because some buttons, like Manopola, carry a value after the name.
        return testi().stream().filter(t -> t.text().startsWith(bottone)).findFirst().orElseThrow().color() == 0xFFFFFF;
    }

    /** Un clic dove il testo si vede. */
    static void clic(String quale) {
        Text t = testi().stream().filter(x -> x.text().equals(quale)).findFirst().orElseThrow();
        MC.screen.mouseClicked(t.x() + 1, t.y() + 1, 0);
    }

    static void manda(CustomPacketPayload m) {
        PacketDistributor.sendToPlayer(padrone, m);
    }

    /** Un riepilogo come dal server: strato 3 di 4, 7 fatti su 20, 64 giri, manopola a 8, un capo e un operaio. */
    static Messaggi.Riepilogo riepilogo(int stato, int grado, float alSecondo, String chi, List<Integer> scorte) {
        // Layer index 2 shows as 3 of 4, 75%. 7 of 20 is 35%. 40 and 32 are the distance and its
        // maximum.
        return new Messaggi.Riepilogo(stato, 2, 4, 7, 20, 8f, 64f, alSecondo, true, grado > 0, chi, 40, 32, 2, chi,
                false, false, grado, false, false, false, false, scorte, List.of(),
                List.of(new Messaggi.RigaLavoratore("Padrone", 0), new Messaggi.RigaLavoratore("Bruno", 2)));
    }

    /** Un riepilogo col creativo spento e la spunta in vista: chi guarda la puo' accendere o no. */
    static Messaggi.Riepilogo crea(int grado, boolean puoAccendere) {
        return new Messaggi.Riepilogo(0, 2, 4, 7, 20, 8f, 64f, 8f, true, true, "", 40, 32, 2, "",
                true, false, grado, puoAccendere, false, false, false, List.of(), List.of(), List.of());
    }

    static Messaggi.Riepilogo grado(int grado) {
        return riepilogo(0, grado, 8f, "", List.of());
    }

    @Test
    void laVistaStatoDiceStatoStratiVelocitaEDiChiE() {
        apri(640, 480);
        manda(riepilogo(7, 3, 4f, "", List.of()));
        String s = schermo();
        assertTrue(s.contains("Troppo lontana: 40 blocchi, al massimo 32 Strato 3 di 4 (75%) Fatti 7 di 20 (35%) "
                + "Giri: 64 - blocchi al secondo: 4 La manopola frena la forza a 8 blocchi al secondo"), s);
        assertTrue(s.contains("Appunti") && !s.contains("non è tua"));

        // A piena velocita' la manopola non frena; in pausa si dice chi l'ha messa.
        manda(riepilogo(6, 3, 8f, "Mario", List.of()));
        // alSecondo equals the manopola's 8, so no braking line shows.
        assertTrue(schermo().contains("In pausa (l'ha messa Mario)") && !schermo().contains("frena"));

        // A un estraneo: la bombarda che ha gia' il progetto, e che non e' sua.
        manda(riepilogo(9, 0, 8f, "1, 2, 3", List.of()));
        s = schermo();
        assertTrue(s.contains("Progetto occupato dalla bombarda in 1, 2, 3") && s.contains("Non sei del cantiere")
                && s.contains("Questa bombarda non è tua") && !s.contains("Appunti"), s);
    }

    @Test
    void iComandiSiAccendonoColGradoELaManopolaMandaNumeriInteri() {
        apri(640, 480);
        String[] bottoni = {"Accendi", "Pausa", "Prendi progetto", "Da capo", "Manopola", "Ferma"};
        // Quanti bottoni, in quell'ordine, accende ogni grado: estraneo, operaio, vice, capo.
        int[] accesi = {0, 2, 5, 6};
        for (int g = 0; g < 4; g++) {
            manda(grado(g));
            for (int b = 0; b < bottoni.length; b++) assertEquals(b < accesi[g], attivo(bottoni[b]), g + " " + bottoni[b]);
        }

        // Child 5 is the manopola; this depends on widget order.
        var m = MC.screen.children().get(5);
        manda(grado(1));
        // A click at the left end sets the lowest value, but only from vice up.
        MC.screen.mouseClicked(m.getX() + 1, m.getY() + 5, 0);
        assertEquals(32f, bombarda().manopola(), "da operaio la manopola non si muove");
        manda(grado(2));
        MC.screen.mouseClicked(m.getX() + 1, m.getY() + 5, 0);
        assertEquals(1f, bombarda().manopola());
        // Trascinata: sul server arriva il numero intero che la manopola dice.
        MC.screen.mouseDragged(m.getX() + 110, m.getY() + 5, 0, 109, 0);
        assertEquals("Manopola: 13 blocchi al secondo", m.getMessage().getString());
        assertEquals(13f, bombarda().manopola());
        // Le spunte si vedono solo a chi le puo' usare.
        assertFalse(schermo().contains("Crea") || schermo().contains("Recinto"));
    }

    @Test
    void iMaterialiMancantiInTuttoOUnoStratoAllaVolta() {
        apri(640, 480);
        // La tabella di un'altra bombarda qui non si mostra.
        manda(new Messaggi.Tabella(DOVE.offset(0, 1, 0), List.of("minecraft:stone"), List.of(84), List.of()));
        manda(riepilogo(0, 3, 8f, "", List.of()));
        clic("Materiali");
        assertTrue(schermo().contains("Nessun progetto") && !schermo().contains("84"), schermo());
        // Dodici materiali nello strato in corso: ne servono 1..12, in cassa la meta' dei pari.
        List<Integer> totali = new ArrayList<>(), scorte = new ArrayList<>();
        List<Messaggi.VoceStrato> voci = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            totali.add(i + 1);
            scorte.add(i % 2 == 0 ? 0 : (i + 1) / 2);
            voci.add(new Messaggi.VoceStrato(i, i + 1));
        }
        manda(new Messaggi.Tabella(DOVE, Collections.nCopies(12, "minecraft:stone"), totali, List.of(new Messaggi.Strato(2, voci))));
        manda(riepilogo(0, 3, 8f, "", scorte));
        clic("Materiali");
        assertTrue(schermo().contains("Materiali: 78 in tutto"));
        // Prima quelli a cui manca di piu'; undici righe, e la rotella scorre fino in fondo e non oltre.
        assertEquals(List.of("0 / 11", "0 / 9", "0 / 7", "6 / 12", "0 / 5", "5 / 10", "4 / 8", "0 / 3", "3 / 6", "2 / 4",
                "0 / 1"), conti());
        // Eleven rows fit, so the twelfth needs one row of scroll; -5 stops there. Equal
        // shortfalls keep table order: 0 / 5 before 5 / 10.
        MC.screen.mouseScrolled(0, 0, 0, -5);
        assertEquals(List.of("2 / 4", "0 / 1", "1 / 2"), conti().subList(8, 11));
        clic("Totali");
        // With a single layer the arrows are not drawn.
        assertTrue(schermo().contains("Strato 3 (1 di 1)") && !schermo().contains(" < "), "con uno strato solo niente frecce");

        // Due strati: il primo prende le scorte prima del secondo, e le frecce li girano.
        manda(new Messaggi.Tabella(DOVE, List.of("minecraft:stone", "minecraft:dirt"), List.of(10, 5),
                List.of(new Messaggi.Strato(2, List.of(new Messaggi.VoceStrato(0, 6), new Messaggi.VoceStrato(1, 5))),
                        new Messaggi.Strato(3, List.of(new Messaggi.VoceStrato(0, 4))))));
        // Stock 8 stone and 1 dirt. Layer 3 takes 6 stone and the 1 dirt (6 / 6, 1 / 5). Layer 4
        // gets the 2 stone left, out of 4.
        manda(riepilogo(0, 3, 8f, "", List.of(8, 1)));
        assertTrue(schermo().contains(" < > ") && schermo().contains("Strato 3 (1 di 2)"), schermo());
        assertEquals(List.of("1 / 5", "6 / 6"), conti());
        clic(">");
        assertTrue(schermo().contains("Strato 4 (2 di 2)"));
        assertEquals(List.of("2 / 4"), conti());
    }

    static List<String> conti() {
        // Only texts of the form n / m.
        return testi().stream().map(Text::text).filter(t -> t.matches("\\d+ / \\d+")).toList();
    }

    @Test
    void laSquadraInUnaFinestraPiccolaSiGovernaCliccandoDoveSiVede() {
        apri(320, 240);
        server.tick(20);
        // Every text stays inside the 320x240 window.
        assertTrue(testi().stream().allMatch(t -> t.x() < 320 && t.y() < 240), "tutto rimpicciolito nella finestra");
        clic("Lavoratori");
        assertTrue(schermo().contains("Lavoratori Padrone Capo"), schermo());
        // Il nome si scrive nel box; Esc lo lascia senza chiudere, Invio assume.
        clic("Nome del giocatore");
        "Bruno".chars().forEach(c -> MC.screen.charTyped((char) c, 0));
        // 256 is the GLFW Escape key. The 'x' typed after it must not reach the box, or "Bruno"
        // could not be clicked below.
        MC.screen.keyPressed(256, 0, 0);
        MC.screen.charTyped('x', 0);
        assertInstanceOf(SchermataBombarda.class, MC.screen);
        clic("Bruno");
        MC.screen.keyPressed(257, 0, 0);
        assertTrue(schermo().contains("Bruno Operaio"), schermo());

        // I ruoli si accendono solo con uno scelto, e il capo in cima non si sceglie.
        assertFalse(attivo("Promuovi"));
        // The capo's row cannot be chosen.
        clic("Padrone");
        assertFalse(attivo("Promuovi"));
        clic("Bruno");
        assertTrue(attivo("Promuovi"));
        clic("Promuovi");
        assertTrue(schermo().contains("Bruno Vice"), schermo());

        // Il vice assume ma non cambia i ruoli; l'operaio nemmeno assume.
        manda(grado(2));
        // A vice sees the name box but no Promuovi.
        assertTrue(schermo().contains("Nome del giocatore") && !schermo().contains("Promuovi"));
        manda(grado(1));
        assertFalse(schermo().contains("Nome del giocatore"));
    }

    @Test
    void mentreMandaIlProgettoSoloLAvanzamentoPoiLeSpunteMandanoCreaERecinto() {
        apri(640, 480);
        server.tick(20);
        // A one-block placement selected, so Prendi progetto has something to send.
        SchematicPlacement p = new SchematicPlacement();
        BlockPos q = new BlockPos(10, 64, 0);
        p.addSubRegion("a", new Box(q, q));
        p.setBlock(q, Blocks.STONE.defaultBlockState());
        DataManager.getSchematicPlacementManager().setSelectedSchematicPlacement(p);
        clic("Prendi progetto");
        // While sending, progress replaces the status view.
        assertTrue(schermo().contains("Sto mandando il progetto: 0%") && !schermo().contains("Giri"), schermo());
        // Arrivato in un tick il progetto, il capo puo' accendere il recinto; l'operatore, il modo creativo.
        MC.tick();
        server.tick(20);
        clic("Recinto");
        assertTrue(bombarda().recintoAcceso());
        // La spunta Crea la clicca solo chi puo' accenderla: il vice operatore si', l'operaio no.
        manda(crea(1, false));
        clic("Crea");
        assertFalse(bombarda().modoCreativo());
        manda(crea(2, true));
        clic("Crea");
        assertTrue(bombarda().modoCreativo());
    }
}
