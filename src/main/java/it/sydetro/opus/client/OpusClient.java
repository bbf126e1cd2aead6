/*
 * Registers the client-only pieces on the mod bus: the bombarda menu screen, the block entity
 * renderer and the extra barrel model. At client setup it also hooks two game-bus listeners. On
 * each client tick the uploader, the flights and the aim smoothing advance, in that order. On
 * logout the upload stops and the flights are cleared. The public static methods take decoded
 * server messages and hand each one to SchermataBombarda, Voli or Caricatore.
 */
package it.sydetro.opus.client;

import it.sydetro.opus.Opus;
import it.sydetro.opus.registro.Registro;
import it.sydetro.opus.rete.Messaggi;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Il lato del Client: quello che c'è solo nel gioco, e non sul server.
 */
@EventBusSubscriber(modid = Opus.ID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class OpusClient {

    private OpusClient() {}

    @SubscribeEvent
    public static void avvio(FMLClientSetupEvent evento) {
        // These listeners go on NeoForge.EVENT_BUS, the game bus, rather than the mod bus that the
        // class annotation targets; the parameter type of each method reference picks the event it
        // receives.
        NeoForge.EVENT_BUS.addListener(OpusClient::tick);
        NeoForge.EVENT_BUS.addListener(OpusClient::uscito);
    }

    @SubscribeEvent
    public static void schermate(RegisterMenuScreensEvent evento) {
        // The screen factory is bound to the registered menu type, so opening that menu on the
        // client builds a SchermataBombarda.
        evento.register(Registro.BOMBARDA_SCHERMATA.get(), SchermataBombarda::new);
    }

    @SubscribeEvent
    public static void disegnatori(EntityRenderersEvent.RegisterRenderers evento) {
        evento.registerBlockEntityRenderer(Registro.BOMBARDA_ENTITA.get(), DisegnoBombarda::new);
    }

    @SubscribeEvent
    public static void modelliInPiu(ModelEvent.RegisterAdditional evento) {
        // Registering CANNA as an additional model makes it baked even though no block state uses
        // it, so that DisegnoBombarda can look it up by this location when drawing the barrel.
        evento.register(DisegnoBombarda.CANNA);
    }

    // ------------------------------------------------------------------
    // LE ORECCHIE: il tick del client e l'uscita dal mondo
    // ------------------------------------------------------------------

    private static void tick(ClientTickEvent.Post evento) {
        Caricatore.tick();
        Voli.tick();

        // The renderer's resting elevation is passed in so that aims left idle are steered back to
        // the same pose the renderer draws when there is no aim.
        Mire.tick(DisegnoBombarda.ALZO_A_RIPOSO);
    }

    private static void uscito(ClientPlayerNetworkEvent.LoggingOut evento) {
        Caricatore.scollegato();
        Voli.svuota();
    }

    // ------------------------------------------------------------------
    // I MESSAGGI DAL SERVER
    // ------------------------------------------------------------------

    public static void riepilogo(Messaggi.Riepilogo messaggio) {
        SchermataBombarda.riepilogoArrivato(messaggio);
    }

    /* La tabella arrivata va alla schermata della bombarda */
    public static void tabella(Messaggi.Tabella messaggio) {
        SchermataBombarda.tabellaArrivata(messaggio);
    }

    /** I colpi sparati diventano voli in aria. */
    public static void colpi(Messaggi.Colpi messaggio) {
        Voli.arrivati(messaggio);
    }

    /** La risposta del server alla proposta di un progetto. */
    public static void risposta(Messaggi.Rispondo messaggio) {
        // Caricatore ignores the answer unless the position matches the bombarda of the upload now
        // in progress.
        Caricatore.rispostaDalServer(messaggio.bombarda(), messaggio.mandalo());
    }
}
