/*
 * Drives a bombarda's crew through a running server and client. Each test places a fresh bombarda
 * with piazza, which also stores it in the shared static b. It then sends Personale or Ordino
 * packets as whichever player the client is connected to, and reads back the last chat line that
 * player got. Replies are compared with translated keys built by testo, and crew order with the
 * newest Riepilogo the capo received. Because b, quante and the client connection are shared
 * static state, every helper reconnects the client to its player before sending.
 */
package it.sydetro.opus.bombarda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import it.sydetro.opus.Impostazioni;
import it.sydetro.opus.registro.Registro;
import it.sydetro.opus.rete.Messaggi;
import it.sydetro.opus.rete.Messaggi.Mossa;
import it.sydetro.opus.rete.Messaggi.RigaLavoratore;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** La squadra della bombarda: il capo assume dalla schermata, i ruoli, i gradi. */
class SquadraTest {
    @TempDir
    static Path gioco;
    static MinecraftServer server;
    static ServerPlayer capo, mario, luigi;
    /**
     * Counts bombarde placed so far; piazza turns it into x = 2 * quante - 3, giving -3, -1, 1, 3
     * and so on, so each test builds on its own block two apart from the last.
     */
    static int quante = 0;
    static BombardaBlockEntity b;

    @BeforeAll
    static void avvia() {
        ModLoader.load(gioco, Dist.CLIENT);
        Impostazioni.tutti(true);
        server = new MinecraftServer(gioco.resolve("world"));
        server.start();
        // All three join at level 0, unlike Admin later at level 2, whom the tests treat as an
        // operator outside the crew.
        capo = server.connect("Capo", 0);
        mario = server.connect("Mario", 0);
        luigi = server.connect("Luigi", 0);
        // "Vecchio" ha gia' giocato, col conto che oggi si chiama "Nuovo".
        server.getProfileCache().add(new GameProfile(
                UUID.nameUUIDFromBytes("OfflinePlayer:Nuovo".getBytes(StandardCharsets.UTF_8)), "Vecchio"));
        // Both GUI sizes are set once, before any screen opens, so every screen in these tests is
        // laid out for a 1000 by 1000 window.
        Minecraft.getInstance().guiWidth = Minecraft.getInstance().guiHeight = 1000;
    }

    /** Il Capo piazza una bombarda nuova, e il client torna suo. */
    static BombardaBlockEntity piazza() {
        Minecraft.getInstance().connect(capo);
        BlockPos b = new BlockPos(2 * quante++ - 3, 64, 3);
        // The item goes in the selected hotbar slot, because placeBlock places whatever the capo
        // is holding.
        capo.getInventory().setItem(capo.getInventory().selected, new ItemStack(Registro.BOMBARDA_OGGETTO.get()));
        assertTrue(capo.placeBlock(b, Direction.UP));
        // Storing into the static b is what points mossa and ordina at this new bombarda.
        return SquadraTest.b = (BombardaBlockEntity) server.overworld().getBlockEntity(b);
    }

    /** Manda una mossa come il giocatore del client. */
    static String mossa(ServerPlayer chi, Mossa m, String nome) {
        // The packet is sent as whoever the client is connected to, so switching first makes chi
        // the sender.
        Minecraft.getInstance().connect(chi);
        PacketDistributor.sendToServer(new Messaggi.Personale(b.getBlockPos(), m.ordinal(), nome));
        return ultimo(chi);
    }

    /**
     * Like mossa, but sends a bombarda command as its ordinal, with a fixed third value of 0.
     */
    static String ordina(ServerPlayer chi, Messaggi.Comando c) {
        Minecraft.getInstance().connect(chi);
        PacketDistributor.sendToServer(new Messaggi.Ordino(b.getBlockPos(), c.ordinal(), 0));
        return ultimo(chi);
    }

