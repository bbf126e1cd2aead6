/*
 * Wires the mod into NeoForge: the constructor loads the settings from the config folder first,
 * then hooks mod-bus listeners for network payloads, chunk tickets and the creative tab, and
 * registers this instance and Guardia on the game bus for commands, server start and stop, and
 * ticks. The project store is opened when the server starts and dropped when it stops, so
 * magazzino() returns null outside that window. Every twentieth server tick it runs Ricevitore
 * cleanup and sends a summary to each player who has a bombarda menu open. The material table and
 * the summary both come from materiali(), so per-item stock, done counts and per-layer rows line
 * up on the same row index.
 */
package it.sydetro.opus;

import it.sydetro.opus.bombarda.BombardaBlockEntity;
import it.sydetro.opus.bombarda.BombardaMenu;
import it.sydetro.opus.bombarda.Cantieri;
import it.sydetro.opus.bombarda.Scansione;
import it.sydetro.opus.bombarda.Squadra;
import it.sydetro.opus.client.OpusClient;
import it.sydetro.opus.comando.ComandoOpus;
import it.sydetro.opus.magazzino.Magazzino;
import it.sydetro.opus.progetto.Progetto;
import it.sydetro.opus.protezione.Guardia;
import it.sydetro.opus.registro.Registro;
import it.sydetro.opus.rete.Messaggi;
import it.sydetro.opus.rete.Ricevitore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.common.world.chunk.TicketController;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point del mod: carica le impostazioni, tira su il registro, la
 * rete, i comandi e la protezione.
 */
@Mod(Opus.ID)
public final class Opus {

    /**
     * Also the namespace of the chunk ticket controller's resource location below.
     */
    public static final String ID = "opus";
    /**
     * Shared logger; Impostazioni also writes its load and save errors here.
     */
    public static final Logger REGISTRO = LoggerFactory.getLogger("Opus");

    /** I biglietti che tengono caricati i chunk dei cantieri. */
    public static final TicketController BIGLIETTI = new TicketController(
            ResourceLocation.fromNamespaceAndPath(ID, "cantiere"));

    /** Il magazzino dei progetti, aperto all'avvio del server. */
    private static Magazzino magazzino;

    /**
     * Runs once when NeoForge builds the mod; the settings must be loaded before anything below
     * reads Impostazioni.dati().
     */
    public Opus(IEventBus canale, ModContainer contenitore) {
        // Le manopole prima di tutto: il resto del mondo ci si appoggia.
        Impostazioni.carica(FMLPaths.CONFIGDIR.get());

        Registro.registra(canale);

        // These three go on the mod bus because payload, ticket-controller and creative-tab events
        // are fired there, not on the game bus.
        canale.addListener(this::messaggi);
        canale.addListener(this::biglietti);
        canale.addListener(this::creativo);

        // register(this) picks up the instance's @SubscribeEvent methods (comandi, serverAcceso,
        // serverSpento, tick); passing Guardia.class registers only its static handlers.
        NeoForge.EVENT_BUS.register(this);
        // Il guardiano della protezione.
        NeoForge.EVENT_BUS.register(Guardia.class);
    }

    /** Registra il controllore dei biglietti dei chunk. */
    private void biglietti(RegisterTicketControllersEvent evento) {
        // BIGLIETTI has to be registered through this event before any ticket can be issued with
        // it.
        evento.register(BIGLIETTI);
    }

