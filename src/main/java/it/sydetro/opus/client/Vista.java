package it.sydetro.opus.client;

import java.util.ArrayList;
import java.util.List;

/** I calcoli dietro alle schermate della bombarda, senza nessuna classe del gioco: solo numeri.
 *  I fabbisogni di materiale, strato per strato, messi a confronto con le scorte. */
public final class Vista {

    /** Quanto serve o resta di un tipo di materiale. */
    public record Materiale(String oggetto, int totale) {}

    /** Indice del materiale e quanto ne serve. */
    public record Bisogno(int materiale, int quanti) {}

    /** Uno strato: altezza e bisogni. */
    public record StratoGrezzo(int y, List<Bisogno> bisogni) {}

    /** Una riga di fabbisogno in forma leggibile, pronta a finire sullo schermo. */
    public record Riga(String oggetto, int serve, int disponibile) {
        public boolean basta() {
            return disponibile >= serve;
        }
    }

    /** Uno strato con le sue righe, e se le scorte lo coprono del tutto. */
    public record Piano(int y, List<Riga> righe, boolean completo) {}

    private Vista() {}

    /** Scarta gli strati sotto a quello corrente; allo strato corrente toglie quanto è già fatto.
     *  Resta l'elenco su cui lavorare davvero. */
    public static List<StratoGrezzo> daFare(List<StratoGrezzo> strati, int quotaLivello, List<Integer> fatti) {
        List<StratoGrezzo> fuori = new ArrayList<>();
        for (StratoGrezzo strato : strati) {
            // Strata below the current height are dropped entirely: they are treated as finished
            // and never reach the result.
            if (strato.y() < quotaLivello) {
                continue;
            }
            if (strato.y() > quotaLivello) {
                fuori.add(strato); // gli strati sopra restano interi
                continue;
            }
            // Sullo strato corrente resta il bisogno meno il già fatto, mai sotto zero
            List<Bisogno> restano = new ArrayList<>(strato.bisogni().size());
            for (Bisogno b : strato.bisogni()) {
                // Material indices past the end of the done list count as nothing done yet, so a
                // short or empty list leaves the current stratum whole.
                int gia = b.materiale() < fatti.size() ? fatti.get(b.materiale()) : 0;
                int manca = Math.max(0, b.quanti() - gia);
                // A need already fully met is left out, so the current stratum can end up with an
                // empty list of needs and still be kept.
                if (manca > 0) {
                    restano.add(new Bisogno(b.materiale(), manca));
                }
            }
            fuori.add(new StratoGrezzo(strato.y(), restano));
        }
        return fuori;
    }

    /** Somma per materiale i bisogni degli strati ancora da fare; senza strati, restituisce i totali pieni. */
    public static List<Materiale> restanti(List<Materiale> pieni, List<StratoGrezzo> daFare) {
        // With nothing left to do, the full totals come back as the same list, not as zeros.
        if (daFare.isEmpty()) {
            return pieni;
        }
        int[] somma = new int[pieni.size()];
        for (StratoGrezzo strato : daFare) {
            for (Bisogno b : strato.bisogni()) {
                // Needs pointing outside the material list are skipped rather than throwing.
                if (b.materiale() >= 0 && b.materiale() < somma.length) {
                    somma[b.materiale()] += b.quanti();
                }
            }
        }
        List<Materiale> fuori = new ArrayList<>(pieni.size());
        // The output keeps the order and names of the full list, only the totals change. For
        // example, if two strata each need 3 of material 0, that material totals 6.
        for (int i = 0; i < pieni.size(); i++) {
            fuori.add(new Materiale(pieni.get(i).oggetto(), somma[i]));
        }
        return fuori;
    }

    /** Il totale di ogni materiale accanto alle scorte, una riga per materiale. */
    public static List<Riga> totali(List<Materiale> materiali, List<Integer> scorte) {
        List<Riga> righe = new ArrayList<>(materiali.size());
        for (int i = 0; i < materiali.size(); i++) {
            righe.add(new Riga(materiali.get(i).oggetto(), materiali.get(i).totale(),
                    i < scorte.size() ? scorte.get(i) : 0));
        }
        ordina(righe);
        return righe;
    }

    /** Spartisce le scorte strato per strato, dal basso, a partire dallo strato corrente: ogni
     *  strato prende ciò che resta dopo quelli sotto, ed è completo se ne copre tutti i bisogni. */
    public static List<Piano> perStrato(List<Materiale> materiali, List<Integer> scorte,
                                        List<StratoGrezzo> strati, int quotaLivello) {
        int[] resta = new int[materiali.size()];
        for (int i = 0; i < resta.length; i++) {
            // Stocks missing for a material start at zero; extra stock entries beyond the material
            // list are ignored.
            resta[i] = i < scorte.size() ? scorte.get(i) : 0;
        }
        List<Piano> piani = new ArrayList<>();
        for (StratoGrezzo strato : strati) {
            if (strato.y() < quotaLivello) {
                continue;
            }
            List<Riga> righe = new ArrayList<>(strato.bisogni().size());
            boolean completo = true;
            for (Bisogno b : strato.bisogni()) {
                if (b.materiale() < 0 || b.materiale() >= resta.length) {
                    continue;
                }
                int disponibile = resta[b.materiale()];
                // Lower strata are served first and consume stock. For example, with 10 in stock
                // and needs of 6 then 6, the first stratum gets 6 and is complete, while the
                // second gets 4 and is not.
                int usato = Math.min(disponibile, b.quanti());
                resta[b.materiale()] = disponibile - usato;
                // The available column shows what this stratum received, not the total stock, so
                // it never exceeds the need.
                righe.add(new Riga(materiali.get(b.materiale()).oggetto(), b.quanti(), usato));
                if (usato < b.quanti()) {
                    completo = false;
                }
            }
            ordina(righe);
            piani.add(new Piano(strato.y(), righe, completo));
        }
        return piani;
    }

    /** L'altezza dell'ultimo strato coperto senza interruzioni dal primo; meno uno se il primo
     *  non è coperto o non ci sono strati. */
    public static int finoA(List<Piano> piani) {
        // Relies on the plans being in ascending height order, as perStrato produces them from its
        // input order.
        int ultimo = -1;
        for (Piano p : piani) {
            if (!p.completo()) {
                return ultimo; // si ferma al primo strato che resta a metà
            }
            ultimo = p.y();
        }
        return ultimo;
    }

    /** Prima le righe a cui manca di più. */
    private static void ordina(List<Riga> righe) {
        // Sorts by available minus needed, so the most negative shortage comes first. Rows that
        // are covered or in surplus sort last.
        righe.sort((a, b) -> Integer.compare(a.disponibile() - a.serve(), b.disponibile() - b.serve()));
    }
}
