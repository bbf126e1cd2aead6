package it.sydetro.opus.bombarda;

import net.minecraft.core.BlockPos;

/**
 * Qualcosa di cui l'operatore dovrebbe sapere, con il posto e la voce.
 */
public record Nota(Genere genere, BlockPos dove, int voce) {

    /**
     * The kinds of note stored through annota, capped at the last 50.
     */
    public enum Genere {
        CONTENITORE_PIENO,
        VIETATO,
        MANCA_MATERIALE,
        BLOCCO_SCONOSCIUTO,
        IMPIANTO_FUORI_CHUNK,
        CHUNK_NON_CARICATO,
        CADREBBE,
        ACQUA_RIENTRA,
        NON_REGGE
    }
}
