package it.sydetro.opus.bombarda;

import com.simibubi.create.AllDataComponents;
import com.simibubi.create.content.equipment.clipboard.ClipboardContent;
import com.simibubi.create.content.equipment.clipboard.ClipboardEntry;
import com.simibubi.create.content.equipment.clipboard.ClipboardOverrides;
import com.simibubi.create.content.schematics.cannon.MaterialChecklist;

import it.sydetro.opus.progetto.Progetto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Scrive sulla lista (clipboard) di Create i materiali che mancano al progetto: prima la lista materiali di Create,
 * poi una pagina per ogni strato, infine una pagina con i problemi annotati.
 */
public final class Appunti {

    /** L'id dell'oggetto lista di Create, cercato per nome nel registro. */
    public static final ResourceLocation ID =
            ResourceLocation.fromNamespaceAndPath("create", "clipboard");

    /** Quante pagine di strati al massimo. */
    private static final int MASSIMO_PAGINE = 8;
    /** Quante righe di materiali per pagina di strato. */
    private static final int MASSIMO_RIGHE = 10;
    /** Quante note al massimo nella pagina dei problemi. */
    private static final int MASSIMO_NOTE = 12;

    /** L'oggetto lista di Create, o null se non c'e'. */
    public static Item oggetto() {
        // The item registry hands back air for an unknown id, so air here means Create's clipboard
        // is not registered.
        Item oggetto = BuiltInRegistries.ITEM.get(ID);
        return oggetto == Items.AIR ? null : oggetto;
    }

    /** Se la pila e' una lista di Create. */
    public static boolean sonoAppunti(ItemStack pila) {
        Item appunti = oggetto();
        // Checks the registry first, so with Create's clipboard absent no stack counts as a list.
        return appunti != null && !pila.isEmpty() && pila.is(appunti);
    }

    /**
     * Restituisce la lista riscritta con quello che manca, oppure la pila com'era se non e' una lista,
     * se manca il progetto o se non serve niente.
     *
     * @param strato il primo strato da considerare; quelli sotto sono gia' fatti
     */
    public static ItemStack riscrivi(ItemStack pila, Progetto progetto, Map<Integer, Integer> inCassa, int strato,
                                     int primoStrato, int[] giusti, Collection<Nota> problemi) {
        // Handing back the same stack unchanged tells the caller there is nothing to rewrite.
        if (!sonoAppunti(pila) || progetto == null) {
            return pila;
        }

        // Quanto c'e' in cassa, per oggetto invece che per voce
        Map<Item, Integer> inCassaPerOggetto = new HashMap<>();
        for (var casella : inCassa.entrySet()) {
            Item oggetto = oggettoDi(progetto, casella.getKey());
            if (oggetto != null) {
                // Map entries are keyed by item, so two palette entries that share an item
                // overwrite each other here and the later one wins.
                inCassaPerOggetto.put(oggetto, casella.getValue());
            }
        }

        // La lista materiali la compone Create
        MaterialChecklist elenco = new MaterialChecklist();
        for (var riga : restaDaPrendere(progetto, strato, giusti).entrySet()) {
            if (riga.getValue() <= 0) {
                continue;
            }
            // Rows with nothing left are skipped above, so the required list holds only positive
            // amounts.
            elenco.required.mergeInt(riga.getKey(), riga.getValue(), Integer::sum);
            int giaDentro = inCassaPerOggetto.getOrDefault(riga.getKey(), 0);
            if (giaDentro > 0) {
                // Gathered is capped by nothing here, so a full chest can report more gathered
                // than required.
                elenco.gathered.mergeInt(riga.getKey(), giaDentro, Integer::sum);
            }
        }

        // With nothing required the stack stays as it was instead of being replaced by an empty
        // written list.
        if (elenco.required.isEmpty()) {
            return pila;
        }
        ItemStack scritta = elenco.createWrittenClipboard();
        if (scritta.isEmpty()) {
            return pila;
        }

        // Alle pagine di Create si aggiungono quelle degli strati e dei problemi
        List<List<ClipboardEntry>> pagine = new ArrayList<>(ClipboardEntry.readAll(scritta));
        pagine.addAll(pagineDegliStrati(progetto, inCassaPerOggetto, strato, primoStrato, giusti));
        pagine.addAll(paginaDeiProblemi(progetto, problemi));

        scritta.set(AllDataComponents.CLIPBOARD_CONTENT,
                new ClipboardContent(ClipboardOverrides.ClipboardType.WRITTEN, pagine, false));
        // The new list takes the count of the old stack, so a stack of several lists stays the
        // same size.
        scritta.setCount(pila.getCount());
        return scritta;
    }

