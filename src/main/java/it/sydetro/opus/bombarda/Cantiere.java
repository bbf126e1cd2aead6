package it.sydetro.opus.bombarda;

import net.minecraft.core.BlockPos;

/**
 * Quello che serve per costruire e demolire nel mondo.
 */
public interface Cantiere {

    /** La voce per un punto non caricato. */
    int NON_CARICATO = -1;

    /** La voce del blocco nel mondo in quel punto, o {@link #NON_CARICATO}. */
    int voceNelMondo(BlockPos dove);

    /** Se la voce nel mondo vale come quella voluta. */
    default boolean combacia(int nelMondo, int voluto) {
        // Exact match by default; an implementation can loosen it.
        return nelMondo == voluto;
    }

    boolean puoToccare(BlockPos dove);

    boolean contenitorePieno(BlockPos dove);

    boolean prendiMateriale(int voce);

    void posa(BlockPos dove, int voce);

    void demolisci(BlockPos dove);

    void annota(Nota.Genere genere, BlockPos dove, int voce);

    boolean cePoiLiquido(BlockPos dove);

    boolean reggerebbe(BlockPos dove, int voce);
}
