package it.sydetro.opus.bombarda;

import it.sydetro.opus.Impostazioni;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Le bombarde al lavoro nel mondo, al più quante ne ammette la config.
 */
public final class Cantieri {

    private static final Set<BombardaBlockEntity> alLavoro = new LinkedHashSet<>();

    private Cantieri() {}

    /** Uno chiede di partire: gli dice se c'è posto. */
    public static synchronized boolean haPosto(BombardaBlockEntity chi) {
        // Whoever is already working always keeps its place even when the cap has since been
        // lowered.
        return alLavoro.contains(chi) || alLavoro.size() < Impostazioni.dati().bombardeInsieme;
    }

    public static synchronized void entra(BombardaBlockEntity chi) {
        // Nothing checks the cap here: callers must ask haPosto first, in the same order.
        alLavoro.add(chi);
    }

    public static synchronized void esce(BombardaBlockEntity chi) {
        alLavoro.remove(chi);
    }

    /** Una copia: chi scorre non deve tenere il lucchetto. */
    public static synchronized List<BombardaBlockEntity> elenco() {
        // A copy is returned so callers can loop without holding the lock and without meeting a
        // concurrent modification.
        return new ArrayList<>(alLavoro);
    }

    public static synchronized int quante() {
        return alLavoro.size();
    }

    /**
     * Un'altra bombarda, non rimossa, che lavora sulla stessa impronta, se c'è.
     */
    public static synchronized BombardaBlockEntity chiLavoraSu(String impronta, BombardaBlockEntity tranne) {
        // An empty or null fingerprint never matches any cannon.
        if (impronta == null || impronta.isEmpty()) return null;
        for (var b : alLavoro) {
            // Entities already removed are skipped even if they never called esce.
            if (b != tranne && !b.isRemoved() && impronta.equals(b.impronta())) return b;
        }
        return null;
    }

    public static synchronized void svuota() {
        alLavoro.clear();
    }
}