    /**
     * Quanto manca di ogni oggetto dallo strato dato in su; nello strato dato si tolgono le caselle gia' giuste.
     * Senza i dati per strato si usano i totali del progetto.
     */
    private static Map<Item, Integer> restaDaPrendere(Progetto progetto, int strato, int[] giusti) {
        short[][] vociStrato = progetto.testa().vociStrato();
        int[][] quantita = progetto.testa().quantiStrato();
        Map<Item, Integer> resta = new LinkedHashMap<>();
        // Without per-layer data this falls back to whole-project totals, ignoring both the
        // starting layer and the correct counts.
        if (vociStrato == null || quantita == null) {
            int[] totali = progetto.testa().totali();
            // Entry 0 is skipped, and the loop also stops at the palette length, so a totals array
            // longer than the palette never indexes past it.
            for (int voce = 1; voce < totali.length && voce < progetto.tavolozza().length; voce++) {
                Item oggetto = oggettoDi(progetto, voce);
                if (oggetto != null && totali[voce] > 0) {
                    resta.merge(oggetto, totali[voce], Integer::sum);
                }
            }
            return resta;
        }
        for (int y = Math.max(0, strato); y < vociStrato.length; y++) {
            for (int i = 0; i < vociStrato[y].length; i++) {
                Item oggetto = oggettoDi(progetto, vociStrato[y][i]);
                if (oggetto == null) {
                    continue;
                }
                // Correct counts apply only to the starting layer, and only where giusti has an
                // index for that entry; a short or null array subtracts nothing.
                int gia = (y == strato && giusti != null && i < giusti.length) ? giusti[i] : 0;
                // Clamped at zero, so a layer with more correct blocks than needed never lowers
                // another layer's total.
                int manca = Math.max(0, quantita[y][i] - gia);
                if (manca > 0) {
                    resta.merge(oggetto, manca, Integer::sum);
                }
            }
        }
        return resta;
    }

