package it.sydetro.opus.bombarda;

import it.sydetro.opus.progetto.Progetto;

import java.io.IOException;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

/**
 * Scorre il progetto strato per strato e, in ogni strato, sezione per
 * sezione (16 per 16 celle).
 * <p>
 * Ogni chiamata di {@link #avanza} esamina fino a un certo numero di
 * posizioni nel mondo e cambia al massimo un certo numero di blocchi.
 * <p>
 * Gli strati sotto il primo e sopra l'ultimo che contengono voci del
 * progetto non si esaminano.
 *
 * @see Nota
 */
public final class Scansione {
    private final Progetto progetto;
    private final int primoStrato;
    private final int ultimoStrato;

    /**
     * Esito di una chiamata di {@link #avanza}: si può proseguire, il
     * progetto è finito, oppure lo strato in corso non va più avanti.
     */
    public enum Esito { AVANTI, FINITO, BLOCCATA }

    private int strato;
    private int sezione;
    /** Cella nella sezione: 0..255, x nei 4 bit bassi, z in quelli alti. */
    private int cella;
    private int cambiati;
    private int saltati;
    /**
     * Posizioni lasciate in sospeso in questo giro di strato perché il
     * chunk non era caricato: non sono né cambiate né saltate.
     */
    private int sospesi;

    /** Blocchi posabili già al loro posto contati in questo giro di strato. */
    private int giustiNelloStrato;

    /**
     * I giusti dello strato fissati alla chiusura di un giro con blocchi
     * saltati. {@code -1} = ancora nessuno.
     */
    private int giustiFermi = -1;

    /**
     * Giusti per voce dello strato in corso, nell'ordine delle voci dello
     * strato: si riempie mentre il giro scorre.
     */
    private int[] giustiOra = new int[0];

    /**
     * Copia di {@link #giustiOra} fissata alla chiusura di un giro con
     * blocchi saltati; {@code null} finché non ce n'è una.
     */
    private int[] giustiPerVoceFermi;

    /** Liquidi tolti in questo giro di strato. */
    private int liquidiTolti;

    /** Giri di strato di fila in cui si sono tolti solo liquidi. */
    private int giriDiSolaAcqua;

    /** Dopo due giri di sola acqua i liquidi non si tolgono più. */
    private boolean acquaRientra;

    /** Blocchi cambiati nel giro su tutti gli strati: se resta zero, il progetto è finito. */
    private int cambiatiNelGiro;

    /** Giri fatti su tutti gli strati, a partire da uno. */
    private int giri = 1;

    /** Cambiati nella chiamata in corso: misura di velocità, non persistita. */
    private int cambiatiOra;

    /**
     * Trova il primo e l'ultimo strato che contengono voci del progetto;
     * senza elenco delle voci per strato si usa tutta l'altezza.
     */
    public Scansione(Progetto progetto) {
        this.progetto = progetto;
        short[][] vs = progetto.testa().vociStrato();
        int primo = 0;
        int ultimo = progetto.testa().altezza() - 1;
        // This runs only when there is a list of entries per layer. Otherwise the range stays 0 to
        // altezza - 1.
        if (vs != null && vs.length > 0) {
            primo = -1;
            for (int y = 0; y < vs.length; y++) {
                if (vs[y].length == 0) {
                    continue;
                }
                if (primo < 0) {
                    primo = y;
                }
                ultimo = y;
            }
            // Nessuno strato con voci: si tiene il solo strato zero
            if (primo < 0) {
                primo = 0;
                ultimo = 0;
            }
        }
        this.primoStrato = primo;
        this.ultimoStrato = ultimo;
        this.strato = primo;
        preparaStrato();
    }

    /** Azzera i conteggi per voce per lo strato in corso. */
    private void preparaStrato() {
        short[][] vs = progetto.testa().vociStrato();
        // If the layer falls outside the list, or there is no list, the array has length zero and
        // contaGiusto ignores every entry.
        int quante = (vs != null && strato >= 0 && strato < vs.length) ? vs[strato].length : 0;
        giustiOra = new int[quante];
        giustiPerVoceFermi = null;
    }

    /** Indice della voce {@code voce} nelle voci dello strato in corso; -1 se non c'è. */
    private int indiceNelloStrato(int voce) {
        short[][] vs = progetto.testa().vociStrato();
        if (vs == null || strato < 0 || strato >= vs.length) {
            return -1;
        }
        short[] riga = vs[strato];
        for (int i = 0; i < riga.length; i++) {
            if (riga[i] == voce) {
                return i;
            }
        }
        return -1;
    }

