package it.sydetro.opus;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import it.sydetro.opus.bombarda.BombardaBlockEntity;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Le manopole del mod: un file, sydetro-opus.json, nella cartella config.
 * Il valore vivo sta qui dentro; ogni cambio fatto dai metodi qui sotto
 * si scrive subito sul file.
 */
public final class Impostazioni {

    /** Le manopole, così come vivono nel file. */
    public static final class Dati {
        /** Se true, tutti possono mandare le bombarde a lavorare. */
        public boolean tutti = false;
        /** I giocatori autorizzati, per NOME — si scrive. */
        public List<String> concessi = new ArrayList<>();
        /** I giocatori con il lasciapassare del crea — sempre per NOME. */
        public List<String> creativi = new ArrayList<>();
        /** Quanti blocchi al secondo, al massimo, per una bombarda. */
        public float tettoBlocchiAlSecondo = 32f;
        /** Quante bombarde possono lavorare insieme. */
        public int bombardeInsieme = 4;
        /** Ogni bombarda lavora da sola. */
        public boolean lavoraDaSola = true;
        /** Quanto pesa al massimo un progetto, in KB. */
        public int progettoMassimoKB = 8192;
        /** A quanta distanza da un progetto, al massimo. */
        public int distanzaMassima = 256;
        /** Quanto vicino ci si può avvicinare a un progetto. */
        public int distanzaMinima = 2;
        /** Quanti chunk, al massimo. */
        public int chunkMassimi = 1024;
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static Path file;
    private static Dati dati = new Dati();

    private Impostazioni() {}

    /** Il valore vivo: cambiarlo e poi salvare. */
    public static Dati dati() {
        return dati;
    }

    /** Carica il file, o lo crea con i valori di partenza se non esiste. */
    public static void carica(Path cartellaConfig) {
        file = cartellaConfig.resolve("sydetro-opus.json");
        if (!Files.isRegularFile(file)) {
            salva();
            Opus.REGISTRO.info("scritto {} con i valori di partenza", file.getFileName());
            return;
        }
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            Dati letti = GSON.fromJson(r, Dati.class);
            // A file that is empty or holds only whitespace parses to null; the defaults then stay
            // in place instead of the live value becoming null.
            if (letti != null) dati = letti;
        } catch (IOException | JsonSyntaxException e) {
            Opus.REGISTRO.error("sydetro-opus.json illeggibile, uso i valori di partenza", e);
        }
        // Runs on a parsed file and on an unreadable one alike, so null lists from a missing field
        // or a literal null are replaced before any lookup iterates them.
        sistema();
    }

    /** Scrive il valore vivo nel file. */
    public static void salva() {
        // Before carica sets the path there is nowhere to write, so a change made that early stays
        // only in memory.
        if (file == null) return;
        try {
            // Creates the config folder if needed, so the first save on a fresh install still
            // succeeds.
            Files.createDirectories(file.getParent());
            try (Writer w = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(dati, w);
            }
        } catch (IOException e) {
            Opus.REGISTRO.error("sydetro-opus.json non si scrive", e);
        }
    }

    /** Tira a posto i numeri che arrivano dal file — che lo si sia riempito a mano. */
    private static void sistema() {
        if (dati.concessi == null) dati.concessi = new ArrayList<>();
        if (dati.creativi == null) dati.creativi = new ArrayList<>();
        // Clamped to 0.5..32 blocks per second, so a hand-edited file asking for 100 runs at 32
        // and one asking for 0 or less runs at 0.5.
        dati.tettoBlocchiAlSecondo = Math.max(0.5f, Math.min(dati.tettoBlocchiAlSecondo, BombardaBlockEntity.TETTO_BLOCCHI));
        dati.bombardeInsieme = Math.max(1, Math.min(dati.bombardeInsieme, 32));
        dati.progettoMassimoKB = Math.max(64, Math.min(dati.progettoMassimoKB, 65536));
        // The floor of 16 keeps the maximum above any minimum that survives the check below, since
        // the minimum is capped at 64 only when the maximum is larger.
        dati.distanzaMassima = Math.max(16, Math.min(dati.distanzaMassima, 30_000_000));
        // Clamped to 0..64 before the comparison below, so a minimum of 500 first becomes 64 and
        // is then reset to 2 only if the maximum is 64 or less.
        dati.distanzaMinima = Math.max(0, Math.min(dati.distanzaMinima, 64));
        // La minima un filo più corta della massima, sennò dentro non ci si entra mai.
        if (dati.distanzaMinima >= dati.distanzaMassima) dati.distanzaMinima = 2;
    }

    /**
     * Può questo giocatore mandare le bombarde a lavorare? Amministratori
     * sempre, con "tutti" acceso chiunque; altrimenti solo i concessi.
     */
    public static boolean puo(String nome, boolean amministratore) {
        if (amministratore || dati.tutti) return true;
        // The name must not be null unless an administrator or "tutti" answers first; comparison
        // ignores case with the root locale.
        String cercato = nome.toLowerCase(Locale.ROOT);
        for (String c : dati.concessi) if (c.toLowerCase(Locale.ROOT).equals(cercato)) return true;
        return false;
    }

    /** Ha il lasciapassare del crea? Per nome, senza badare alle maiuscole. */
    public static boolean puoCreativo(String nome) {
        if (nome == null || nome.isEmpty()) return false;
        String cercato = nome.toLowerCase(Locale.ROOT);
        for (String c : dati.creativi) if (c.toLowerCase(Locale.ROOT).equals(cercato)) return true;
        return false;
    }

    /** Lo mette nei lasciapassare del crea — sempre per nome, anche se non
     * c'è a giocare. Subito sul file. */
    public static boolean concediCreativo(String nome) {
        // A null or empty name counts as absent and would be added; the lookup ignores case, so
        // "Mario" and "mario" give a single entry.
        if (puoCreativo(nome)) return false;
        dati.creativi.add(nome);
        salva();
        return true;
    }

    public static boolean revocaCreativo(String nome) {
        String cercato = nome.toLowerCase(Locale.ROOT);
        // Removes every entry matching without regard to case, so duplicates written by hand into
        // the file go in one call.
        boolean tolto = dati.creativi.removeIf(c -> c.toLowerCase(Locale.ROOT).equals(cercato));
        if (tolto) salva();
        return tolto;
    }

    /** Lo mette nei concessi — sempre per nome, anche se non c'è a giocare.
     * Dice vero se era gente nuova. Subito sul file. */
    public static boolean concedi(String nome) {
        // Same case-blind check as puo, but without the administrator and "tutti" shortcuts, so an
        // administrator can still be added to the list.
        if (puoGia(nome)) return false;
        dati.concessi.add(nome);
        salva();
        return true;
    }

    /** Lo toglie dai concessi; dice vero se c'era davvero. */
    public static boolean revoca(String nome) {
        String cercato = nome.toLowerCase(Locale.ROOT);
        boolean tolto = dati.concessi.removeIf(c -> c.toLowerCase(Locale.ROOT).equals(cercato));
        if (tolto) salva();
        return tolto;
    }

    private static boolean puoGia(String nome) {
        String cercato = nome.toLowerCase(Locale.ROOT);
        for (String c : dati.concessi) if (c.toLowerCase(Locale.ROOT).equals(cercato)) return true;
        return false;
    }

    /** Accende o spegne il "tutti". Subito su file. */
    public static void tutti(boolean acceso) {
        dati.tutti = acceso;
        salva();
    }

    /** Lo UUID tutto zeri, per dire nessuno. */
    public static UUID nessuno() {
        // Built fresh on each call; compare with equals, not with ==.
        return new UUID(0L, 0L);
    }
}
