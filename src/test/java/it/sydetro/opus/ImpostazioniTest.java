package it.sydetro.opus;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Un file scritto a mano con numeri fuori misura: al caricamento si riportano nei limiti. */
class ImpostazioniTest {
    @TempDir
    Path gioco;

    @Test
    void iNumeriFuoriMisuraSiRiportanoNeiLimiti() throws Exception {
        Files.createDirectories(gioco.resolve("config"));
        Files.writeString(gioco.resolve("config/sydetro-opus.json"),
                "{\"bombardeInsieme\": 99, \"distanzaMinima\": 500, \"tettoBlocchiAlSecondo\": 0,"
                        + " \"progettoMassimoKB\": 1, \"concessi\": null}");
        ModLoader.load(gioco, Dist.DEDICATED_SERVER);

        Impostazioni.Dati d = Impostazioni.dati();
        assertEquals(32, d.bombardeInsieme);
        assertEquals(64, d.distanzaMinima);
        assertEquals(0.5f, d.tettoBlocchiAlSecondo);
        assertEquals(64, d.progettoMassimoKB);
        assertEquals(0, d.concessi.size());
    }
}
