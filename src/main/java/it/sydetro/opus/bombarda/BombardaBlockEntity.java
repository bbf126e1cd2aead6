package it.sydetro.opus.bombarda;

import com.mojang.authlib.GameProfile;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import it.sydetro.opus.Impostazioni;
import it.sydetro.opus.Opus;
import it.sydetro.opus.magazzino.Magazzino;
import it.sydetro.opus.progetto.Progetto;
import it.sydetro.opus.protezione.Guardia;
import it.sydetro.opus.protezione.Recinti;
import it.sydetro.opus.protezione.Recinto;
import it.sydetro.opus.rete.Messaggi;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Il cervello della bombarda.
 *
 * <p>La velocita' segue il giro dell'albero: piu' giri, piu' blocchi al secondo, fino al
 * tetto. La manopola limita quello che l'albero porta, non lo aumenta: l'albero ha sempre
 * l'ultima parola.
 *
 * <p>Se resta mezz'ora ferma senza materiale e non c'e' nessuno collegato, molla progetto e
 * chunk e va in letargo: si sveglia appena qualcuno le chiede qualcosa o si avvicina.
 * Comanda il padrone o la sua {@link #squadra}, per gradi: l'operaio avvia, il vice comanda
 * e assume, il capo ferma e assegna i ruoli.
 */
public class BombardaBlockEntity extends KineticBlockEntity implements MenuProvider {

    /**
     * Below this shaft speed, in either direction, the cannon counts as having no force.
     */
    public static final float GIRI_MINIMI = 8f;
    /**
     * Turns per block a second: 64 turns give 8 blocks a second before the dial and ceilings
     * apply.
     */
    public static final float GIRI_PER_BLOCCO = 8f;
    /**
     * Hard ceiling on blocks a second, whatever the config or the dial allows.
     */
    public static final float TETTO_BLOCCHI = 32f;

    /** Ogni quanti tick, in attesa di materiale, riprova lo strato. */
    private static final int RIPROVA_OGNI = 20;

    /** Dopo quanti tick ferma senza materiale smette di tenere il suo chunk. */
    private static final int DORMI_DOPO = 1200;

    /** Quante caselle prova a leggere per ogni tick in marcia. */
    private static final int CASELLE_PER_TICK = 20000;

    /** Quanti tick ferma senza materiale prima di andare in letargo, se nessuno e' collegato. */
    private static final int LETARGO_DOPO = 36000;

    /** Entro quanti blocchi un giocatore la sveglia dal letargo. */
    private static final int RAGGIO_SVEGLIA = 64;

    /** Tick da lasciare fra due suoni di sparo, anche se la velocita' vorrebbe piu' colpi. */
    private static final int TICK_FRA_SPARI = 4;

    /** Quanti tick di nessuno attorno prima di chiudere progetto e chunk. */
    private static final int PAZIENZA_APERTURA = 600;

    /** I gradi della squadra, dal meno al piu'. L'ordine e' il permesso. */
    public enum Grado { ESTRANEO, OPERAIO, VICE, CAPO }

    /**
     * The order matters for saving: write stores ordinal() and read maps it back. Only append new
     * states at the end.
     */
    public enum Stato {
        SPENTA, IN_MARCIA, IN_CODA, IN_ATTESA, FINITA, SENZA_FORZA,
        IN_PAUSA, TROPPO_LONTANA, TROPPO_VICINA, PROGETTO_OCCUPATO, IN_LETARGO,
        CASSE_PIENE, RIFORNIMENTO, PROGETTO_PERSO
    }

    private String impronta = "";
    /** L'impronta del progetto che non si e' aperto, per non riprovarlo a ogni tick. */
    private String improntaPersa = "";
    /** Chi l'ha piazzata. */
    private UUID padrone;
    private String nomePadrone = "";
    /** La manopola: i blocchi al secondo chiesti. */
    private float manopola = TETTO_BLOCCHI;
    private boolean accesa = false;
    private boolean inPausa = false;
    /** Il nome di chi ha pausato, per dirlo a chiunque guardi. Separato dal padrone. */
    private String chiHaPausato = "";
    /** Chi comanda il lavoro oltre al padrone. */
    private final Squadra squadra = new Squadra();
    /** Rifornimento creativo delle casse. */
    private boolean modoCreativo = false;
    /** L'id del recinto acceso, o null. */
    private UUID recinto;

    private CompoundTag cursoreSalvato = new CompoundTag();
    private Stato stato = Stato.SPENTA;
    /** In creativo le casse sono piene ma il lavoro aspetta ancora materiale. */
    private boolean cassePiene = false;
    private Progetto progetto;
    private Scansione scansione;
    private CantiereMondo cantiere;
    /** La frazione di colpo avanzata dai tick precedenti. */
    private float avanzo = 0f;
    private int attesa = 0;
    /** Da quanti tick non c'e' nessuno attorno. Resetta a chiunque tocchi il tavolo. */
    private int senzaSpettatori = 0;
    /** I tick passati in attesa di materiale. */
    private int fermaSenzaMateriale = 0;
    private boolean chunkSuoTenuto = false;
    /** In letargo: niente progetto ne' chunk finche' qualcuno non si avvicina. Salvato. */
    private boolean inLetargo = false;

    /** Il taccuino della bombarda, riportato sugli appunti. */
    private final Deque<Nota> note = new ArrayDeque<>();
    /** Da controllare da dove arriva la forza: appena si accende, e dopo ogni lettura. */
    private boolean impiantoDaControllare = true;
    private long ultimoSparo = 0L;
    /** Tick che mancano alla prossima riscrittura degli appunti. */
    private int quandoRiscrivere = 0;
    private final ItemStackHandler appunti = new ItemStackHandler(1) {
        @Override public boolean isItemValid(int casella, net.minecraft.world.item.ItemStack pila) {
            return Appunti.sonoAppunti(pila);
        }
        @Override public int getSlotLimit(int casella) { return 1; }
        @Override protected void onContentsChanged(int casella) {
            quandoRiscrivere = 0;
            setChanged();
        }
    };
    /** La casella degli appunti. */
    public ItemStackHandler appunti() { return appunti; }

    public BombardaBlockEntity(BlockEntityType<?> tipo, BlockPos pos, BlockState stato) {
        super(tipo, pos, stato);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> comportamenti) {
        // Nessun comportamento.
    }

    /** Blocchi al secondo: quanto porta l'albero, entro manopola e tetto. */
    public float blocchiAlSecondo() {
        // The sign only gives the direction of rotation, so both ways count the same.
        float giri = Math.abs(getSpeed());
        // Under 8 turns no work is done. At exactly 8 that means one block a second, since
        // GIRI_PER_BLOCCO is also 8.
        if (giri < GIRI_MINIMI) return 0f;
        // The result is the smallest of shaft rate, fixed ceiling, dial and config ceiling. At 128
        // turns the shaft gives 16, so a dial of 32 still gets 16 and a dial of 5 gets 5.
        return Math.min(Math.min(giri / GIRI_PER_BLOCCO, TETTO_BLOCCHI),
                Math.min(manopola, Impostazioni.dati().tettoBlocchiAlSecondo));
    }

    /** Quanti colpi partono in questo tick; la frazione resta per il prossimo. */
    private int colpiDiQuestoTick() {
        float alSecondo = blocchiAlSecondo();
        // With no force the leftover is cleared, so a stalled shaft cannot save up a burst for
        // later.
        if (alSecondo <= 0f) {
            avanzo = 0f;
            return 0;
        }
        // Twenty ticks make a second, so each tick adds a twentieth of the rate. At 3 blocks a
        // second the leftover grows 0.15 per tick and a shot leaves about every seventh tick. The
        // fraction is never lost between ticks.
        avanzo += alSecondo / 20f;
        // The cast truncates. At 32 blocks a second the leftover reaches 1.6 and two shots leave,
        // keeping 0.6.
        int colpi = (int) avanzo;
        avanzo -= colpi;
        return colpi;
    }

    @Override
    public void tick() {
        super.tick();
        // All the work is done by the server; the client only keeps the kinetic part.
        if (level == null || level.isClientSide) return;
        ServerLevel mondo = (ServerLevel) level;
        // This runs before any early exit, so pending deliveries arrive even when the cannon is
        // stopped.
        if (cantiere != null) cantiere.faiArrivare();

        // Without a project there is nothing to build. The chunk is released, and any project
        // still open is closed once nobody is watching.
        if (impronta.isEmpty()) {
            dormi(mondo);
            chiudiSeNessunoGuarda();
            return;
        }

        // Letargo: si resta cosi' finche' non si avvicina qualcuno.
        if (inLetargo) {
            // While nobody is near, the cannon stays asleep without opening anything, so a
            // sleeping cannon costs almost nothing.
            if (!qualcunoVicino(mondo)) {
                cambiaStato(Stato.IN_LETARGO);
                return;
            }
            svegliati();
        }

        // Il progetto non si e' aperto: non lo si riprova finche' non ne arriva un altro.
        if (progetto == null && impronta.equals(improntaPersa)) {
            dormi(mondo);
            cambiaStato(Stato.PROGETTO_PERSO);
            chiudiSeNessunoGuarda();
            return;
        }

        // Chiuso perche' nessuno guardava: resta chiuso finche' qualcuno guarda o la si accende.
        if (progetto == null && !accesa && senzaSpettatori >= PAZIENZA_APERTURA) {
            dormi(mondo);
            return;
        }

        // A failed open marks the print as lost in apriProgetto, so the check above stops the next
        // attempt.
        if (progetto == null && !apriProgetto(mondo)) {
            dormi(mondo);
            return;
        }

        // Gli appunti seguono il lavoro.
        riscriviAppunti();

        if (!accesa) {
            dormi(mondo);
            chiudiSeNessunoGuarda();
            return;
        }
        if (inPausa) {
            dormi(mondo);
            cambiaStato(Stato.IN_PAUSA);
            return;
        }

        double lontano = progetto.distanzaDa(worldPosition);
        if (lontano > Impostazioni.dati().distanzaMassima) {
            dormi(mondo);
            cambiaStato(Stato.TROPPO_LONTANA);
            return;
        }
        if (lontano < Impostazioni.dati().distanzaMinima) {
            dormi(mondo);
            cambiaStato(Stato.TROPPO_VICINA);
            return;
        }

        // Only one cannon may work on a given print at a time. The other one's position is kept
        // for the screen.
        BombardaBlockEntity altra = Cantieri.chiLavoraSu(impronta, this);
        if (altra != null) {
            dormi(mondo);
            cambiaStato(Stato.PROGETTO_OCCUPATO);
            occupataDa = altra.getBlockPos();
            return;
        }
        occupataDa = null;

        // A running cannon with no owner cannot be charged to anyone, so it turns itself off.
        if (padrone == null) {
            Opus.REGISTRO.warn("bombarda a {}: accesa ma senza padrone, la spengo", worldPosition);
            fermati();
            return;
        }

        if (blocchiAlSecondo() <= 0f) {
            dormi(mondo);
            cambiaStato(Stato.SENZA_FORZA);
            return;
        }

        // I cantieri aperti sono limitati: le altre aspettano in coda.
        if (!Cantieri.haPosto(this)) {
            dormi(mondo);
            cambiaStato(Stato.IN_CODA);
            return;
        }
        // The place is taken only after all the checks that stop the cannon. fermati and
        // lasciaTutto give it back.
        Cantieri.entra(this);

        // Tiene il suo chunk finche' non resta troppo a lungo senza materiale.
        tieniSuIlSuoChunk(mondo, fermaSenzaMateriale < DORMI_DOPO);
        if (impiantoDaControllare) { controllaImpianto(); impiantoDaControllare = false; }
        cantiere.padrone(padrone, nomePadrone);
        cantiere.prenotaIChunk();
        cantiere.rileggiCasse();
        rifornisci();
        // While waiting for material, the counter stops at LETARGO_DOPO so it cannot overflow. The
        // cannon sleeps only once the server is empty.
        if (stato == Stato.IN_ATTESA) {
            if (fermaSenzaMateriale < LETARGO_DOPO) fermaSenzaMateriale++;
            // Ferma da mezz'ora senza materiale e nessuno collegato: va in letargo.
            if (fermaSenzaMateriale >= LETARGO_DOPO && nessunoCollegato(mondo)) {
                vaiInLetargo(mondo);
                return;
            }
            // Riprova solo ogni RIPROVA_OGNI tick.
            if (++attesa < RIPROVA_OGNI) return;
            // The wait counter is reset only when the layer has finished. Otherwise the next tick
            // tries again at once.
            if (scansione.stratoFinito()) { attesa = 0; scansione.riprendiStrato(); }
        }

        int colpi = colpiDiQuestoTick();
        if (colpi <= 0) return;

        try {
            Scansione.Esito esito = scansione.avanza(cantiere.presa, colpi, CASELLE_PER_TICK);
            switch (esito) {
                case AVANTI -> {
                    // A pass that read cells but placed nothing does not clear the wait, or a
                    // blocked cannon would look like it was running.
                    if (scansione.haFattoQualcosa()) {
                        cambiaStato(Stato.IN_MARCIA);
                        attesa = 0;
                        cassePiene = false;
                        fermaSenzaMateriale = 0;
                    }
                }
                case FINITO -> {
                    cantiere.svegliaILiquidi();
                    cambiaStato(Stato.FINITA);
                    // fermati does not overwrite FINITA, so the finished state survives shutdown.
                    fermati();
                }
                case BLOCCATA -> {
                    // Manca materiale: si riprova ogni RIPROVA_OGNI.
                    cambiaStato(Stato.IN_ATTESA);
                }
                default -> {}
            }
        } catch (IOException e) {
            // Il progetto non si legge piu': si spegne.
            Opus.REGISTRO.error("bombarda a {}: il progetto non si legge piu'", worldPosition, e);
            fermati();
        }

        // A ogni cambio di strato si risvegliano i liquidi.
        int adessoStrato = scansione.stratoDelRiquadro();
        // The first change seen, from -1, only records the layer. Liquids are woken only on a real
        // layer change.
        if (ultimoStratoVisto != adessoStrato) {
            if (ultimoStratoVisto >= 0) cantiere.svegliaILiquidi();
            ultimoStratoVisto = adessoStrato;
        }

        // I colpi si mandano a chi segue il chunk.
        List<Messaggi.Volo> voli = cantiere.voliDaMandare();
        // The sound goes with sent shots only, and spara limits it further.
        if (!voli.isEmpty()) {
            PacketDistributor.sendToPlayersTrackingChunk(mondo, new ChunkPos(worldPosition),
                    new Messaggi.Colpi(worldPosition, voli));
            spara(mondo);
        }

        setChanged();
    }

    /** L'ultimo strato visto, per accorgersi quando cambia. */
    private int ultimoStratoVisto = -1;

    /** Riscrive gli appunti ogni tanto. */
    private void riscriviAppunti() {
        // The notes are rewritten every 40 ticks. Changing the slot resets the counter to 0, so a
        // newly inserted item is written on the next tick.
        if (--quandoRiscrivere > 0) return;
        quandoRiscrivere = 40;
        net.minecraft.world.item.ItemStack dentro = appunti.getStackInSlot(0);
        if (!Appunti.sonoAppunti(dentro) || progetto == null || cantiere == null) return;
        net.minecraft.world.item.ItemStack nuova = Appunti.riscrivi(
                dentro, progetto, cantiere.censimentoCasse(),
                scansione == null ? 0 : scansione.stratoDelRiquadro(),
                scansione == null ? 0 : scansione.primoStrato(),
                scansione == null ? null : scansione.giustiPerVoce(),
                note);
        // immutato? vuol dire che non era cambiato niente: non si tocca il componente per nulla.
        // Rimettere la pila passa da onContentsChanged, che azzera il conto: lo si riporta a 40.
        if (nuova != dentro) { appunti.setStackInSlot(0, nuova); quandoRiscrivere = 40; }
    }

    private int quandoRifornire = 0;

    /** In creativo riempie le casse con quello che manca allo strato in corso. */
    private void rifornisci() {
        if (!modoCreativo) return;
        // The creative supply runs once every 20 ticks. Turning creative on resets the counter so
        // it starts at once.
        if (--quandoRifornire > 0) return;
        quandoRifornire = 20;
        // If the owner loses the permission, creative mode is turned off for good and has to be
        // switched on again.
        if (!puoCreare()) {
            // Il padrone non puo' piu' creare: il creativo si spegne.
            modoCreativo = false;
            setChanged();
            return;
        }
        if (progetto == null || scansione == null || cantiere == null) return;
        short[][] vociStrato = progetto.testa().vociStrato();
        int[][] quantiStrato = progetto.testa().quantiStrato();
        int y = scansione.stratoDelRiquadro();
        if (vociStrato == null || quantiStrato == null
                || y < 0 || y >= vociStrato.length) return;
        int[] giusti = scansione.giustiConfermati();
        if (giusti == null) return;

        // Quanto manca di ogni oggetto nello strato in corso; le voci non posabili restano fuori.
        Map<net.minecraft.world.item.Item, Integer> serve = new HashMap<>();
        for (int i = 0; i < vociStrato[y].length; i++) {
            int voce = vociStrato[y][i];
            if (!progetto.posabile(voce)) continue;
            net.minecraft.world.item.Item oggetto = cantiere.oggettoDi(voce);
            if (oggetto == null) continue;
            // A missing confirmed count is taken as zero. Kinds with the same item are added up.
            int manca = quantiStrato[y][i] - (i < giusti.length ? giusti[i] : 0);
            if (manca > 0) serve.merge(oggetto, manca, Integer::sum);
        }
        if (serve.isEmpty()) return;
        // Quello che e' gia' in cassa si conta: senza, una cassa gia' piena si riempirebbe di nuovo.
        Map<net.minecraft.world.item.Item, Integer> inCassa = cantiere.censimentoOggetti();
        // For example, if 64 stone are needed and 40 are already in the chests, only 24 are asked
        // for.
        serve.replaceAll((oggetto, quanti) -> quanti - inCassa.getOrDefault(oggetto, 0));
        serve.values().removeIf(quanti -> quanti <= 0);
        if (serve.isEmpty()) return;
        if (!cantiere.casseAttaccate()) return;
        // If something fitted, the chests are not full. The full-chest warning is given only when
        // nothing fits and the work is waiting.
        if (cantiere.riempiCasse(serve) > 0) {
            cassePiene = false;
            return;
        }
        if (stato != Stato.IN_ATTESA) return;
        // The warning goes out once per full-chest period, and is reset when a fill works or the
        // cannon restarts.
        if (!cassePiene) {
            cassePiene = true;
            setChanged();
            // Casse piene e lavoro fermo: si avvisa il padrone.
            avvisaPadrone("opus.messaggio.casse_piene");
        }
    }

    private void spara(ServerLevel mondo) {
        // Il suono non si ripete piu' spesso di TICK_FRA_SPARI.
        if (mondo.getGameTime() - ultimoSparo < TICK_FRA_SPARI) return;
        ultimoSparo = mondo.getGameTime();
        float tono = 0.9f + mondo.getRandom().nextFloat() * 0.25f;
        com.simibubi.create.AllSoundEvents.SCHEMATICANNON_LAUNCH_BLOCK.playOnServer(
                mondo, worldPosition, 0.7f, tono);
    }

    private BlockPos occupataDa;

    /**
     * Someone is looking: the watcher counter is reset and the cannon wakes up. It returns true
     * only if the project is open afterwards.
     */
    public boolean assicuratiAperto() {
        senzaSpettatori = 0;
        svegliati();
        if (progetto != null) return true;
        if (!impronta.isEmpty() && level instanceof ServerLevel mondo) {
            return apriProgetto(mondo);
        }
        return false;
    }

    /** Dopo PAZIENZA_APERTURA tick senza che nessuno guardi, molla progetto e chunk. */
    private void chiudiSeNessunoGuarda() {
        if (progetto == null) return;
        // Outside the working path this counts idle ticks. 600 ticks with nobody touching the
        // table close the project.
        if (++senzaSpettatori < PAZIENZA_APERTURA) return;
        lasciaTutto(true);
    }

    /** Apre il progetto, la scansione e il cantiere. */
    private boolean apriProgetto(ServerLevel mondo) {
        Magazzino magazzino = Opus.magazzino(mondo.getServer());
        if (magazzino == null) return false;
        try {
            progetto = magazzino.apri(impronta);
            scansione = new Scansione(progetto);
            scansione.leggi(cursoreSalvato);
            cantiere = new CantiereMondo(mondo, progetto, this, note);
            cantiere.rileggiCasse();
            return true;
        } catch (IOException e) {
            // Il progetto non si apre: lo si segna come perso e la bombarda si spegne.
            Opus.REGISTRO.warn("bombarda a {}: il progetto {} non si apre ({})",
                    worldPosition, impronta, e.getMessage());
            // The lost print is recorded so that tick stops retrying, and the cannon is switched
            // off.
            improntaPersa = impronta;
            accesa = false;
            cambiaStato(Stato.PROGETTO_PERSO);
            return false;
        }
    }

    /** Nessun giocatore collegato al server. */
    private boolean nessunoCollegato(ServerLevel mondo) {
        return mondo.getServer().getPlayerList().getPlayerCount() == 0;
    }

    /** Un giocatore entro RAGGIO_SVEGLIA blocchi. */
    private boolean qualcunoVicino(ServerLevel mondo) {
        return mondo.getNearestPlayer(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5,
                worldPosition.getZ() + 0.5, RAGGIO_SVEGLIA, false) != null;
    }

    /** Va in letargo: salva il cursore, molla progetto e chunk. */
    private void vaiInLetargo(ServerLevel mondo) {
        Opus.REGISTRO.info("bombarda a {}: mezz'ora senza materiale e nessuno collegato, molla progetto e chunk",
                worldPosition);
        // The cursor is saved before everything is released, so work resumes at the same point
        // after waking.
        if (scansione != null) scansione.scrivi(cursoreSalvato);
        lasciaTutto(true);
        inLetargo = true;
        cambiaStato(Stato.IN_LETARGO);
        setChanged();
    }

    /** Esce dal letargo e azzera il conto dell'attesa. */
    private void svegliati() {
        if (!inLetargo) return;
        inLetargo = false;
        fermaSenzaMateriale = 0;
        setChanged();
    }

    /** Molla il suo chunk e azzera il conto dell'attesa. */
    private void dormi(ServerLevel mondo) {
        tieniSuIlSuoChunk(mondo, false);
        fermaSenzaMateriale = 0;
    }

    /** Tiene o molla il chunk della bombarda; lo tiene solo se la config la lascia lavorare da sola. */
    private void tieniSuIlSuoChunk(ServerLevel mondo, boolean tenere) {
        // If the config does not allow unattended work, the chunk is never held, whatever the
        // caller asks.
        boolean voluto = tenere && Impostazioni.dati().lavoraDaSola;
        // A force request is sent only on change; chunkSuoTenuto mirrors what has been requested.
        if (voluto == chunkSuoTenuto) return;
        ChunkPos suo = new ChunkPos(worldPosition);
        Opus.BIGLIETTI.forceChunk(mondo, worldPosition, suo.x, suo.z, voluto, true);
        chunkSuoTenuto = voluto;
    }

    /** Avvisa se la forza arriva da un chunk diverso dal suo. */
    private void controllaImpianto() {
        if (level == null || !hasSource()) return;
        // Force coming from another chunk can stop when that chunk unloads, so the owner is
        // warned.
        if (!new ChunkPos(source).equals(new ChunkPos(worldPosition))) {
            note.addLast(new Nota(Nota.Genere.IMPIANTO_FUORI_CHUNK, source.immutable(), 0));
            avvisaPadrone("opus.messaggio.impianto_fuori_chunk");
        }
    }

    /** Il padrone e' magari dall'altra parte del mondo: una riga in chat, non una notifica. */
    private void avvisaPadrone(String chiave) {
        if (level == null || padrone == null) return;
        if (level.getPlayerByUUID(padrone) instanceof ServerPlayer lui) {
            lui.sendSystemMessage(Component.translatable(chiave,
                    worldPosition.getX(), worldPosition.getY(), worldPosition.getZ()));
        }
    }

    // --- Chi manda ---

    /** Segna il padrone. */
    public void piazzataDa(UUID chi, String nome) {
        padrone = chi;
        nomePadrone = nome;
        setChanged();
    }

    /** La squadra che lavora con il padrone. */
    public Squadra squadra() {
        return squadra;
    }

    /** Che grado ha chi ci prova: comanda il titolare, il resto sono quelli che ci ha scritto sopra. */
    public Grado gradoDi(Player chi) {
        if (chi == null) return Grado.ESTRANEO;
        // Operators count as the chief on every cannon.
        if (chi.hasPermissions(2)) return Grado.CAPO;
        if (chi.getUUID().equals(padrone)) return Grado.CAPO;
        Squadra.Lavoratore suo = squadra.trova(chi.getUUID());
        if (suo == null) return Grado.ESTRANEO;
        // Tiene aggiornato il nome di chi e' in squadra.
        if (level != null && !level.isClientSide
                && squadra.rinomina(chi.getUUID(), chi.getGameProfile().getName())) setChanged();
        return suo.ruolo() == Squadra.Ruolo.VICE ? Grado.VICE : Grado.OPERAIO;
    }

    /** Ha almeno quel grado. */
    private boolean almeno(Player chi, Grado minimo) {
        // The permission follows the order of the Grado enum, so reordering it changes every
        // check.
        return gradoDi(chi).ordinal() >= minimo.ordinal();
    }

    /** Operaio o piu' su. */
    public boolean puoAvviare(Player chi) { return almeno(chi, Grado.OPERAIO); }

    /** Solo il capo. */
    public boolean puoFermare(Player chi) { return almeno(chi, Grado.CAPO); }

    /** Vice o piu' su. */
    public boolean puoComandare(Player chi) { return almeno(chi, Grado.VICE); }

    /** Operaio o piu' su. */
    public boolean puoAppunti(Player chi) { return almeno(chi, Grado.OPERAIO); }

    /** Vice o piu' su. */
    public boolean puoAssumere(Player chi) { return almeno(chi, Grado.VICE); }

    /** Solo il capo. */
    public boolean puoRuoli(Player chi) { return almeno(chi, Grado.CAPO); }

    /** Operatore, vice o piu' su, e padrone che puo' creare. */
    public boolean puoAccendereCrea(Player chi) {
        // Turning creative on needs both an operator and a vice or higher. The owner must also
        // still be allowed to create.
        return chi != null && chi.hasPermissions(2) && almeno(chi, Grado.VICE) && puoCreare();
    }

    /** Operatore e capo. */
    public boolean puoSpegnereCrea(Player chi) {
        return chi != null && chi.hasPermissions(2) && almeno(chi, Grado.CAPO);
    }

    /** Il recinto lo accende e spegne solo il capo, e solo con un progetto e un padrone. */
    public boolean puoRecinto(Player chi) {
        return almeno(chi, Grado.CAPO) && !impronta.isEmpty() && padrone != null;
    }

    /** E' in piedi il recinto nel magazzino di questo mondo? */
    public boolean recintoAcceso() {
        if (recinto == null || level == null || level.getServer() == null) return false;
        // A pen that has disappeared from the store is dropped here, so the cannon does not point
        // to something that no longer exists.
        if (Recinti.di(level.getServer()).perId(recinto) != null) return true;
        // Il recinto non c'e' piu'.
        recinto = null;
        setChanged();
        return false;
    }

    /** Accende o spegne il recinto; accendendolo copia il progetto. */
    public boolean recinto(boolean acceso, Player chi) {
        if (level == null || level.getServer() == null || !puoRecinto(chi)) return false;
        Recinti recinti = Recinti.di(level.getServer());
        if (!acceso) {
            if (recinto == null) return false;
            UUID quale = recinto;
            boolean tolto = recinti.togli(quale);
            // The link is dropped even if removal fails. Guardia forgets the pen only if it was
            // really removed.
            recinto = null;
            setChanged();
            if (tolto) Guardia.dimentica(level.getServer(), quale);
            return tolto;
        }
        if (recintoAcceso()) return false;
        // Turning the pen on needs the project to be open, because its size and corner come from
        // it.
        if (progetto == null) return false;
        // Il recinto tiene una sua copia del progetto.
        UUID suo = UUID.randomUUID();
        try {
            var magazzino = Opus.magazzino(level.getServer());
            if (magazzino == null) return false;
            // The pen gets its own copy of the file under its own id, separate from the cannon's
            // print.
            magazzino.copiaFuori(impronta, Recinti.fileDi(level.getServer(), suo));
        } catch (IOException e) {
            Opus.REGISTRO.warn("bombarda a {}: il recinto non si accende, il progetto {} non si copia ({})",
                    worldPosition, impronta, e.getMessage());
            return false;
        }
        recinti.aggiungi(new Recinto(suo, level.dimension(), progetto.angolo(),
                progetto.testa().larghezza(), progetto.testa().altezza(), progetto.testa().profondita(),
                impronta, padrone, nomePadrone, membriDiAdesso(), System.currentTimeMillis()));
        recinto = suo;
        setChanged();
        return true;
    }

    /** Aggiorna padrone e squadra nel recinto acceso. */
    public void ricordaLaSquadraAlRecinto() {
        if (recinto == null || level == null || level.getServer() == null) return;
        Recinti recinti = Recinti.di(level.getServer());
        Recinto vecchio = recinti.perId(recinto);
        if (vecchio == null) {
            recinto = null;
            setChanged();
            return;
        }
        // Pens are replaced whole: id, size and creation time are kept, and owner and team are
        // updated.
        recinti.aggiorna(new Recinto(vecchio.id(), vecchio.dimensione(), vecchio.angolo(),
                vecchio.larghezza(), vecchio.altezza(), vecchio.profondita(), vecchio.impronta(),
                padrone, nomePadrone, membriDiAdesso(), vecchio.quando()));
    }

    /** La squadra come membri del recinto. */
    private List<Recinto.Membro> membriDiAdesso() {
        List<Recinto.Membro> gente = new ArrayList<>();
        for (Squadra.Lavoratore l : squadra.gente()) gente.add(new Recinto.Membro(l.chi(), l.nome()));
        return gente;
    }

    /** Operatore o padrone. */
    public boolean comandabileDa(ServerPlayer chi) {
        return chi.hasPermissions(2) || chi.getUUID().equals(padrone);
    }

    /** Il padrone e' operatore e la config gli permette il creativo. */
    public boolean puoCreare() {
        if (padrone == null || level == null || level.getServer() == null) return false;
        if (!Impostazioni.puoCreativo(nomePadrone)) return false;
        // Operator status is checked by profile, so it also works while the owner is offline.
        return level.getServer().getPlayerList().isOp(new GameProfile(padrone, nomePadrone));
    }

    /** Acceso, e il padrone puo' ancora creare. */
    public boolean modoCreativo() { return modoCreativo && puoCreare(); }

    /** Accende o spegne il rifornimento creativo. */
    public void modoCreativo(boolean acceso) {
        // Senza permesso non si accende.
        if (acceso && !puoCreare()) return;
        // Repeating the same state does nothing, and it does not reset the supply.
        if (modoCreativo == acceso) return;
        modoCreativo = acceso;
        // Si rifornisce subito, e solo se davvero manca qualcosa.
        if (acceso) cassePiene = false;
        quandoRifornire = 0;
        setChanged();
    }

    /** Avvia il cantiere. Se non ha padrone, lo diventa chi l'accende. */
    public void accendi(ServerPlayer chi) {
        // Whoever switches on an ownerless cannon becomes its owner. Without this, the tick would
        // turn it off.
        if (padrone == null) piazzataDa(chi.getUUID(), chi.getGameProfile().getName());
        accesa = true;
        inPausa = false;
        chiHaPausato = "";
        // L'impianto si ricontrolla al primo tick.
        impiantoDaControllare = true;
        attesa = 0;
        fermaSenzaMateriale = 0;
        // Riprende lo strato dall'inizio.
        if (scansione != null) scansione.riprendiStrato();
        cambiaStato(Stato.IN_MARCIA);
        setChanged();
    }

    /** La pausa tiene il nome di chi la mette. */
    public void pausa(ServerPlayer chi) {
        inPausa = true;
        chiHaPausato = chi.getGameProfile().getName();
        cambiaStato(Stato.IN_PAUSA);
        setChanged();
    }

    /** Chi ha messo in pausa l'ultima volta. */
    public String chiHaPausato() { return chiHaPausato; }

    /** Spegne e salva il {@link #cursoreSalvato}: riparte da qui, non torna da capo. */
    public void fermati() {
        accesa = false;
        inPausa = false;
        chiHaPausato = "";
        // Il creativo si spegne con lei.
        modoCreativo = false;
        cassePiene = false;
        // The cursor is saved before the site is released, so restarting continues where it
        // stopped.
        if (scansione != null) scansione.scrivi(cursoreSalvato);
        if (cantiere != null) cantiere.lasciaAndare();
        if (level instanceof ServerLevel mondo) dormi(mondo);
        Cantieri.esce(this);
        // FINITA resta tale.
        if (stato != Stato.FINITA) cambiaStato(Stato.SPENTA);
        setChanged();
    }

    /** Molla cantiere, progetto e scansione; se chiesto, anche il suo chunk. */
    private void lasciaTutto(boolean ancheIlSuoChunk) {
        // When unloading, the forced chunk is left alone. Removal and sleep release it.
        if (ancheIlSuoChunk && level instanceof ServerLevel mondo) dormi(mondo);
        if (cantiere != null) { cantiere.lasciaAndare(); cantiere = null; }
        if (progetto != null && level instanceof ServerLevel mondo) {
            Magazzino magazzino = Opus.magazzino(mondo.getServer());
            if (magazzino != null) magazzino.chiudi(impronta);
        }
        progetto = null;
        scansione = null;
        Cantieri.esce(this);
    }

    @Override
    public void remove() {
        lasciaTutto(true);
        super.remove();
    }

    @Override
    public void onChunkUnloaded() {
        // Salva il cursore; il chunk forzato resta com'e'.
        if (scansione != null) scansione.scrivi(cursoreSalvato);
        lasciaTutto(false);
        super.onChunkUnloaded();
    }

    private void cambiaStato(Stato nuovo) {
        if (stato != nuovo) {
            stato = nuovo;
            setChanged();
        }
    }

    public Stato stato() {
        return stato;
    }

    /**
     * Lo stato da mostrare a chi guarda: IN_ATTESA diventa CASSE_PIENE, oppure RIFORNIMENTO
     * per un operatore quando il creativo e' acceso.
     */
    public Stato statoMostrato(Player chi) {
        if (cassePiene && stato == Stato.IN_ATTESA) return Stato.CASSE_PIENE;
        if (stato == Stato.IN_ATTESA && modoCreativo() && chi != null && chi.hasPermissions(2))
            return Stato.RIFORNIMENTO;
        return stato;
    }

    public String impronta() {
        return impronta;
    }

    public float manopola() {
        return manopola;
    }

    public boolean accesa() {
        return accesa;
    }

    public Deque<Nota> note() {
        return note;
    }

    public Progetto progetto() {
        return progetto;
    }

    public Scansione scansione() {
        return scansione;
    }

    public UUID padrone() {
        return padrone;
    }

    public String nomePadrone() {
        return nomePadrone;
    }

    public CantiereMondo cantiere() {
        return cantiere;
    }

    /** La posizione della bombarda che lavora gia' sullo stesso progetto, o null. */
    public BlockPos occupataDa() {
        return occupataDa;
    }

    /** Dalla casa, in blocchi. -1 senza progetto aperto. */
    public double distanzaDalProgetto() {
        return progetto == null ? -1 : progetto.distanzaDa(worldPosition);
    }

    /** Dichiara i blocchi da tirar su ogni secondo di gioco. Resta fra 1 e il tetto. */
    public void impostaManopola(float valore) {
        // The config ceiling can only lower the fixed ceiling, never raise it.
        float tetto = Math.min(TETTO_BLOCCHI, Impostazioni.dati().tettoBlocchiAlSecondo);
        // The value is rounded to a whole number and kept between 1 and the lower of the two
        // ceilings. A request of 0 or a negative one gives 1, and 40 gives at most 32.
        manopola = Math.max(1f, Math.min(Math.round(valore), Math.round(tetto)));
        setChanged();
    }

    /** Cambia la casa da costruire. La bombarda si ferma e resta del suo padrone. */
    public void prendiProgetto(String nuovaImpronta, ServerPlayer chi) {
        // The cannon stops and releases everything before changing print. The new cursor starts
        // empty, so the old progress does not carry over.
        fermati();
        lasciaTutto(true);
        impronta = nuovaImpronta;
        improntaPersa = "";
        cursoreSalvato = new CompoundTag();
        // Solo se non c'e' un titolare: la piazzata a mano resta del piazzatore
        if (padrone == null) piazzataDa(chi.getUUID(), chi.getGameProfile().getName());
        note.clear();
        // The state is set directly, so FINITA from the old project does not stay.
        stato = Stato.SPENTA;
        setChanged();
    }

    /** Dimentica il cursore e riparte da capo. */
    public void ricominciaDaCapo() {
        if (scansione != null) scansione.ricominciaDaCapo();
        cursoreSalvato = new CompoundTag();
        cambiaStato(Stato.SPENTA);
        setChanged();
    }

    /** Apre la schermata e manda la tabella al giocatore. */
    public void apriSchermata(ServerPlayer chi) {
        chi.openMenu(this, buf -> buf.writeBlockPos(worldPosition));
        Opus.mandaTabella(chi, this);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.opus.bombarda");
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventario, Player chi) {
        return new BombardaMenu(id, inventario, this);
    }

    @Override
    protected void write(CompoundTag dati, HolderLookup.Provider provider, boolean soloClient) {
        super.write(dati, provider, soloClient);
        dati.putString("Impronta", impronta);
        if (recinto != null) dati.putUUID("Recinto", recinto);
        dati.putFloat("Manopola", manopola);
        dati.putBoolean("Accesa", accesa);
        dati.putBoolean("InLetargo", inLetargo);
        dati.putString("Padrone", padrone == null ? "" : padrone.toString());
        dati.putString("NomePadrone", nomePadrone);
        // The live cursor is written into the saved one first, so the save holds the current
        // position.
        if (scansione != null) scansione.scrivi(cursoreSalvato);
        dati.put("Cursore", cursoreSalvato.copy());
        // The state is stored by position in the enum. New values go at the end so that saved
        // worlds keep their meaning.
        dati.putInt("Stato", stato.ordinal());
        dati.putBoolean("InPausa", inPausa);
        dati.putBoolean("ModoCreativo", modoCreativo);
        squadra.scrivi(dati);
        dati.putString("ChiHaPausato", chiHaPausato);
        dati.put("Appunti", appunti.serializeNBT(provider));
    }

    @Override
    protected void read(CompoundTag dati, HolderLookup.Provider provider, boolean soloClient) {
        super.read(dati, provider, soloClient);
        impronta = dati.getString("Impronta");
        recinto = dati.hasUUID("Recinto") ? dati.getUUID("Recinto") : null;
        // The same lower bound of 1 as the dial setter. Saves without the key keep the default
        // ceiling.
        if (dati.contains("Manopola")) manopola = Math.max(1f, Math.round(dati.getFloat("Manopola")));
        accesa = dati.getBoolean("Accesa");
        inLetargo = dati.getBoolean("InLetargo");
        String p = dati.getString("Padrone");
        padrone = p.isEmpty() ? null : UUID.fromString(p);
        nomePadrone = dati.getString("NomePadrone");
        cursoreSalvato = dati.getCompound("Cursore").copy();
        int s = dati.getInt("Stato");
        // The saved state is an ordinal, so reordering or inserting values in Stato changes what
        // old saves load as. Out-of-range numbers fall back to SPENTA instead of throwing.
        stato = (s >= 0 && s < Stato.values().length) ? Stato.values()[s] : Stato.SPENTA;
        inPausa = dati.getBoolean("InPausa");
        modoCreativo = dati.getBoolean("ModoCreativo");
        squadra.leggi(dati);
        chiHaPausato = dati.getString("ChiHaPausato");
        // L'impianto si ricontrolla al primo tick.
        impiantoDaControllare = true;
        // I salvataggi senza appunti lasciano la casella vuota.
        if (dati.contains("Appunti")) appunti.deserializeNBT(provider, dati.getCompound("Appunti"));
    }
}
