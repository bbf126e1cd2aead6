package it.sydetro.opus.progetto;

/**
 * Quel che scrittore e lettore dei file {@code .opus} devono vedere allo
 * stesso modo: l'ordine delle celle dentro una sezione di 16x16x16 blocchi.
 */
public final class FormatoOpus {
    private FormatoOpus() {
    }

    /**
     * L'indice della cella (x, y, z), ognuna da 0 a 15, nella sezione. Come
     * per le sezioni, Y e' l'asse piu' esterno, poi Z, poi X: la cella (1,2,3)
     * e' (2*16+3)*16+1 = 561.
     */
    static int indice(int x, int y, int z) {
        return (y * 16 + z) * 16 + x;
    }
}