    /** Il canale di rete, versione "4": quattro messaggi verso il server,
     * quattro verso il client, questi ultimi eseguiti sul thread del client. */
    private void messaggi(RegisterPayloadHandlersEvent evento) {
        // Both sides register the channel under this version string, and a peer with a different
        // string does not match it.
        PayloadRegistrar posta = evento.registrar("4");
        posta.playToServer(Messaggi.Chiedo.TIPO, Messaggi.Chiedo.CODICE, Ricevitore::chiedo);
        posta.playToServer(Messaggi.Pezzo.TIPO, Messaggi.Pezzo.CODICE, Ricevitore::pezzo);
        posta.playToServer(Messaggi.Ordino.TIPO, Messaggi.Ordino.CODICE, Ricevitore::ordino);
        posta.playToServer(Messaggi.Personale.TIPO, Messaggi.Personale.CODICE, Ricevitore::personale);
        // Each client-bound handler calls enqueueWork, so the OpusClient methods run on the
        // client's main thread and not on the thread that delivered the payload.
        posta.playToClient(Messaggi.Riepilogo.TIPO, Messaggi.Riepilogo.CODICE,
                (m, c) -> c.enqueueWork(() -> OpusClient.riepilogo(m)));
        posta.playToClient(Messaggi.Tabella.TIPO, Messaggi.Tabella.CODICE,
                (m, c) -> c.enqueueWork(() -> OpusClient.tabella(m)));
        posta.playToClient(Messaggi.Colpi.TIPO, Messaggi.Colpi.CODICE,
                (m, c) -> c.enqueueWork(() -> OpusClient.colpi(m)));
        posta.playToClient(Messaggi.Rispondo.TIPO, Messaggi.Rispondo.CODICE,
                (m, c) -> c.enqueueWork(() -> OpusClient.risposta(m)));
    }

    /** L'oggetto bombarda sta nel tab "Funzionale" del menu creativo. */
    private void creativo(BuildCreativeModeTabContentsEvent evento) {
        // Tab keys are compared by reference; the bombarda item is offered in the
        // functional-blocks tab only.
        if (evento.getTabKey() == CreativeModeTabs.FUNCTIONAL_BLOCKS) {
            evento.accept(Registro.BOMBARDA_OGGETTO.get());
        }
    }

    @SubscribeEvent
    public void comandi(RegisterCommandsEvent evento) {
        ComandoOpus.registra(evento.getDispatcher());
    }

    @SubscribeEvent
    public void serverAcceso(ServerStartedEvent evento) {
        try {
            // If opening fails, magazzino stays null and every caller of magazzino() sees null
            // until the next successful start.
            magazzino = new Magazzino(evento.getServer());
        } catch (IOException e) {
            REGISTRO.error("il magazzino dei progetti non si apre: le bombarde non lavoreranno", e);
        }
    }

    @SubscribeEvent
    public void serverSpento(ServerStoppingEvent evento) {
        // Clears the building sites and the protection state and drops the store, so nothing from
        // this server carries over into the next start.
        Cantieri.svuota();
        Guardia.scorda();
        magazzino = null;
    }

    /** Conta i tick del server: il lavoro qui sotto si fa uno ogni venti. */
    private int contaTick = 0;

    @SubscribeEvent
    public void tick(ServerTickEvent.Post evento) {
        MinecraftServer server = evento.getServer();
        // The pre-increment means the work runs on counts 20, 40, 60 and so on; the counter is per
        // instance and separate from server.getTickCount().
        if (++contaTick % 20 != 0) return;
        Ricevitore.faiPulizia(server.getTickCount());
        mandaRiepiloghi(server);
    }

    /** Ogni secondo, il riepilogo a chi tiene aperta una bombarda.
     * Chi non ha la bombarda aperta non riceve nulla. */
    private void mandaRiepiloghi(MinecraftServer server) {
        for (ServerPlayer chi : server.getPlayerList().getPlayers()) {
            // Players with any other menu open, or only their inventory, are skipped.
            if (!(chi.containerMenu instanceof BombardaMenu schermata)) continue;
            BombardaBlockEntity bombarda = schermata.bombarda();
            if (bombarda == null || bombarda.isRemoved()) continue;
            // The result is ignored here, because riepilogo() copes with a missing project;
            // mandaTabella() stops instead when this returns false.
            bombarda.assicuratiAperto();
            PacketDistributor.sendToPlayer(chi, riepilogo(chi, bombarda));
        }
    }

