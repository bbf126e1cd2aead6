/*
 * Writes a project with ScrittoreProgetto and reads it back with Progetto. It checks that palette
 * entries decode to block states, including an unknown block. It checks the per-entry and
 * per-layer counts in the header, and cell lookup in uniform, mixed and empty sections. It checks
 * lookup of the wanted state and distance in world coordinates. Finally, a file whose first byte
 * is changed must be refused.
 */
package it.sydetro.opus.progetto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProgettoTest {
    @TempDir
    Path cartella;

    /**
     * Un riquadro di 20x17x18 con l'angolo a (100, 64, -20): la sezione (0,0,0)
     * tutta di pietra (uniforme), la (1,0,0) e la (0,1,0) miste, le altre
     * vuote. La voce 3 e' un blocco che nessuno conosce.
     */
    private Path scritto() throws IOException {
        // Palette indices 0 and 1 come from the list; aggiungiVoce returns the next index, so the
        // leaves get 2 and the unknown block gets 3.
        var s = new ScrittoreProgetto(100, 64, -20, 20, 17, 18, List.of("minecraft:air", "minecraft:stone"));
        int foglie = s.aggiungiVoce("minecraft:oak_leaves[distance=7,persistent=true]");
        s.aggiungiVoce("nessuno:sconosciuto");
        // Fills the whole 16x16x16 section at (0,0,0) with stone, which makes it uniform.
        for (int y = 0; y < 16; y++)
            for (int z = 0; z < 16; z++)
                for (int x = 0; x < 16; x++)
                    s.posa(x, y, z, 1);
        // Two cells at x 17 and 18 fall in section (1,0,0); the cell at y 16 falls in section
        // (0,1,0).
        s.posa(17, 2, 3, foglie);
        s.posa(18, 2, 3, 1);
        s.posa(2, 16, 1, foglie);
        Path file = cartella.resolve("p.opus");
        try (OutputStream fuori = Files.newOutputStream(file)) {
            s.scrivi(fuori);
        }
        return file;
    }

    @Test
    void rileggeCioCheLoScrittoreHaScritto() throws IOException {
        try (Progetto p = Progetto.apri(scritto())) {
            BlockState[] tav = p.tavolozza();
            assertEquals("minecraft:stone", BuiltInRegistries.BLOCK.getKey(tav[1].getBlock()).toString());
            assertTrue(tav[2].getValue(LeavesBlock.PERSISTENT));
            assertEquals(7, (int) tav[2].getValue(LeavesBlock.DISTANCE));
            assertTrue(tav[3].isAir(), "un blocco sconosciuto si legge come aria");
            assertTrue(p.posabile(1));
            assertFalse(p.posabile(3));

            // Counts per palette index, with air counted as 0: stone is 4096 from the cube plus 1
            // at (18,2,3), so 4097; the leaves are 2; the unknown block is 0.
            assertArrayEquals(new int[] {0, 4097, 2, 0}, p.testa().totali());
            assertArrayEquals(new short[] {1, 2}, p.testa().vociStrato()[2]);
            // Layer 2 has 256 stone from the cube plus the one at x 18, so 257, and 1 leaves
            // block. That makes 258 blocks to place in that layer.
            assertArrayEquals(new int[] {257, 1}, p.testa().quantiStrato()[2]);
            assertArrayEquals(new short[] {2}, p.testa().vociStrato()[16]);
            assertEquals(258, p.daPosareNelloStrato(2));

            assertEquals(1, p.voceLocale(5, 5, 5)); // uniforme
            assertEquals(2, p.voceLocale(17, 2, 3)); // mista
            assertEquals(1, p.voceLocale(18, 2, 3));
            // A cell never set inside a mixed section reads as 0.
            assertEquals(0, p.voceLocale(19, 2, 3));
            assertEquals(2, p.voceLocale(2, 16, 1));
            // (5,16,17) falls in section (0,1,1), which holds nothing and reads as 0.
            assertEquals(0, p.voceLocale(5, 16, 17)); // vuota
        }
    }

    @Test
    void loStatoVolutoStaNelRiquadro() throws IOException {
        try (Progetto p = Progetto.apri(scritto())) {
            // World (117,66,-17) minus the corner (100,64,-20) gives local (17,2,3), the leaves
            // cell.
            assertTrue(p.statoVoluto(117, 66, -17).getValue(LeavesBlock.PERSISTENT));
            // x 99 is one west of the corner, and y 81 is 64+17, one past the height of 17; both
            // are outside the box and give null.
            assertNull(p.statoVoluto(99, 64, -20));
            assertNull(p.statoVoluto(100, 81, -20));
            assertEquals(0.0, p.distanzaDa(new BlockPos(110, 70, -10)));
            // From (96,61,-20) the box is 4 away on x (100-96), 3 on y (64-61) and 0 on z, so the
            // distance is sqrt(16+9) = 5.0; a point inside gives 0.0.
            assertEquals(5.0, p.distanzaDa(new BlockPos(96, 61, -20)));
        }
    }

    @Test
    void unFileConUnAltroMagicoSiRifiuta() throws IOException {
        Path file = scritto();
        byte[] dati = Files.readAllBytes(file);
        dati[0] = 'X';
        Files.write(file, dati);
        // close() runs only if apri unexpectedly succeeds; the test expects apri itself to throw.
        assertThrows(IOException.class, () -> Progetto.apri(file).close());
    }
}
