package it.sydetro.opus.bombarda;

import com.mojang.authlib.GameProfile;

import it.sydetro.opus.Impostazioni;
import it.sydetro.opus.Opus;
import it.sydetro.opus.progetto.Progetto;
import it.sydetro.opus.rete.Messaggi;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Fallable;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

/**
 * Le mani di una bombarda sul mondo: legge le voci, posa e demolisce blocchi,
 * pesca dalle casse collegate e tiene su i chunk del progetto.
 */
public final class CantiereMondo {

    private final ServerLevel mondo;
    private final Progetto progetto;
    private final BombardaBlockEntity bombarda;
    private final Map<BlockState, Integer> voceDi;
    /** Per ogni voce, la prima voce con la stessa chiave, o se stessa. */
    private final int[] gemella;

    /** Un blocco che nel mondo non c'è ancora: in volo dalla bocca al suo posto. */
    private record InVolo(BlockPos dove, BlockState stato, int voce, long arrivo) {}

    /** Gli inventari sulle sei facce intorno alla bombarda. */
    private final List<IItemHandler> casse = new ArrayList<>();

    /** Il giocatore finto a nome del padrone, per chiedere se un blocco si può toccare. */
    private FakePlayer perConto;
    private UUID padrone;
    private String nomePadrone;

    /** Le note passate da fuori; si tengono al più le ultime 50. */
    private final Deque<Nota> note;

    /** I blocchi partiti dalla canna e non ancora arrivati a posto. */
    private final List<InVolo> inVolo = new ArrayList<>();
    /** Dove sta volando un blocco, con la sua voce: per il lavoro è già lì. */
    private final Map<BlockPos, Integer> destinazioni = new HashMap<>();
    /** Quand'è partito l'ultimo tonfo della demolizione. */
    private long ultimoTonfo = 0;
    private static final int TICK_FRA_TONFI = 4;
    /** Le sorgenti di liquido messe, da svegliare a fine strato. */
    private final List<BlockPos> liquidiDaSvegliare = new ArrayList<>();
    /** I voli di questo tick, nell'ordine in cui sono partiti, da mandare ai client. */
    private final List<int[]> voliDelTick = new ArrayList<>();
    private final List<BlockPos> mireDelTick = new ArrayList<>();

    /**
     * I chunk che questo cantiere ha tenuto su, nell'ordine in cui li ha presi.
     * Il tetto è {@code Impostazioni.dati().chunkMassimi}: oltre, il più vecchio
     * si lascia andare.
     */
    private final LinkedHashSet<Long> chunkTenuti = new LinkedHashSet<>();
    private boolean prenotati = false;

    public CantiereMondo(ServerLevel mondo, Progetto progetto,
                         BombardaBlockEntity bombarda, Deque<Nota> note) {
        this.mondo = mondo;
        this.progetto = progetto;
        this.bombarda = bombarda;
        this.note = note;
        var tav = progetto.tavolozza();
        // IdentityHashMap compares states by reference, which works because block states are
        // interned: the same block with the same properties is always the same object.
        this.voceDi = new IdentityHashMap<>(tav.length * 2);
        this.gemella = new int[tav.length];
        for (int i = 0; i < tav.length; i++) {
            // When two palette entries share a key (for example two leaves differing only in
            // distance), the first keeps the map slot and the later one records it as its twin.
            var prima = voceDi.putIfAbsent(chiave(tav[i]), i);
            this.gemella[i] = prima == null ? i : prima;
        }
    }

    /** Lo stato con cui si cerca la voce: le foglie valgono tutte a distanza 7. */
    private static BlockState chiave(BlockState stato) {
        if (stato.getBlock() instanceof LeavesBlock
                && stato.hasProperty(LeavesBlock.DISTANCE)) {
            // Distance changes by itself as the world ticks, so it is pinned to 7 to keep a leaf
            // from looking unknown just because its neighbours moved.
            return stato.setValue(LeavesBlock.DISTANCE, 7);
        }
        return stato;
    }