    /** Una voce giusta contata per lo strato in corso. */
    private void contaGiusto(int voce) {
        int i = indiceNelloStrato(voce);
        // An entry missing from this layer's list returns index -1 and is not counted per entry.
        // It is still counted in giustiNelloStrato.
        if (i >= 0 && i < giustiOra.length) {
            giustiOra[i]++;
        }
    }

    /**
     * Quanti blocchi di ogni voce stanno posati nello strato: i conteggi
     * fissati se ci sono, altrimenti quelli del giro in corso.
     */
    public int[] giustiPerVoce() {
        return giustiPerVoceFermi != null ? giustiPerVoceFermi : giustiOra;
    }

    /** I conteggi per voce fissati, oppure {@code null} se non ce ne sono. */
    public int[] giustiConfermati() {
        return giustiPerVoceFermi;
    }

    /** Lo strato contato dal primo che contiene voci. */
    public int strato() {
        // Counted from primoStrato and clamped to the layers with entries, so a layer below the
        // first one reports 0 and the cursor past the last one, once finished, reports the last.
        return Math.max(0, Math.min(strato, ultimoStrato) - primoStrato);
    }

    /** Lo strato nel riquadro del progetto. */
    public int stratoDelRiquadro() {
        return strato;
    }

    public int primoStrato() {
        return primoStrato;
    }

    public int cambiati() {
        return cambiati;
    }

    public int saltati() {
        return saltati;
    }

    public int sospesi() {
        return sospesi;
    }

    public int giri() {
        return giri;
    }

    /** Un giro dopo il primo che finora non ha cambiato nulla. */
    public boolean staVerificando() {
        return giri > 1 && cambiatiNelGiro == 0;
    }

    /** Almeno un blocco cambiato nell'ultima chiamata di {@link #avanza}. */
    public boolean haFattoQualcosa() {
        return cambiatiOra > 0;
    }

    public boolean stratoFinito() {
        // Sections per plane are sezioniX times sezioniZ. Sezione equal to that product means
        // every cell of the layer has been examined.
        return sezione >= progetto.testa().sezioniX() * progetto.testa().sezioniZ();
    }

    public int strati() {
        return ultimoStrato - primoStrato + 1;
    }

    /** Quanti blocchi posabili risultano già giusti in questo strato. */
    public int giustiNelloStrato() {
        return giustiFermi >= 0 ? giustiFermi : giustiNelloStrato;
    }

    /** Quanti blocchi il progetto ha da posare in questo strato. */
    public int daFareNelloStrato() {
        return progetto.daPosareNelloStrato(strato);
    }

    /**
     * Esamina fino a {@code esamina} posizioni e cambia fino a {@code colpi}
     * blocchi.
     *
     * @return {@code FINITO} a fine progetto, {@code BLOCCATA} se lo strato
     *         non va più avanti, altrimenti {@code AVANTI}
     */
    public Esito avanza(Cantiere cantiere, int colpi, int esamina) throws IOException {
        int sx = progetto.testa().sezioniX();
        int sz = progetto.testa().sezioniZ();
        int perPiano = sx * sz;

        cambiatiOra = 0;
        // The loop stops as soon as either budget reaches zero. Closing a layer uses up neither
        // budget, so several empty closes can happen in one call.
        while (colpi > 0 && esamina > 0) {
            // When sezione has reached the end of the plane, the layer is closed before anything
            // else is examined.
            if (sezione >= perPiano) {
                Esito e = chiudiStrato();
                if (e != Esito.AVANTI) {
                    return e;
                }
                continue;
            }

            // Posizione locale di questa cella nel progetto
            int ix = sezione % sx, iz = sezione / sx;
            // Worked example: with sx = 3, sezione 4 gives ix = 1, iz = 1. Cella 0x25 then gives
            // lx = 16 + 5 = 21 and lz = 16 + 2 = 18.
            int lx = (ix << 4) | (cella & 0xF), lz = (iz << 4) | (cella >> 4);
            // The cursor moves before the bounds check, so border cells outside the project are
            // still passed over. Each one costs one unit of esamina.
            avanzaCursore();
            esamina--;

            if (lx >= progetto.testa().larghezza() || lz >= progetto.testa().profondita()) {
                continue; // cella del bordo fuori dal progetto
            }
            if (colpo(cantiere, lx, strato, lz)) {
                colpi--;
            }
        }
        return Esito.AVANTI;
    }