    /**
     * I materiali di un progetto per oggetto: le voci posabili della
     * tavolozza che danno lo stesso oggetto si sommano in una riga sola.
     */
    private static Materiali materiali(Progetto progetto) {
        // Palette entry 0 is never counted, and the loop stops at the shorter of the totals and
        // the palette. Example: entries 3 and 5 with totals 10 and 4 that give the same item
        // become a single row with 14, and both 3 and 5 map to row 0.
        List<String> oggetti = new ArrayList<>();
        List<Integer> totali = new ArrayList<>();
        Map<String, Integer> posizioneDiOggetto = new HashMap<>();
        Map<Integer, Integer> posizioneDiVoce = new HashMap<>();
        int[] quanti = progetto.testa().totali();
        for (int voce = 1; voce < quanti.length && voce < progetto.tavolozza().length; voce++) {
            if (quanti[voce] <= 0 || !progetto.posabile(voce)) continue;
            String nome = BuiltInRegistries.ITEM
                    .getKey(Progetto.oggettoDi(progetto.tavolozza()[voce])).toString();
            Integer dove = posizioneDiOggetto.get(nome);
            // Rows are numbered in first-seen order, which keeps oggetti and totali parallel.
            if (dove == null) {
                dove = oggetti.size();
                posizioneDiOggetto.put(nome, dove);
                oggetti.add(nome);
                totali.add(0);
            }
            totali.set(dove, totali.get(dove) + quanti[voce]);
            posizioneDiVoce.put(voce, dove);
        }
        return new Materiali(oggetti, totali, posizioneDiVoce);
    }

    /**
     * Manda al giocatore la tabella grossa: i materiali e, strato per
     * strato, quanti ne servono di ciascuno.
     */
    public static void mandaTabella(ServerPlayer chi, BombardaBlockEntity bombarda) {
        if (!bombarda.assicuratiAperto()) return;
        Progetto progetto = bombarda.progetto();
        if (progetto == null) return;

        Materiali m = materiali(progetto);
        // Gli strati si numerano a partire dal primo della scansione.
        int primo = bombarda.scansione() == null ? 0 : bombarda.scansione().primoStrato();
        List<Messaggi.Strato> strati = new ArrayList<>();
        short[][] vociStrato = progetto.testa().vociStrato();
        int[][] quantiStrato = progetto.testa().quantiStrato();
        if (vociStrato != null) {
            for (int y = 0; y < vociStrato.length; y++) {
                // A layer is left out when it has no entries or none of its entries maps to a row,
                // so the client gets a sparse list that carries each layer's index.
                if (vociStrato[y].length == 0) continue;
                Map<Integer, Integer> perPosizione = new LinkedHashMap<>();
                for (int i = 0; i < vociStrato[y].length; i++) {
                    Integer dove = m.posizioneDiVoce().get((int) vociStrato[y][i]);
                    // quantiStrato[y] is read at the same index as vociStrato[y]; entries that
                    // share an item row are summed, and entries with no row (not placeable or zero
                    // in total) are dropped.
                    if (dove != null) perPosizione.merge(dove, quantiStrato[y][i], Integer::sum);
                }
                if (perPosizione.isEmpty()) continue;
                List<Messaggi.VoceStrato> righe = new ArrayList<>(perPosizione.size());
                perPosizione.forEach((dove, quante) -> righe.add(new Messaggi.VoceStrato(dove, quante)));
                strati.add(new Messaggi.Strato(y - primo, righe));
            }
        }
        PacketDistributor.sendToPlayer(chi, new Messaggi.Tabella(
                bombarda.getBlockPos(), m.oggetti(), m.totali(), strati));
    }

    /** Manda subito il riepilogo, senza aspettare il giro di ogni secondo. */
    public static void mandaRiepilogoSubito(ServerPlayer chi, BombardaBlockEntity bombarda) {
        if (bombarda == null || bombarda.isRemoved()) return;
        PacketDistributor.sendToPlayer(chi, riepilogo(chi, bombarda));
    }

