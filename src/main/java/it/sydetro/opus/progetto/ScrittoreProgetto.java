/*
 * Builds a block project step by step and writes it out once. The constructor fixes the origin and
 * size, aggiungiVoce grows the palette, and posa stores non-air blocks in lazily allocated
 * 16x16x16 sections while counting each entry over the whole project and per Y layer. The shared
 * totali array sets the width of each per-layer row, so an entry must come from aggiungiVoce
 * before posa uses its index. scrivi then emits the palette, the counts, a Deflater-compressed
 * layer table, a compressed section index and the compressed sections.
 */
package it.sydetro.opus.progetto;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Deflater;

/**
 * Costruisce un file {@code .opus} a colpi di {@link #posa}: in memoria restano
 * solo le sezioni di 16x16x16 blocchi in cui qualcosa e' stato posato.
 */
public final class ScrittoreProgetto {
    /**
     * Origin of the box in world coordinates; it only goes into the header, since posa takes
     * coordinates relative to it.
     */
    private final int minX;
    private final int minY;
    private final int minZ;
    private final int larghezza;
    private final int altezza;
    private final int profondita;

    /**
     * Palette in index order; index 0 is skipped by posa and by the counts that scrivi writes.
     */
    private final List<String> tavolozza = new ArrayList<>();
    /** Quante volte appare ciascuna voce in tutto il progetto. */
    private int[] totali;
    /** Quante volte appare ciascuna voce in ogni strato Y. */
    private final int[][] perStrato;

    /** Le sezioni non ancora scritte, indicizzate come in {@link #numeroSezione}. */
    private final short[][] sezioni;

