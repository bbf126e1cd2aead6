package it.sydetro.opus.progetto;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

/**
 * Un file {@code .opus} aperto in lettura, cosi' come lo scrive
 * {@link ScrittoreProgetto}: testa, tavolozza, totali e strati si leggono
 * subito, le sezioni di 16x16x16 blocchi solo quando servono.
 * <p>
 * Il file resta aperto finche' non si chiama {@link #close}.
 */
public final class Progetto implements Closeable {
    /** "OPUS" in ASCII, i primi quattro byte di ogni file. */
    static final int MAGICO = 1330664787;
    static final int VERSIONE = 2;
    /** Sezioni gonfie tenute in memoria: 256 da 8 KiB, 2 MiB per progetto. */
    private static final int SEZIONI_IN_MEMORIA = 256;

    /**
     * Le misure e i conteggi del progetto. {@code vociStrato[y]} sono le voci
     * presenti nello strato y, in ordine crescente, e {@code quantiStrato[y][i]}
     * quante volte vi appare {@code vociStrato[y][i]}; {@code totali} va per
     * voce della tavolozza.
     */
    public record Testa(int larghezza, int altezza, int profondita, int sezioniX, int sezioniZ,
            short[][] vociStrato, int[][] quantiStrato, int[] totali) {
    }

    private final FileChannel file;
    /** Dove comincia il corpo, a cui puntano gli scostamenti dell'indice. */
    private final long inizioCorpo;
    private final BlockPos angolo;
    private final Testa testa;
    private final BlockState[] tavolozza;
    private final boolean[] posabili;

    /** Per ogni sezione: 0 vuota, 1 compressa, 2 uniforme (come nell'indice del file). */
    private final byte[] generi;
    /** La voce di una sezione uniforme, o lo scostamento nel corpo di una compressa. */
    private final int[] valori;
    /** I byte compressi di ogni sezione compressa. */
    private final int[] lunghezze;