    /** L'ultima riga vista, dopo aver lasciato finire la ricerca del nome. */
    static String ultimo(ServerPlayer chi) {
        // Joining a profile-cache lookup lets any pending name search finish, and the tick then
        // runs the server so the reply reaches chi.
        server.getProfileCache().getAsync("").join();
        server.tick();
        // Returns an empty string when chi has no messages, so a missing reply fails the equality
        // check instead of throwing.
        return chi.messages.isEmpty() ? "" : chi.messages.get(chi.messages.size() - 1);
    }

    static String testo(String chiave, Object... argomenti) {
        // The key is appended to "opus", so ".cantiere.assunto" with "Mario" resolves to that
        // entry's text with Mario filled in.
        return Component.translatable("opus" + chiave, argomenti).getString();
    }

    static Messaggi.Riepilogo riepilogo() {
        // Takes the newest Riepilogo the capo received; get throws if none arrived yet.
        var tutti = capo.received.stream().filter(m -> m instanceof Messaggi.Riepilogo).toList();
        return (Messaggi.Riepilogo) tutti.get(tutti.size() - 1);
    }

    /** Clicca la casella del nome (null) o il bottone con quel testo. */
    static void clicca(String testo) {
        AbstractWidget w = Minecraft.getInstance().screen.children().stream().filter(x -> x.visible && (testo == null
                ? x instanceof EditBox : x.getMessage().getString().equals(testo))).findFirst().orElseThrow();
        // Clicks two pixels inside the widget's top-left corner with the left button.
        Minecraft.getInstance().screen.mouseClicked(w.getX() + 2, w.getY() + 2, 0);
    }

    /** Scrive il nome nella casella e preme "+" (o Invio). */
    static String assumi(String nome, boolean invio) {
        // Focusing the name box first makes the typed characters go into it.
        clicca(null);
        var schermata = Minecraft.getInstance().screen;
        for (char c : nome.toCharArray()) schermata.charTyped(c, 0);
        // 257 is the Enter key code, the same as pressing the "+" button.
        if (invio) schermata.keyPressed(257, 0, 0);
        else clicca("+");
        // Reads the capo's chat, since the capo is the one typing into the screen.
        return ultimo(capo);
    }

    @Test
    void ilCapoAssumeDallaSchermataEVedeLaSquadra() {
        // Opening the block shows the screen; the 20 ticks let the first Riepilogo arrive before
        // clicking.
        capo.useBlock(piazza().getBlockPos(), Direction.NORTH);
        server.tick(20);
        clicca(testo(".schermata.vista_lavoratori"));
        assertEquals(testo(".cantiere.assunto", "Mario"), assumi("Mario", false));
        // Fuori gioco: lo trova la cache dei profili, fuori dal thread del server.
        assertEquals(testo(".cantiere.assunto", "Vecchio"), assumi("Vecchio", true));
        assertEquals(testo(".cantiere.chi_e", "Nessuno"), assumi("Nessuno", false));
        assertEquals(testo(".cantiere.gia_dentro", "Capo"), assumi("Capo", false));
        assertEquals(testo(".cantiere.gia_dentro", "Mario"), assumi("Mario", false));
        int righe = capo.messages.size(); // un nome vuoto non manda niente
        assumi("", false);
        assertEquals(righe, capo.messages.size());

        // Il capo in cima, col suo grado; il clic su Vecchio e PROMUOVI lo fa vice, e i vice
        // vengono prima degli operai.
        assertEquals(List.of(new RigaLavoratore("Capo", 0), new RigaLavoratore("Mario", 2),
                new RigaLavoratore("Vecchio", 2)), riepilogo().squadra());
        // Finds where "Vecchio" was drawn and clicks on it to select that row.
        var testi = Minecraft.getInstance().renderScreen(0, 0).texts;
        var riga = testi.stream().filter(t -> t.text().equals("Vecchio")).findFirst().orElseThrow();
        Minecraft.getInstance().screen.mouseClicked(riga.x() + 2, riga.y() + 2, 0);
        clicca(testo(".cantiere.promuovi"));
        assertEquals(testo(".cantiere.promosso", "Vecchio"), ultimo(capo));
        assertEquals(List.of(new RigaLavoratore("Capo", 0), new RigaLavoratore("Vecchio", 1),
                new RigaLavoratore("Mario", 2)), riepilogo().squadra());
        // The capo himself sees the CAPO rank in his Riepilogo.
        assertEquals(BombardaBlockEntity.Grado.CAPO.ordinal(), riepilogo().grado());
    }