    /**
     * Una pagina per strato con quello che manca dopo aver usato, dal basso in alto, quanto c'e' in cassa.
     * Senza i dati per strato non c'e' nessuna pagina.
     */
    private static List<List<ClipboardEntry>> pagineDegliStrati(Progetto progetto, Map<Item, Integer> inCassaPerOggetto,
                                                                int strato, int primoStrato, int[] giusti) {
        short[][] vociStrato = progetto.testa().vociStrato();
        int[][] quantita = progetto.testa().quantiStrato();
        if (vociStrato == null || quantita == null) {
            return List.of();
        }

        // Working copy: what stock covers on one layer is taken away before the next, leaving the
        // caller's map untouched.
        Map<Item, Integer> restaInCassa = new HashMap<>(inCassaPerOggetto);
        List<List<ClipboardEntry>> pagine = new ArrayList<>();
        int stratiSaltati = 0;

        for (int y = Math.max(0, strato); y < vociStrato.length; y++) {
            Map<Item, Integer> servePerOggetto = new LinkedHashMap<>();
            for (int i = 0; i < vociStrato[y].length; i++) {
                Item oggetto = oggettoDi(progetto, vociStrato[y][i]);
                if (oggetto == null) {
                    continue;
                }
                int gia = (y == strato && giusti != null && i < giusti.length) ? giusti[i] : 0;
                // Same subtraction as in restaDaPrendere, so the pages and the summary count the
                // starting layer alike.
                int quante = Math.max(0, quantita[y][i] - gia);
                if (quante > 0) {
                    servePerOggetto.merge(oggetto, quante, Integer::sum);
                }
            }

            List<ClipboardEntry> righe = new ArrayList<>();
            for (var voce : servePerOggetto.entrySet()) {
                Item oggetto = voce.getKey();
                int servono = voce.getValue();
                // Quel che c'e' in cassa copre prima gli strati piu' bassi
                int disponibile = restaInCassa.getOrDefault(oggetto, 0);
                // Example: 20 in stock and 12 needed on layer 3 uses 12 and leaves 8 for layer 4.
                int usato = Math.min(disponibile, servono);
                restaInCassa.put(oggetto, disponibile - usato);

                int manca = servono - usato;
                // Stock is still used up after the row limit is hit, so later layers see the right
                // remainder even when rows are dropped.
                if (manca <= 0 || righe.size() >= MASSIMO_RIGHE) {
                    continue;
                }
                righe.add(new ClipboardEntry(false, Component.literal(manca + " ")
                        .append(new ItemStack(oggetto).getHoverName()))
                        .displayItem(new ItemStack(oggetto), manca));
            }
            if (righe.isEmpty()) {
                continue;
            }
            // Layers past the page limit are counted, not shown; stock has already been taken from
            // them above.
            if (pagine.size() >= MASSIMO_PAGINE) {
                stratiSaltati++;
                continue;
            }
            // Intestazione con il numero dello strato, contato da 1
            righe.add(0, new ClipboardEntry(false,
                    Component.translatable("opus.appunti.strato", y - primoStrato + 1).withStyle(ChatFormatting.GOLD)));
            pagine.add(righe);
        }
        // The note about skipped layers goes on the last page; with no page at all it is dropped.
        if (stratiSaltati > 0 && !pagine.isEmpty()) {
            pagine.get(pagine.size() - 1).add(new ClipboardEntry(false,
                    Component.translatable("opus.appunti.altri_strati", stratiSaltati).withStyle(ChatFormatting.DARK_GRAY)));
        }
        return pagine;
    }

    /** La pagina dei problemi, dalle note piu' recenti; vuota se non ce ne sono. */
    private static List<List<ClipboardEntry>> paginaDeiProblemi(Progetto progetto, Collection<Nota> problemi) {
        if (problemi == null || problemi.isEmpty()) {
            return List.of();
        }

        List<Nota> piuRecenti = new ArrayList<>(problemi);
        // Reversing assumes the collection is oldest first, so the newest notes come first.
        Collections.reverse(piuRecenti);

        List<ClipboardEntry> righe = new ArrayList<>();
        righe.add(new ClipboardEntry(false,
                Component.translatable("opus.appunti.problemi", problemi.size()).withStyle(ChatFormatting.RED)));

        for (var nota : piuRecenti) {
            // The header is row 0, so this stops after MASSIMO_NOTE notes, 13 rows in all.
            if (righe.size() > MASSIMO_NOTE) { // l'intestazione conta come riga
                break;
            }
            MutableComponent ragione = Component.translatable(
                    "opus.nota." + nota.genere().name().toLowerCase(Locale.ROOT),
                    nota.dove().getX(), nota.dove().getY(), nota.dove().getZ());
            Item oggetto = oggettoDi(progetto, nota.voce());
            ClipboardEntry riga = new ClipboardEntry(false, ragione);
            if (oggetto != null) {
                riga = riga.displayItem(new ItemStack(oggetto), 1);
            }
            righe.add(riga);
        }

        // The overflow line counts against the full collection, matching the number of notes cut
        // above.
        if (problemi.size() > MASSIMO_NOTE) {
            righe.add(new ClipboardEntry(false,
                    Component.translatable("opus.appunti.altre_note", problemi.size() - MASSIMO_NOTE)
                            .withStyle(ChatFormatting.DARK_GRAY)));
        }
        return List.of(righe);
    }

    /** L'oggetto del blocco di una voce, o null se la voce non si posa o non ha oggetto. */
    private static Item oggettoDi(Progetto progetto, int voce) {
        if (!progetto.posabile(voce)) {
            return null;
        }
        // Only called after posabile, which the palette index relies on to be in range.
        Item oggetto = progetto.tavolozza()[voce].getBlock().asItem();
        return oggetto == Items.AIR ? null : oggetto;
    }

    private Appunti() {
    }
}