    private void avanzaCursore() {
        if (++cella >= 16 * 16) {
            cella = 0;
            sezione++;
        }
    }

    /** Valuta una posizione; restituisce {@code true} se ha cambiato il mondo. */
    private boolean colpo(Cantiere cantiere, int lx, int ly, int lz) throws IOException {
        int voluto = progetto.voceLocale(lx, ly, lz);
        BlockPos pos = new BlockPos(
                progetto.angolo().getX() + lx,
                progetto.angolo().getY() + ly,
                progetto.angolo().getZ() + lz
        );
        int adesso = cantiere.voceNelMondo(pos);
        // The position counts as neither changed nor skipped.
        if (adesso == Cantiere.NON_CARICATO) {
            // Chunk non caricato: la posizione resta in sospeso e lo strato
            // verrà ripassato
            cantiere.annota(Nota.Genere.CHUNK_NON_CARICATO, pos, voluto);
            sospesi++;
            return false;
        }
        if (cantiere.combacia(adesso, voluto)) {
            // Già a posto: si contano solo le voci posabili
            if (voluto != 0 && progetto.posabile(voluto)) {
                giustiNelloStrato++;
                contaGiusto(voluto);
            }
            return false;
        }

        // Voce che non si può posare: si lascia stare
        if (voluto != 0 && !progetto.posabile(voluto)) {
            return false;
        }

        // Non si posa un blocco che non reggerebbe
        if (voluto != 0 && !cantiere.reggerebbe(pos, voluto)) {
            cantiere.annota(Nota.Genere.NON_REGGE, pos, voluto);
            return false;
        }
        if (!cantiere.puoToccare(pos)) {
            cantiere.annota(Nota.Genere.VIETATO, pos, voluto);
            return false;
        }
        // Un contenitore pieno non si tocca
        if (cantiere.contenitorePieno(pos)) {
            cantiere.annota(Nota.Genere.CONTENITORE_PIENO, pos, voluto);
            return false;
        }

        // Entry 0 means the target is empty, so whatever is there gets demolished. Liquids are
        // counted separately for the water rule.
        if (voluto == 0) {
            // Liquido: si toglie, salvo che l'acqua continui a rientrare
            if (cantiere.cePoiLiquido(pos)) {
                if (acquaRientra) {
                    cantiere.annota(Nota.Genere.ACQUA_RIENTRA, pos, voluto);
                    return false;
                }
                liquidiTolti++;
            }
            cantiere.demolisci(pos);
            cambiati++;
            cambiatiOra++;
            cambiatiNelGiro++;
            return true;
        }

        // Material is taken before placing. If it is missing, the block counts as skipped, which
        // stops the layer from advancing.
        if (!cantiere.prendiMateriale(voluto)) {
            cantiere.annota(Nota.Genere.MANCA_MATERIALE, pos, voluto);
            saltati++;
            return false;
        }
        cantiere.posa(pos, voluto);
        cambiati++;
        cambiatiOra++;
        cambiatiNelGiro++;
        // Appena posato: conta tra i giusti
        giustiNelloStrato++;
        contaGiusto(voluto);
        return true;
    }