    public ScrittoreProgetto(int minX, int minY, int minZ, int larghezza, int altezza, int profondita,
            List<String> tavolozzaIniziale) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.larghezza = larghezza;
        this.altezza = altezza;
        this.profondita = profondita;
        tavolozza.addAll(tavolozzaIniziale);
        // At least 16 slots, so the first few aggiungiVoce calls do not reallocate; a larger
        // starting palette gets exactly its own size.
        totali = new int[Math.max(16, tavolozzaIniziale.size())];
        // A row is created only for a layer that receives a block; an untouched layer stays null
        // and is written as zero entries.
        perStrato = new int[altezza][];
        // Ceiling division by 16: a width of 40 needs (40+15)>>4 = 3 sections along X.
        int sx = (larghezza + 15) >> 4;
        int sy = (altezza + 15) >> 4;
        int sz = (profondita + 15) >> 4;
        sezioni = new short[sx * sy * sz][];
    }

    private int numeroSezione(int sx, int sy, int sz) {
        int nx = (larghezza + 15) >> 4;
        int nz = (profondita + 15) >> 4;
        // X varies fastest, then Z, then Y: with larghezza 40 (nx=3) and profondita 20 (nz=2),
        // section (1,1,1) gets (1*2+1)*3+1 = 10.
        return (sy * nz + sz) * nx + sx;
    }

    /**
     * Aggiunge una voce alla tavolozza e ne restituisce l'indice da passare a
     * {@link #posa}.
     */
    public int aggiungiVoce(String stato) {
        tavolozza.add(stato);
        // Entries arrive one at a time, so a single doubling always makes room; the perStrato rows
        // are grown later, in posa.
        if (tavolozza.size() > totali.length) {
            totali = Arrays.copyOf(totali, totali.length * 2);
        }
        return tavolozza.size() - 1;
    }

    /** Posa la voce {@code voce} nella coordinata relativa (0,0,0)..(larghezza-1). L'aria ({@code voce == 0}) non va mai passata, e' gia' il contenuto implicito. */
    public void posa(int x, int y, int z, int voce) {
        // Air is the implicit content of every cell, so it is neither stored nor counted.
        if (voce == 0) {
            return;
        }
        // The high bits of each coordinate pick the section and the low four bits pick the cell
        // inside it.
        int n = numeroSezione(x >> 4, y >> 4, z >> 4);
        short[] sezione = sezioni[n];
        if (sezione == null) {
            // 4096 = 16*16*16 cells, all starting at 0, that is air.
            sezione = new short[4096];
            sezioni[n] = sezione;
        }
        // The short cast keeps 16 bits, so indices up to 65535 survive; uniforme reads them back
        // unsigned.
        sezione[FormatoOpus.indice(x & 15, y & 15, z & 15)] = (short) voce;
        totali[voce]++;
        int[] riga = perStrato[y];
        if (riga == null) {
            // A new row takes the current totali length, so it already covers every entry added so
            // far; an older row is stretched only when a larger index reaches it.
            riga = new int[totali.length];
            perStrato[y] = riga;
        } else if (voce >= riga.length) {
            riga = Arrays.copyOf(riga, totali.length);
            perStrato[y] = riga;
        }
        riga[voce]++;
    }

    /** Scrive il file e torna i byte di indice, strati e blocchi compressi (per la statistica). */
    public long scrivi(OutputStream flusso) throws IOException {
        // Prima i blocchi, perche' serve sapere dove finisce ciascuno per scrivere l'indice.
        ByteArrayOutputStream corpo = new ByteArrayOutputStream(1 << 20);
        ByteArrayOutputStream indiceGrezzo = new ByteArrayOutputStream(sezioni.length * 4);
        DataOutputStream indice = new DataOutputStream(indiceGrezzo);
        // Reused for every mixed section: each pass overwrites all 8192 bytes, two big-endian
        // bytes per cell.
        byte[] grezzo = new byte[8192];
        // Sections are visited in numeroSezione order, and each gets one index record: 0 for
        // empty, 2 plus the entry when a single entry fills it, 1 plus offset and length in the
        // body when it is compressed.
        for (short[] sezione : sezioni) {
            if (sezione == null) {
                indice.writeByte(0);
            } else {
                int uniforme = uniforme(sezione);
                if (uniforme >= 0) {
                    indice.writeByte(2);
                    indice.writeInt(uniforme);
                } else {
                    for (int i = 0; i < 4096; i++) {
                        grezzo[i * 2] = (byte) (sezione[i] >> 8);
                        grezzo[i * 2 + 1] = (byte) sezione[i];
                    }
                    byte[] compressa = comprimi(grezzo);
                    indice.writeByte(1);
                    // The offset is taken before the write, so it marks where this section's bytes
                    // begin in the body.
                    indice.writeInt(corpo.size());
                    indice.writeInt(compressa.length);
                    corpo.write(compressa);
                }
            }
        }
        // Pushes everything buffered in the DataOutputStream into indiceGrezzo before its bytes
        // are copied.
        indice.flush();
        byte[] indiceCompresso = comprimi(indiceGrezzo.toByteArray());
        byte[] stratiCompresso = comprimi(scriviStrati());

        var out = new DataOutputStream(flusso);
        out.writeInt(Progetto.MAGICO);
        out.writeByte(Progetto.VERSIONE);
        out.writeInt(minX);
        out.writeInt(minY);
        out.writeInt(minZ);
        out.writeInt(larghezza);
        out.writeInt(altezza);
        out.writeInt(profondita);
        out.writeInt(tavolozza.size());
        for (String stato : tavolozza) {
            byte[] b = stato.getBytes(StandardCharsets.UTF_8);
            out.writeShort(b.length);
            out.write(b);
        }
        // Entry 0 and entries never placed are skipped, and the count goes first so a reader knows
        // how many (index, total) pairs follow.
        int quante = 0;
        for (int i = 1; i < tavolozza.size(); i++) {
            if (totali[i] > 0) {
                quante++;
            }
        }
        out.writeInt(quante);
        for (int i = 1; i < tavolozza.size(); i++) {
            if (totali[i] > 0) {
                // writeShort keeps only the low 16 bits of the index.
                out.writeShort(i);
                out.writeInt(totali[i]);
            }
        }
        out.writeInt(stratiCompresso.length);
        out.write(stratiCompresso);
        out.writeInt(indiceCompresso.length);
        out.write(indiceCompresso);
        corpo.writeTo(out);
        out.flush();
        // The header and the palette are left out; only the three compressed parts are summed.
        return (long) indiceCompresso.length + stratiCompresso.length + corpo.size();
    }

    private byte[] scriviStrati() throws IOException {
        var fuori = new ByteArrayOutputStream(altezza * 32);
        var out = new DataOutputStream(fuori);
        // Layout: the height, then for each Y a short count followed by that many (entry, count)
        // pairs; an empty layer is just a zero count.
        out.writeInt(altezza);
        for (int y = 0; y < altezza; y++) {
            int[] riga = perStrato[y];
            if (riga == null) {
                out.writeShort(0);
                continue;
            }
            int quante = 0;
            for (int voce = 1; voce < riga.length; voce++) {
                if (riga[voce] > 0) {
                    quante++;
                }
            }
            out.writeShort(quante);
            for (int voce = 1; voce < riga.length; voce++) {
                if (riga[voce] > 0) {
                    out.writeShort(voce);
                    out.writeInt(riga[voce]);
                }
            }
        }
        out.flush();
        return fuori.toByteArray();
    }

    /** Se la sezione e' fatta tutta della stessa voce, torna quella; altrimenti -1. */
    private static int uniforme(short[] sezione) {
        short primo = sezione[0];
        for (short s : sezione) {
            if (s != primo) {
                return -1;
            }
        }
        // Masked so the stored short reads as unsigned and large indices do not come back
        // negative; the first mismatch already returns -1.
        return primo & 0xffff;
    }

    private static byte[] comprimi(byte[] dati) {
        // Output is drained in 16 KiB pieces until the deflater reports finished; end() in finally
        // frees its native memory however the method exits.
        Deflater d = new Deflater(Deflater.BEST_COMPRESSION);
        try {
            d.setInput(dati);
            d.finish();
            var fuori = new ByteArrayOutputStream(Math.max(64, dati.length / 4));
            byte[] pezzo = new byte[16 * 1024];
            while (!d.finished()) {
                fuori.write(pezzo, 0, d.deflate(pezzo));
            }
            return fuori.toByteArray();
        } finally {
            d.end();
        }
    }

    /**
     * Returns the live array, not a copy; its length can exceed the palette size, with the unused
     * slots left at zero.
     */
    public int[] totali() {
        return totali;
    }
}