    @Test
    void iRuoliSeguonoIlGrado() {
        piazza();
        mossa(capo, Mossa.AGGIUNGI, "Mario");
        assertEquals(testo(".cantiere.promosso", "Mario"), mossa(capo, Mossa.PROMUOVI, "Mario"));
        // Il vice assume ma non tocca i ruoli.
        assertEquals(testo(".cantiere.assunto", "Luigi"), mossa(mario, Mossa.AGGIUNGI, "Luigi"));
        assertEquals(testo(".cantiere.non_ti_spetta"), mossa(mario, Mossa.PROMUOVI, "Luigi"));
        assertEquals(testo(".cantiere.declassato", "Mario"), mossa(capo, Mossa.DECLASSA, "Mario"));
        // L'operaio ne' l'uno ne' l'altro.
        assertEquals(testo(".cantiere.non_ti_spetta"), mossa(mario, Mossa.AGGIUNGI, "Vecchio"));
        assertEquals(testo(".cantiere.cacciato", "Luigi"), mossa(capo, Mossa.CACCIA, "Luigi"));
        // Firing Luigi a second time is refused because he is no longer in the crew.
        assertEquals(testo(".cantiere.non_del_cantiere", "Luigi"), mossa(capo, Mossa.CACCIA, "Luigi"));
        // Un operatore fuori squadra conta come il capo.
        var admin = server.connect("Admin", 2);
        assertEquals(testo(".cantiere.promosso", "Mario"), mossa(admin, Mossa.PROMUOVI, "Mario"));
        // The capo is not stored in gente(), so after Luigi is fired only Mario remains, promoted
        // to VICE by the Admin.
        assertEquals(List.of(new Squadra.Lavoratore(mario.getUUID(), "Mario", Squadra.Ruolo.VICE)), b.squadra().gente());
    }

    @Test
    void laSquadraComandaLaBombardaPerGrado() {
        piazza();
        // Vecchio's cached profile carries Nuovo's offline UUID, so hiring Vecchio puts Nuovo in
        // the crew.
        mossa(capo, Mossa.AGGIUNGI, "Vecchio");
        var nuovo = server.connect("Nuovo", 0);
        // Luigi is outside the crew, so he is told the bombarda belongs to Capo.
        assertEquals(testo(".messaggio.non_e_tua", "Capo"), ordina(luigi, Messaggi.Comando.ACCENDI));
        // L'operaio accende, ma non ferma; e il suo nome nuovo entra in squadra.
        ordina(nuovo, Messaggi.Comando.ACCENDI);
        assertTrue(b.accesa());
        assertEquals(testo(".cantiere.non_ti_spetta"), ordina(nuovo, Messaggi.Comando.FERMA));
        assertTrue(b.accesa());
        // Once the player acts under his current name, the crew entry shows Nuovo instead of
        // Vecchio.
        assertEquals("Nuovo", b.squadra().gente().get(0).nome());
        // Disconnected so Nuovo stays out of later tests.
        server.disconnect(nuovo);
    }

    @Test
    void nonPiuDiVentiquattro() {
        piazza();
        // Each P<i> joins before being hired; after MASSIMO hires the crew is at its limit.
        for (int i = 0; i < Squadra.MASSIMO; i++) {
            server.connect("P" + i, 0);
            assertEquals(testo(".cantiere.assunto", "P" + i), mossa(capo, Mossa.AGGIUNGI, "P" + i));
        }
        assertEquals(testo(".cantiere.gia_dentro", "Mario"), mossa(capo, Mossa.AGGIUNGI, "Mario"));
    }
}