    /**
     * Una foglia non persistente di cui il progetto ha la versione persistente:
     * se si può toccare la rende persistente e ne dà la voce, altrimenti null.
     */
    private Integer fermaLeFoglie(BlockPos dove, BlockState stato) {
        if (!(stato.getBlock() instanceof LeavesBlock)
                || !stato.hasProperty(LeavesBlock.PERSISTENT)
                || stato.getValue(LeavesBlock.PERSISTENT)) {
            return null;
        }
        // Only the persistent version is looked up: a palette that lists just non-persistent
        // leaves gets null here.
        var fermo = stato.setValue(LeavesBlock.PERSISTENT, true);
        var voce = voceDi.get(chiave(fermo));
        // The leaf is changed in the world only if the owner could break it, so unprotected
        // regions are never altered by a mere read.
        if (voce == null || !presa.puoToccare(dove)) return null;
        // Without making it persistent the leaf could decay before the job finishes with it.
        mondo.setBlock(dove, fermo, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        return voce;
    }

    public void padrone(UUID chi, String nome) {
        // The fake player is rebuilt only when the owner changes or none exists yet; a new name
        // with the same UUID keeps the old profile.
        if (chi.equals(padrone) && perConto != null) return;
        this.padrone = chi;
        this.nomePadrone = nome;
        this.perConto = FakePlayerFactory.get(mondo, new GameProfile(chi, nome));
    }

    /** Rilegge gli inventari sulle sei facce intorno alla bombarda, se caricate. */
    public void rileggiCasse() {
        casse.clear();
        var suo = bombarda.getBlockPos();
        for (var faccia : Direction.values()) {
            var vicino = suo.relative(faccia);
            if (!mondo.isLoaded(vicino)) continue;
            // The capability is asked for the face looking back at the cannon, so sided
            // inventories expose what they offer on that side.
            var mano = mondo.getCapability(Capabilities.ItemHandler.BLOCK, vicino, faccia.getOpposite());
            if (mano != null) casse.add(mano);
        }
    }

    // -------------------------------------------------------------------------
    //                     LA PRESA — LE MANI DEL LAVORO SUL MONDO
    // -------------------------------------------------------------------------

    public final Cantiere presa = new Cantiere() {

        @Override
        public int voceNelMondo(BlockPos dove) {
            // Ancora in cielo: non è ancora lì, ma SARA' quello.
            var inArrivo = destinazioni.get(dove);
            if (inArrivo != null) return inArrivo;
            // NON_CARICATO: chunk non carico; -2: stato che il progetto non conosce.
            if (!tieniSu(dove)) return NON_CARICATO;
            var stato = mondo.getBlockState(dove);
            var voce = voceDi.get(chiave(stato));
            if (voce != null) return voce;
            voce = fermaLeFoglie(dove, stato);
            if (voce != null) return voce;
            return -2;
        }

        @Override
        public boolean puoToccare(BlockPos dove) {
            if (perConto == null) return false;
            // The owner is asked through a survival break event, so protection mods that cancel it
            // block both placing and demolishing.
            return !CommonHooks.fireBlockBreak(mondo, GameType.SURVIVAL, perConto, dove,
                    mondo.getBlockState(dove)).isCanceled();
        }

        @Override
        public boolean contenitorePieno(BlockPos dove) {
            // Senza capability non è un contenitore, e quindi non è pieno.
            var dentro = mondo.getCapability(Capabilities.ItemHandler.BLOCK, dove, null);
            if (dentro == null) return false;
            for (int i = 0; i < dentro.getSlots(); i++) {
                if (!dentro.getStackInSlot(i).isEmpty()) return true;
            }
            return false;
        }

        @Override
        public boolean prendiMateriale(int voce) {
            var oggetto = oggettoDi(voce);
            if (oggetto == null) return false;
            for (var cassa : casse) {
                for (int slot = 0; slot < cassa.getSlots(); slot++) {
                    var dentro = cassa.getStackInSlot(slot);
                    if (dentro.isEmpty() || !dentro.is(oggetto)) continue;
                    // Damageable items act as tools: one use costs one durability point instead of
                    // the whole item.
                    if (dentro.isDamageableItem()) {
                        var preso = cassa.extractItem(slot, 1, false);
                        if (!preso.isEmpty()) {
                            // Perde un punto di durabilità e torna nella cassa, finché non si rompe.
                            preso.setDamageValue(preso.getDamageValue() + 1);
                            // Once durability reaches the maximum the item is not put back, so it
                            // breaks. If the slot refills meanwhile, the insert may return the
                            // leftover, and that leftover is discarded.
                            if (preso.getDamageValue() < preso.getMaxDamage()) cassa.insertItem(slot, preso, false);
                            return true;
                        }
                    } else if (!cassa.extractItem(slot, 1, true).isEmpty()) {
                        cassa.extractItem(slot, 1, false);
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public void posa(BlockPos dove, int voce) {
            spara(dove, progetto.tavolozza()[voce], voce);
        }

        @Override
        public boolean combacia(int nelMondo, int voluto) {
            if (nelMondo == voluto) return true;
            // Negative codes (-1, -2) and out-of-range entries never match one another except by
            // plain equality.
            if (nelMondo < 0 || voluto < 0
                    || nelMondo >= gemella.length || voluto >= gemella.length) return false;
            return gemella[nelMondo] == gemella[voluto];
        }

        @Override
        public boolean cePoiLiquido(BlockPos dove) {
            return !mondo.getBlockState(dove).getFluidState().isEmpty();
        }

        @Override
        public boolean reggerebbe(BlockPos dove, int voce) {
            // Si controlla solo il fuoco: deve potersi reggere dove va.
            if (voce <= 0 || voce >= progetto.tavolozza().length) return true;
            var stato = progetto.tavolozza()[voce];
            if (!(stato.getBlock() instanceof BaseFireBlock)) return true;
            return stato.canSurvive(mondo, dove);
        }

        @Override
        public void demolisci(BlockPos dove) {
            var statoVecchio = mondo.getBlockState(dove);
            // The block is cleared with no drops, and its contents are not checked here.
            metti(dove, Blocks.AIR.defaultBlockState());
            mostraDemolizione(dove, statoVecchio);
        }

        @Override
        public void annota(Nota.Genere genere, BlockPos dove, int voce) {
            // The oldest note is dropped, so the deque never holds more than 50.
            if (note.size() >= 50) note.pollFirst();
            note.addLast(new Nota(genere, dove.immutable(), voce));
        }
    };

    /** Manda un blocco in volo verso il suo posto; il tempo di volo cresce con la distanza. */
    private void spara(BlockPos dove, BlockState stato, int voce) {
        double distanza = Math.sqrt(bombarda.getBlockPos().distSqr(dove));
        // Da quattro a venti tick.
        int tick = (int) Math.max(4, Math.min(20, distanza / 2.0));
        var fermo = dove.immutable();
        inVolo.add(new InVolo(fermo, stato, voce, mondo.getGameTime() + tick));
        // If the spot was already targeted, the newer voice replaces the old one, yet both flights
        // stay in the list.
        destinazioni.put(fermo, voce);
        // mireDelTick and voliDelTick are filled together and stay index-aligned; voliDaMandare
        // relies on this.
        mireDelTick.add(fermo);
        voliDelTick.add(new int[]{Block.getId(stato), tick});
    }

    /**
     * Particelle del blocco demolito e, al più ogni {@link #TICK_FRA_TONFI} tick,
     * il suo suono di rottura.
     */
    private void mostraDemolizione(BlockPos dove, BlockState statoVecchio) {
        // Era aria: niente da rompere, e niente da far vedere.
        if (statoVecchio.isAir()) return;
        mondo.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, statoVecchio),
                dove.getX() + 0.5, dove.getY() + 0.5, dove.getZ() + 0.5,
                6, 0.25, 0.25, 0.25, 0.0);
        long adesso = mondo.getGameTime();
        // Particles always appear, but the sound plays at most once every 4 ticks so large
        // demolitions do not become noise.
        if (adesso - ultimoTonfo < TICK_FRA_TONFI) return;
        ultimoTonfo = adesso;
        var suono = statoVecchio.getSoundType();
        mondo.playSound(null, dove, suono.getBreakSound(), SoundSource.BLOCKS,
                suono.getVolume() * 0.7f, suono.getPitch() * (0.9f + mondo.getRandom().nextFloat() * 0.2f));
    }

    /** Programma un tick per le sorgenti messe, perché tornino a scorrere. */
    public void svegliaILiquidi() {
        for (var dove : liquidiDaSvegliare) {
            var fluido = mondo.getBlockState(dove).getFluidState();
            if (fluido.isEmpty()) continue;
            // The tick is scheduled 5 ticks ahead. Sources that are no longer liquid by then are
            // skipped.
            mondo.scheduleTick(dove, fluido.getType(), 5);
        }
        if (!liquidiDaSvegliare.isEmpty()) {
            Opus.REGISTRO.info("bombarda a {}: svegliati {} liquidi a fine strato",
                    bombarda.getBlockPos(), liquidiDaSvegliare.size());
        }
        liquidiDaSvegliare.clear();
    }

    /** I blocchi in volo che sono arrivati: si mettono e si scorda di loro. */
    public void faiArrivare() {
        long adesso = mondo.getGameTime();
        var giro = inVolo.iterator();
        while (giro.hasNext()) {
            var v = giro.next();
            // Only landed flights leave the list; the others keep waiting, in any order.
            if (v.arrivo() > adesso) continue;
            metti(v.dove(), v.stato());
            // If two flights target the same spot, the first to land removes the destination even
            // though the other is still in the air.
            destinazioni.remove(v.dove());
            giro.remove();
        }
    }

    /** Scrive il blocco nel mondo. */
    private void metti(BlockPos dove, BlockState stato) {
        // Una sorgente: la si sveglia a fine strato.
        if (!stato.getFluidState().isEmpty() && stato.getFluidState().isSource()) {
            liquidiDaSvegliare.add(dove.immutable());
        }
        // The flags update clients and skip neighbour updates, so liquids do not flow and sand
        // does not fall until the code allows it.
        mondo.setBlock(dove, stato, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        if (stato.getBlock() instanceof Fallable) {
            // Via i tick in coda in quel punto, così il blocco non cade.
            mondo.getBlockTicks().clearArea(new net.minecraft.world.level.levelgen.structure.BoundingBox(dove));
        }
    }

    /** I voli partiti in questo tick, da mandare ai client; poi si svuotano. */
    public List<Messaggi.Volo> voliDaMandare() {
        if (mireDelTick.isEmpty()) return List.of();
        var fuori = new ArrayList<Messaggi.Volo>(mireDelTick.size());
        for (int i = 0; i < mireDelTick.size(); i++) {
            // Each message is position, block id and flight ticks, in launch order.
            fuori.add(new Messaggi.Volo(mireDelTick.get(i), voliDelTick.get(i)[0], voliDelTick.get(i)[1]));
        }
        mireDelTick.clear();
        voliDelTick.clear();
        return fuori;
    }

    public boolean qualcosaInVolo() {
        return !inVolo.isEmpty();
    }

    // -------------------------------------------------------------------------
    //                          I CHUNK TENUTI SU
    // -------------------------------------------------------------------------

    /**
     * Tiene su i chunk che il progetto copre, fino al tetto.
     *
     * <p>Si fa una volta sola, finché non si lascia andare.
     */
    public void prenotaIChunk() {
        if (prenotati) return;
        prenotati = true;
        int tetto = Impostazioni.dati().chunkMassimi;
        var angolo = progetto.angolo();
        // Shifting right by 4 gives the chunk coordinate and also floors negative values: x = -1
        // falls in chunk -1.
        int daX = angolo.getX() >> 4;
        // The last occupied block is corner plus size minus one; width 16 from x=0 stays in chunk
        // 0.
        int aX = (angolo.getX() + progetto.testa().larghezza() - 1) >> 4;
        int daZ = angolo.getZ() >> 4;
        int aZ = (angolo.getZ() + progetto.testa().profondita() - 1) >> 4;
        int quanti = (aX - daX + 1) * (aZ - daZ + 1);
        for (int cx = daX; cx <= aX; cx++) {
            // When the cap is reached, the inner loop stops for every remaining column too: the
            // area is covered row by row, and the rest stays unheld.
            for (int cz = daZ; cz <= aZ && chunkTenuti.size() < tetto; cz++) {
                long chiave = net.minecraft.world.level.ChunkPos.asLong(cx, cz);
                if (chunkTenuti.add(chiave)) {
                    Opus.BIGLIETTI.forceChunk(mondo, bombarda.getBlockPos(), cx, cz, true, false);
                }
            }
        }
        if (quanti > tetto) {
            Opus.REGISTRO.warn("bombarda a {}: il progetto poggia su {} chunk, il tetto e' {}. "
                    + "Ne tengo su {} e gli altri li ripasso: sara' piu' lenta, non sbagliata.",
                    bombarda.getBlockPos(), quanti, tetto, chunkTenuti.size());
        } else {
            Opus.REGISTRO.info("bombarda a {}: prenotati {} chunk del progetto",
                    bombarda.getBlockPos(), chunkTenuti.size());
        }
    }

    /**
     * Tiene su il chunk della posizione, lasciando andare i più vecchi se si è
     * al tetto; dice se il chunk è già carico.
     */
    private boolean tieniSu(BlockPos dove) {
        tieniSu(dove.getX() >> 4, dove.getZ() >> 4);
        // getChunkNow does not load anything; it only reports whether the chunk is already in
        // memory right now.
        return mondo.getChunkSource().getChunkNow(dove.getX() >> 4, dove.getZ() >> 4) != null;
    }

    private void tieniSu(int cx, int cz) {
        long chiave = net.minecraft.world.level.ChunkPos.asLong(cx, cz);
        if (chunkTenuti.contains(chiave)) return;
        int tetto = Impostazioni.dati().chunkMassimi;
        // The oldest chunk is released in insertion order. With a cap of 0 the loop stops on an
        // empty set, yet one chunk is still held anyway.
        while (chunkTenuti.size() >= tetto && !chunkTenuti.isEmpty()) {
            long vecchio = chunkTenuti.iterator().next();
            chunkTenuti.remove(vecchio);
            Opus.BIGLIETTI.forceChunk(mondo, bombarda.getBlockPos(),
                    net.minecraft.world.level.ChunkPos.getX(vecchio),
                    net.minecraft.world.level.ChunkPos.getZ(vecchio), false, false);
        }
        chunkTenuti.add(chiave);
        Opus.BIGLIETTI.forceChunk(mondo, bombarda.getBlockPos(), cx, cz, true, false);
    }

    /** Mette subito i blocchi ancora in volo e lascia andare i chunk tenuti. */
    public void lasciaAndare() {
        for (var v : inVolo) {
            // The blocks still in flight are placed at once so that nothing is lost when the job
            // stops.
            metti(v.dove(), v.stato());
        }
        // The liquids are woken after the remaining flights are placed, so sources placed just
        // now are scheduled too.
        svegliaILiquidi();
        inVolo.clear();
        destinazioni.clear();
        for (long chiave : chunkTenuti) {
            Opus.BIGLIETTI.forceChunk(mondo, bombarda.getBlockPos(),
                    net.minecraft.world.level.ChunkPos.getX(chiave),
                    net.minecraft.world.level.ChunkPos.getZ(chiave), false, false);
        }
        chunkTenuti.clear();
        prenotati = false;
    }

    public int quantiChunk() {
        return chunkTenuti.size();
    }

    // -------------------------------------------------------------------------
    //                      L'INVENTARIO DEL PROGETTO
    // -------------------------------------------------------------------------

    /** L'oggetto della voce, o {@code null} se la voce è fuori tavolozza o non ha oggetto. */
    public Item oggettoDi(int voce) {
        // Entry 0 is never treated as material.
        if (voce <= 0 || voce >= progetto.tavolozza().length) return null;
        var oggetto = Progetto.oggettoDi(progetto.tavolozza()[voce]);
        return oggetto == Items.AIR ? null : oggetto;
    }

    /** Quanti oggetti ci sono nelle casse collegate, per oggetto. */
    public Map<Item, Integer> censimentoOggetti() {
        Map<Item, Integer> perOggetto = new HashMap<>();
        for (var cassa : casse) {
            for (int slot = 0; slot < cassa.getSlots(); slot++) {
                var dentro = cassa.getStackInSlot(slot);
                // Counts of the same item across several slots and chests are summed.
                if (!dentro.isEmpty()) perOggetto.merge(dentro.getItem(), dentro.getCount(), Integer::sum);
            }
        }
        return perOggetto;
    }

    /** Il censimento delle casse girato sulle voci della tavolozza. */
    public Map<Integer, Integer> censimentoCasse() {
        var perOggetto = censimentoOggetti();
        Map<Integer, Integer> perVoce = new HashMap<>();
        // Several entries sharing one item get the same total each, so the sum over entries can
        // exceed what the chests really hold.
        for (int voce = 1; voce < progetto.tavolozza().length; voce++) {
            var oggetto = oggettoDi(voce);
            if (oggetto != null) {
                var quanti = perOggetto.get(oggetto);
                if (quanti != null) perVoce.put(voce, quanti);
            }
        }
        return perVoce;
    }

    /**
     * Infila gli oggetti nelle casse collegate, se ce n'è.
     *
     * @param daMettere gli oggetti ancora da riporre, per item
     * @return quanti oggetti sono entrati
     */
    public int riempiCasse(Map<Item, Integer> daMettere) {
        if (casse.isEmpty() || daMettere.isEmpty()) return 0;
        Map<Item, Integer> restano = new HashMap<>(daMettere);
        int messiInTutto = 0;

        // A giri, una pila per oggetto a giro, finché qualcosa entra ancora.
        boolean qualcosaEntrato = true;
        // Rounds end when a whole pass inserts nothing; every successful round lowers some count,
        // so the loop terminates.
        while (qualcosaEntrato) {
            qualcosaEntrato = false;
            for (var voce : restano.entrySet()) {
                if (voce.getValue() <= 0) continue;
                // At most one stack is tried per item each round, at the item's default stack
                // size, not one adjusted by components.
                var pila = new ItemStack(voce.getKey(), Math.min(voce.getValue(), voce.getKey().getDefaultMaxStackSize()));
                int prima = pila.getCount();
                for (var cassa : casse) {
                    if (pila.isEmpty()) break;
                    // insertItemStacked fills partial stacks first and returns what did not fit,
                    // so the next chest only gets the remainder.
                    pila = ItemHandlerHelper.insertItemStacked(cassa, pila, false);
                }
                int messi = prima - pila.getCount();
                if (messi > 0) {
                    // The caller's map is left untouched: the countdown happens on a copy.
                    voce.setValue(voce.getValue() - messi);
                    messiInTutto += messi;
                    qualcosaEntrato = true;
                }
            }
        }
        return messiInTutto;
    }

    public boolean casseAttaccate() {
        return !casse.isEmpty();
    }
}