    /** A fine strato: o si riprende con un altro giro, o si passa oltre. */
    private Esito chiudiStrato() {
        // Suspended positions take priority: the same layer is rescanned. giustiFermi,
        // giustiPerVoceFermi, cambiatiNelGiro and the water rule are kept.
        if (sospesi > 0) {
            // Chunk non caricati: si ripassa lo stesso strato
            cambiati = 0;
            liquidiTolti = 0;
            saltati = 0;
            sospesi = 0;
            sezione = 0;
            cella = 0;
            giustiNelloStrato = 0;
            giustiOra = new int[giustiOra.length];
            return Esito.AVANTI;
        }
        // The layer advances only when there are no skipped blocks. All per-layer state is reset,
        // including the water rule.
        if (saltati == 0) {
            cambiati = 0;
            sospesi = 0;
            sezione = 0;
            cella = 0;
            giustiNelloStrato = 0;
            giustiFermi = -1;
            liquidiTolti = 0;
            giriDiSolaAcqua = 0;
            acquaRientra = false;

            // Past the last layer, one full pass ends. Any change triggers a new verification
            // pass, and only a pass with no changes returns FINITO.
            if (++strato > ultimoStrato) {
                if (cambiatiNelGiro > 0) {
                    // Si è toccato qualcosa: si riparte dal primo strato
                    // per un giro di verifica
                    cambiatiNelGiro = 0;
                    giri++;
                    strato = primoStrato;
                    preparaStrato();
                    return Esito.AVANTI;
                }
                // Giro senza cambiamenti: progetto finito
                preparaStrato();
                return Esito.FINITO;
            }
            preparaStrato();
            return Esito.AVANTI;
        }

        // Ci sono blocchi saltati. Se il giro ha tolto solo liquidi per due
        // volte di fila, l'acqua rientra e non la si toglie più.
        if (cambiati > 0 && cambiati == liquidiTolti) {
            if (++giriDiSolaAcqua >= 2) {
                acquaRientra = true;
            }
        } else if (cambiati > 0) {
            giriDiSolaAcqua = 0;
        }
        liquidiTolti = 0;
        // Si fissano i conteggi di questo giro
        giustiFermi = giustiNelloStrato;
        giustiPerVoceFermi = giustiOra.clone();
        if (cambiati > 0) {
            // Il giro ha cambiato qualcosa: si ripassa lo stesso strato
            cambiati = 0;
            saltati = 0;
            sospesi = 0;
            sezione = 0;
            cella = 0;
            giustiNelloStrato = 0;
            giustiOra = new int[giustiOra.length];
            return Esito.AVANTI;
        }
        // Skipped blocks but nothing changed: the cursor stays at the end of the layer and nothing
        // is reset, so each later avanza returns BLOCCATA again until riprendiStrato is called.
        return Esito.BLOCCATA;
    }

    /**
     * Ricomincia lo strato in corso dalla prima cella, azzerando i conteggi
     * del giro. Il modo di riprendere quando si è {@code BLOCCATA}.
     */
    public void riprendiStrato() {
        // Past the last layer the project is finished: it starts again from the first, as leggi does.
        if (strato > ultimoStrato) { ricominciaDaCapo(); return; }
        sezione = 0;
        cella = 0;
        cambiati = 0;
        liquidiTolti = 0;
        saltati = 0;
        sospesi = 0;
        // Si rifà il conteggio di tutto lo strato, da zero
        giustiNelloStrato = 0;
        giustiOra = new int[giustiOra.length];
    }

    /** Riparte dal primo strato e dal primo giro. */
    public void ricominciaDaCapo() {
        strato = primoStrato;
        cambiatiNelGiro = 0;
        giri = 1;
        giustiFermi = -1;
        giriDiSolaAcqua = 0;
        acquaRientra = false;
        // preparaStrato must run first so that giustiOra has the length of the first layer before
        // riprendiStrato clears it.
        preparaStrato();
        riprendiStrato();
    }

    public void scrivi(CompoundTag tag) {
        // Only the cursor and the counters are saved. The per-entry counts, giustiFermi and the
        // water state start over after loading.
        tag.putInt("Strato", strato);
        tag.putInt("Sezione", sezione);
        tag.putInt("Cella", cella);
        tag.putInt("Cambiati", cambiati);
        tag.putInt("Saltati", saltati);
        tag.putInt("Sospesi", sospesi);
        tag.putInt("CambiatiNelGiro", cambiatiNelGiro);
        tag.putInt("Giri", giri);
    }

    public void leggi(CompoundTag tag) {
        strato = tag.getInt("Strato");
        sezione = tag.getInt("Sezione");
        cella = tag.getInt("Cella");
        cambiati = tag.getInt("Cambiati");
        saltati = tag.getInt("Saltati");
        sospesi = tag.getInt("Sospesi");
        cambiatiNelGiro = tag.getInt("CambiatiNelGiro");
        // Zero or a negative value read from the tag is raised to 1, because passes are counted
        // from one.
        giri = Math.max(1, tag.getInt("Giri"));
        // A saved layer outside the current project range restarts everything from the first
        // layer.
        if (strato < primoStrato || strato > ultimoStrato) {
            ricominciaDaCapo();
        } else {
            preparaStrato();
            int perPiano = progetto.testa().sezioniX() * progetto.testa().sezioniZ();
            // Sezione equal to perPiano is accepted, because it means the layer is complete. The
            // next avanza will close it.
            if (sezione < 0 || sezione > perPiano || cella < 0 || cella >= 16 * 16) {
                riprendiStrato();
            }
        }
    }
}