    /**
     * Without a project, stock and done lists go out empty. Otherwise stock is read from the
     * site's item census, or 0 with no site, and done counts only the layer the scan is on, adding
     * giustiPerVoce() entry by entry.
     */
    private static Messaggi.Riepilogo riepilogo(ServerPlayer chi, BombardaBlockEntity bombarda) {
        Progetto progetto = bombarda.progetto();
        List<Integer> scorte = new ArrayList<>();
        List<Integer> fatti = new ArrayList<>();
        if (progetto != null) {
            Materiali m = materiali(progetto);
            Map<Item, Integer> inCassa = bombarda.cantiere() == null
                    ? Map.of() : bombarda.cantiere().censimentoOggetti();
            for (String nome : m.oggetti()) {
                // The name came from this same registry's key, so parsing it gives back the item
                // it was built from.
                Item oggetto = BuiltInRegistries.ITEM
                        .get(ResourceLocation.parse(nome));
                scorte.add(inCassa.getOrDefault(oggetto, 0));
                fatti.add(0);
            }
            Scansione scansione = bombarda.scansione();
            if (scansione != null) {
                short[][] vociStrato = progetto.testa().vociStrato();
                int y = scansione.stratoDelRiquadro();
                if (vociStrato != null && y >= 0 && y < vociStrato.length) {
                    int[] giusti = scansione.giustiPerVoce();
                    // Bounded by both the layer's entries and giustiPerVoce(), since the two
                    // arrays are read at the same index.
                    for (int i = 0; i < vociStrato[y].length && i < giusti.length; i++) {
                        Integer dove = m.posizioneDiVoce().get((int) vociStrato[y][i]);
                        if (dove != null) fatti.set(dove, fatti.get(dove) + giusti[i]);
                    }
                }
            }
        }
        // La squadra: il padrone in cima (0), poi i vice (1) e gli altri (2).
        List<Messaggi.RigaLavoratore> squadra = new ArrayList<>();
        // The owner is always the first row with role 0, shown as "?" when the stored name is
        // empty.
        squadra.add(new Messaggi.RigaLavoratore(
                bombarda.nomePadrone().isEmpty() ? "?" : bombarda.nomePadrone(), 0));
        for (Squadra.Lavoratore l : bombarda.squadra().gente()) {
            squadra.add(new Messaggi.RigaLavoratore(l.nome(),
                    l.ruolo() == Squadra.Ruolo.VICE ? 1 : 2));
        }
        // Only the rows after the owner are sorted; List.sort is stable, so workers with the same
        // role keep their crew order.
        squadra.subList(1, squadra.size())
                .sort(Comparator.comparingInt(Messaggi.RigaLavoratore::ruolo));
        // With no scan, all four scan counters go out as 0; speed is sent as an absolute value,
        // and distance is floored at 0 and then cut to an int.
        return new Messaggi.Riepilogo(bombarda.statoMostrato(chi).ordinal(),
                bombarda.scansione() == null ? 0 : bombarda.scansione().strato(),
                bombarda.scansione() == null ? 0 : bombarda.scansione().strati(),
                bombarda.scansione() == null ? 0 : bombarda.scansione().giustiNelloStrato(),
                bombarda.scansione() == null ? 0 : bombarda.scansione().daFareNelloStrato(),
                bombarda.manopola(),
                Math.abs(bombarda.getSpeed()),
                bombarda.blocchiAlSecondo(),
                !bombarda.impronta().isEmpty(),
                bombarda.comandabileDa(chi),
                bombarda.chiHaPausato(),
                (int) Math.max(0.0, bombarda.distanzaDalProgetto()),
                Impostazioni.dati().distanzaMassima,
                Impostazioni.dati().distanzaMinima,
                bombarda.occupataDa() == null ? "" : bombarda.occupataDa().toShortString(),
                bombarda.puoCreare(), bombarda.modoCreativo(),
                bombarda.gradoDi(chi).ordinal(),
                bombarda.puoAccendereCrea(chi), bombarda.puoSpegnereCrea(chi),
                bombarda.recintoAcceso(), bombarda.puoRecinto(chi),
                scorte, fatti, squadra);
    }

    /** Gli oggetti coi loro totali, e per ogni voce della tavolozza la riga del suo oggetto. */
    private record Materiali(List<String> oggetti, List<Integer> totali, Map<Integer, Integer> posizioneDiVoce) {}

    /** Il magazzino dei progetti; null se il server non è acceso o il
     * magazzino non si è aperto. Il server passato non si usa. */
    public static Magazzino magazzino(MinecraftServer server) {
        return magazzino;
    }
}