    /** Le ultime sezioni gonfiate, la meno usata esce per prima. */
    private final Map<Integer, short[]> gonfie = new LinkedHashMap<>(64, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Integer, short[]> vecchia) {
            return size() > SEZIONI_IN_MEMORIA;
        }
    };

    private Progetto(FileChannel file, DataInputStream in) throws IOException {
        this.file = file;
        if (in.readInt() != MAGICO) {
            throw new IOException("non e' un progetto opus");
        }
        int versione = in.readUnsignedByte();
        if (versione != VERSIONE) {
            throw new IOException("progetto opus di versione " + versione + ", si legge solo la " + VERSIONE);
        }
        angolo = new BlockPos(in.readInt(), in.readInt(), in.readInt());
        int larghezza = in.readInt();
        int altezza = in.readInt();
        int profondita = in.readInt();
        if (larghezza <= 0 || altezza <= 0 || profondita <= 0) {
            throw new IOException("misure storte: " + larghezza + "x" + altezza + "x" + profondita);
        }
        // Bytes read so far: magic, version, corner and size.
        long letti = 4 + 1 + 12 + 12;

        int voci = in.readInt();
        letti += 4;
        if (voci <= 0 || voci > 65536) {
            throw new IOException("tavolozza di " + voci + " voci");
        }
        tavolozza = new BlockState[voci];
        posabili = new boolean[voci];
        for (int i = 0; i < voci; i++) {
            byte[] nome = new byte[in.readUnsignedShort()];
            in.readFully(nome);
            letti += 2 + nome.length;
            tavolozza[i] = stato(new String(nome, StandardCharsets.UTF_8));
            posabili[i] = i > 0 && !tavolozza[i].isAir() && oggettoDi(tavolozza[i]) != Items.AIR;
        }

        int[] totali = new int[voci];
        int conTotale = in.readInt();
        letti += 4 + 6L * Math.max(0, conTotale);
        for (int i = 0; i < conTotale; i++) {
            totali[voceValida(in.readUnsignedShort())] = in.readInt();
        }

        // Layers: the height, then per layer a count and its (voce, count) pairs.
        byte[] strati = leggi(in, letti);
        letti += 4 + strati.length;
        byte[] stratiGonfi = gonfia(strati, 4 + altezza * (2 + 6L * (voci - 1)));
        // At least two bytes per layer, checked before any array is sized on the height.
        var s = new DataInputStream(new ByteArrayInputStream(stratiGonfi));
        if (stratiGonfi.length < 4 + 2L * altezza || s.readInt() != altezza) {
            throw new IOException("gli strati non tornano con l'altezza");
        }
        short[][] vociStrato = new short[altezza][];
        int[][] quantiStrato = new int[altezza][];
        for (int y = 0; y < altezza; y++) {
            int quante = s.readUnsignedShort();
            vociStrato[y] = new short[quante];
            quantiStrato[y] = new int[quante];
            for (int i = 0; i < quante; i++) {
                vociStrato[y][i] = (short) voceValida(s.readUnsignedShort());
                quantiStrato[y][i] = s.readInt();
            }
        }

        // Index: one entry per section, in the writer's order (Y outermost, then Z, then X).
        int sezioniX = (larghezza + 15) >> 4;
        int sezioniY = (altezza + 15) >> 4;
        int sezioniZ = (profondita + 15) >> 4;
        long sezioni = (long) sezioniX * sezioniY * sezioniZ;
        if (sezioni > Integer.MAX_VALUE / 9) {
            throw new IOException("progetto troppo grande");
        }
        byte[] indice = leggi(in, letti);
        letti += 4 + indice.length;
        inizioCorpo = letti;
        long corpo = file.size() - inizioCorpo;
        byte[] indiceGonfio = gonfia(indice, sezioni * 9);
        if (indiceGonfio.length < sezioni) {
            throw new IOException("l'indice e' piu' corto delle sezioni");
        }
        var d = new DataInputStream(new ByteArrayInputStream(indiceGonfio));
        generi = new byte[(int) sezioni];
        valori = new int[(int) sezioni];
        lunghezze = new int[(int) sezioni];
        for (int n = 0; n < sezioni; n++) {
            generi[n] = d.readByte();
            switch (generi[n]) {
                case 0 -> { }
                case 2 -> valori[n] = voceValida(d.readInt());
                case 1 -> {
                    valori[n] = d.readInt();
                    lunghezze[n] = d.readInt();
                    if (valori[n] < 0 || lunghezze[n] <= 0 || (long) valori[n] + lunghezze[n] > corpo) {
                        throw new IOException("la sezione " + n + " esce dal file");
                    }
                }
                default -> throw new IOException("sezione " + n + " di genere " + generi[n]);
            }
        }
        testa = new Testa(larghezza, altezza, profondita, sezioniX, sezioniZ, vociStrato, quantiStrato, totali);
    }

    /** Apre il progetto nel file; un file che non e' un progetto opus da' IOException. */
    public static Progetto apri(Path percorso) throws IOException {
        FileChannel file = FileChannel.open(percorso, StandardOpenOption.READ);
        try {
            // The header is read through a buffered stream over the channel, left unclosed since
            // closing it would close the channel; sections are then read at their own positions.
            return new Progetto(file, new DataInputStream(new BufferedInputStream(Channels.newInputStream(file))));
        } catch (IOException | RuntimeException e) {
            file.close();
            throw e;
        }
    }

    public Testa testa() {
        return testa;
    }

    /** Uno stato per voce; la voce 0 e' l'aria. L'array e' quello vivo, non una copia. */
    public BlockState[] tavolozza() {
        return tavolozza;
    }

    /** L'angolo minimo del riquadro nel mondo. */
    public BlockPos angolo() {
        return angolo;
    }

    /** La voce esiste, non e' aria e c'e' un oggetto che la posa. */
    public boolean posabile(int voce) {
        return voce > 0 && voce < posabili.length && posabili[voce];
    }

    /** Quanti blocchi posabili ha lo strato {@code y} del riquadro; 0 fuori dal riquadro. */
    public int daPosareNelloStrato(int y) {
        if (y < 0 || y >= testa.altezza()) {
            return 0;
        }
        int quanti = 0;
        short[] voci = testa.vociStrato()[y];
        for (int i = 0; i < voci.length; i++) {
            if (posabile(voci[i] & 0xffff)) {
                quanti += testa.quantiStrato()[y][i];
            }
        }
        return quanti;
    }

    /**
     * La voce voluta nella cella (x, y, z) del riquadro, da 0 alle misure meno
     * uno; fuori dal riquadro e' aria. Legge e gonfia la sezione se serve.
     */
    public synchronized int voceLocale(int x, int y, int z) throws IOException {
        if (x < 0 || y < 0 || z < 0
                || x >= testa.larghezza() || y >= testa.altezza() || z >= testa.profondita()) {
            return 0;
        }
        int n = ((y >> 4) * testa.sezioniZ() + (z >> 4)) * testa.sezioniX() + (x >> 4);
        switch (generi[n]) {
            case 0:
                return 0;
            case 2:
                return valori[n];
            default:
                short[] sezione = gonfie.get(n);
                if (sezione == null) {
                    sezione = leggiSezione(n);
                    gonfie.put(n, sezione);
                }
                return sezione[FormatoOpus.indice(x & 15, y & 15, z & 15)] & 0xffff;
        }
    }

    /** Lo stato voluto nella posizione del mondo; null fuori dal riquadro. */
    public BlockState statoVoluto(int x, int y, int z) throws IOException {
        int lx = x - angolo.getX();
        int ly = y - angolo.getY();
        int lz = z - angolo.getZ();
        if (lx < 0 || ly < 0 || lz < 0
                || lx >= testa.larghezza() || ly >= testa.altezza() || lz >= testa.profondita()) {
            return null;
        }
        int voce = voceLocale(lx, ly, lz);
        return voce < tavolozza.length ? tavolozza[voce] : Blocks.AIR.defaultBlockState();
    }

    /** Distanza dal blocco del riquadro piu' vicino; 0 dentro il riquadro. */
    public double distanzaDa(BlockPos pos) {
        double dx = fuori(pos.getX(), angolo.getX(), testa.larghezza());
        double dy = fuori(pos.getY(), angolo.getY(), testa.altezza());
        double dz = fuori(pos.getZ(), angolo.getZ(), testa.profondita());
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** Di quanto {@code p} sta fuori da [da, da+misura-1] su un asse. */
    private static int fuori(int p, int da, int misura) {
        int a = da + misura - 1;
        return p < da ? da - p : p > a ? p - a : 0;
    }

    /**
     * L'oggetto che posa questo stato: quello del blocco, l'acciarino per il
     * fuoco, il secchio per una sorgente di liquido; altrimenti l'aria.
     */
    public static Item oggettoDi(BlockState stato) {
        Item suo = stato.getBlock().asItem();
        if (suo != Items.AIR) {
            return suo;
        }
        if (stato.getBlock() instanceof BaseFireBlock) {
            return Items.FLINT_AND_STEEL;
        }
        FluidState liquido = stato.getFluidState();
        if (liquido.isSource()) {
            return liquido.getType().getBucket();
        }
        return Items.AIR;
    }

    @Override
    public synchronized void close() throws IOException {
        gonfie.clear();
        file.close();
    }

    /** Legge dal corpo la sezione compressa {@code n} e la gonfia in 4096 voci. */
    private short[] leggiSezione(int n) throws IOException {
        ByteBuffer compressa = ByteBuffer.allocate(lunghezze[n]);
        long dove = inizioCorpo + valori[n];
        while (compressa.hasRemaining()) {
            if (file.read(compressa, dove + compressa.position()) < 0) {
                throw new EOFException("sezione " + n + " troncata");
            }
        }
        byte[] grezzo = gonfia(compressa.array(), 8192);
        if (grezzo.length != 8192) {
            throw new IOException("sezione " + n + " di " + grezzo.length + " byte");
        }
        short[] sezione = new short[4096];
        for (int i = 0; i < 4096; i++) {
            sezione[i] = (short) ((grezzo[i * 2] << 8) | (grezzo[i * 2 + 1] & 0xff));
        }
        return sezione;
    }

    /** Un blocco compresso con la sua lunghezza davanti, come li scrive lo scrittore. */
    private static byte[] leggi(DataInputStream in, long letti) throws IOException {
        int lunghezza = in.readInt();
        if (lunghezza < 0) {
            throw new IOException("lunghezza storta a " + letti);
        }
        byte[] dati = new byte[lunghezza];
        in.readFully(dati);
        return dati;
    }

    /** Gonfia dati compressi con deflate; oltre {@code massimo} byte il file e' storto. */
    private static byte[] gonfia(byte[] compressi, long massimo) throws IOException {
        Inflater i = new Inflater();
        try {
            i.setInput(compressi);
            var fuori = new ByteArrayOutputStream((int) Math.min(massimo, 1 << 16));
            byte[] pezzo = new byte[8192];
            while (!i.finished()) {
                int quanti = i.inflate(pezzo);
                if (quanti == 0 && (i.needsInput() || i.needsDictionary())) {
                    throw new EOFException("dati compressi troncati");
                }
                fuori.write(pezzo, 0, quanti);
                if (fuori.size() > massimo) {
                    throw new IOException("dati compressi piu' grandi del previsto");
                }
            }
            return fuori.toByteArray();
        } catch (DataFormatException e) {
            throw new IOException("dati compressi storti", e);
        } finally {
            i.end();
        }
    }

    /** La voce, se sta nella tavolozza; altrimenti il file e' storto. */
    private int voceValida(int voce) throws IOException {
        if (voce < 0 || voce >= tavolozza.length) {
            throw new IOException("voce " + voce + " fuori dalla tavolozza");
        }
        return voce;
    }

    /**
     * Lo stato descritto da una voce come {@code minecraft:oak_leaves[distance=7,persistent=true]}.
     * Un blocco sconosciuto e' aria; una proprieta' o un valore sconosciuti
     * restano quelli di partenza del blocco.
     */
    private static BlockState stato(String voce) {
        int parentesi = voce.indexOf('[');
        String nome = parentesi < 0 ? voce : voce.substring(0, parentesi);
        ResourceLocation id = ResourceLocation.tryParse(nome);
        if (id == null) {
            return Blocks.AIR.defaultBlockState();
        }
        Block blocco = BuiltInRegistries.BLOCK.get(id);
        BlockState stato = blocco.defaultBlockState();
        if (parentesi < 0 || !voce.endsWith("]")) {
            return stato;
        }
        for (String coppia : voce.substring(parentesi + 1, voce.length() - 1).split(",")) {
            int uguale = coppia.indexOf('=');
            if (uguale < 0) {
                continue;
            }
            Property<?> proprieta = blocco.getStateDefinition().getProperty(coppia.substring(0, uguale));
            if (proprieta != null) {
                stato = metti(stato, proprieta, coppia.substring(uguale + 1));
            }
        }
        return stato;
    }

    private static <T extends Comparable<T>> BlockState metti(BlockState stato, Property<T> proprieta, String valore) {
        var letto = proprieta.getValue(valore);
        return letto.isPresent() ? stato.setValue(proprieta, letto.get()) : stato;
    }
}
