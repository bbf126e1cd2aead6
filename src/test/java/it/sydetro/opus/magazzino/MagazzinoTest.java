/*
 * Checks the project store. Projects are stored under opus/progetti/<fingerprint>.opus in the
 * world folder. Opening the same project twice shares one instance, counted by opens, until it has
 * been closed the same number of times. Fingerprints are validated before use. Before each test, a
 * fresh store already holds one two-block project.
 */
package it.sydetro.opus.magazzino;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.sydetro.opus.client.Impronte;
import it.sydetro.opus.progetto.Progetto;
import it.sydetro.opus.progetto.ScrittoreProgetto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MagazzinoTest {
    @TempDir
    Path mondo;

    private Magazzino magazzino;
    private String impronta;

    /** Ripone un progetto di due blocchi, uno di pietra e uno d'aria: una sezione mista. */
    @BeforeEach
    void riponiUnProgetto() throws IOException {
        // The store is built on a server that is never started; it only needs the world folder.
        magazzino = new Magazzino(new MinecraftServer(mondo));
        var s = new ScrittoreProgetto(0, 0, 0, 2, 1, 1, List.of("minecraft:air", "minecraft:stone"));
        s.posa(0, 0, 0, 1);
        var fuori = new ByteArrayOutputStream();
        s.scrivi(fuori);
        impronta = Impronte.di(fuori.toByteArray());
        Path t = magazzino.nuovoTemporaneo();
        Files.write(t, fuori.toByteArray());
        magazzino.riponi(impronta, t);
        // riponi moves the temporary file into place, so the temporary file no longer exists
        // afterwards.
        assertFalse(Files.exists(t));
    }

    @Test
    void siRiponeSottoLaSuaImpronta() {
        assertTrue(magazzino.ha(impronta));
        assertTrue(Files.isRegularFile(mondo.resolve("opus/progetti/" + impronta + ".opus")));
    }

    @Test
    void apertoDueVolteEUnProgettoSolo() throws IOException {
        Progetto a = magazzino.apri(impronta);
        // A second open returns the very same instance rather than a new reader.
        assertSame(a, magazzino.apri(impronta));
        assertEquals(1, a.voceLocale(0, 0, 0));
    }

    @Test
    void chiusoDueVolteSiChiude() throws IOException {
        Progetto a = magazzino.apri(impronta);
        magazzino.apri(impronta);
        // Two opens need two closes: after the first close the project still reads, after the
        // second the mixed section throws IOException, and the next open builds a new instance.
        magazzino.chiudi(impronta);
        assertEquals(1, a.voceLocale(0, 0, 0), "un uso resta: ancora aperto");
        magazzino.chiudi(impronta);
        // Chiuso il file, leggere la sezione mista non si puo' piu'.
        assertThrows(IOException.class, () -> a.voceLocale(0, 0, 0));
        assertNotSame(a, magazzino.apri(impronta));
    }

    @Test
    void improntaConMaiuscoleOCifreStorteNonVale() {
        assertTrue(Magazzino.improntaValida(impronta));
        // Same length, but the last character becomes an uppercase letter; the next line uses a
        // non-hex character, and the one after drops a character so the length is wrong.
        assertFalse(Magazzino.improntaValida(impronta.substring(1) + "A"));
        assertFalse(Magazzino.improntaValida(impronta.substring(1) + "g"));
        assertFalse(Magazzino.improntaValida(impronta.substring(1)));
    }
}
