package it.sydetro.opus.bombarda;

import static it.sydetro.opus.bombarda.CostruzioneTest.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.sydetro.opus.Impostazioni;
import it.sydetro.opus.Opus;
import it.sydetro.opus.bombarda.BombardaBlockEntity.Stato;
import it.sydetro.opus.progetto.ScrittoreProgetto;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Il letargo, il salvataggio del mondo e la bombarda rotta. */
class SalvataggioTest {
    @TempDir
    static Path cartella;

    @BeforeAll
    static void prepara() {
        // Set before avvia() so the world lives in this class's folder.
        gioco = cartella;
        avvia();
    }

    /** Il Capo, operatore, entra a x blocchi dalla bombarda in b. */
    static void entra(BlockPos b, int x) {
        // Permission level 2, the operator level.
        capo = server.connect("Capo", 2);
        capo.teleportTo(b.getX() + x, b.getY(), b.getZ() + 0.5);
        // The client follows the new connection.
        Minecraft.getInstance().connect(capo);
    }

    /** Salva e chiude il mondo, lo riapre e vi rientra il Capo a x blocchi. */
    static BombardaBlockEntity riapri(BlockPos b, int x) {
        // Stopped and restarted on the same world folder, so everything comes back from disk.
        // mondo and capo must be fetched again.
        server.stop();
        server = new MinecraftServer(gioco.resolve("world"));
        server.start();
        mondo = server.overworld();
        entra(b, x);
        // Fetched anew; an earlier reference belongs to the stopped server.
        return (BombardaBlockEntity) mondo.getBlockEntity(b);
    }

    /** Nessuno collegato per 36000 tick d'attesa: letargo, progetto e chunk mollati. */
    static void letargo(BombardaBlockEntity bombarda) {
        server.disconnect(capo);
        // 35990 ticks is still waiting; 20 more pass the 36000 mark, for 36010 in all.
        server.tick(35990);
        assertEquals(Stato.IN_ATTESA, bombarda.stato());
        server.tick(20);
        assertEquals(List.of(Stato.IN_LETARGO, true, List.of()),
                List.of(bombarda.stato(), bombarda.progetto() == null, List.copyOf(mondo.getForcedChunks())));
    }

    @Test
    void ilLetargoEIlMondoRiaperto() throws Exception {
        // Due pietre, sopra una terra che in cassa non c'e'.
        var s = new ScrittoreProgetto(5, 64, 0, 2, 2, 1, List.of("minecraft:air", "minecraft:stone", "minecraft:dirt"));
        s.posa(0, 0, 0, 1);
        s.posa(1, 0, 0, 1);
        s.posa(0, 1, 0, 2);
        BlockPos b = new BlockPos(2, 64, 0);
        // Only the two stones are in the chest. The dirt is missing, so it waits on the second
        // layer.
        var bombarda = piazza(b, s, new ItemStack(Items.STONE, 2));
        bombarda.accendi(capo);
        finoA(bombarda, Stato.IN_ATTESA, 200);
        letargo(bombarda);

        // Il mondo riaperto la tiene in letargo, anche con qualcuno a 70 blocchi; a 60 si sveglia, allo strato dov'era.
        bombarda = riapri(b, 70);
        server.tick(20);
        assertEquals(Stato.IN_LETARGO, bombarda.stato());
        capo.teleportTo(b.getX() + 60, b.getY(), b.getZ());
        finoA(bombarda, Stato.IN_ATTESA, 10);
        // Layer 1, the dirt layer where it was waiting before sleeping.
        assertEquals(1, bombarda.scansione().strato());
        // Di nuovo in letargo: la schermata aperta da lontano la sveglia.
        letargo(bombarda);
        entra(b, 70);
        server.tick(20);
        assertEquals(Stato.IN_LETARGO, bombarda.stato());
        bombarda.apriSchermata(capo);
        finoA(bombarda, Stato.IN_ATTESA, 10);

        // Manopola, pausa, creativo, squadra e appunti: tutto torna col mondo.
        Impostazioni.concediCreativo("Capo");
        bombarda.impostaManopola(5);
        bombarda.pausa(capo);
        bombarda.modoCreativo(true);
        UUID altro = UUID.randomUUID();
        bombarda.squadra().aggiungi(altro, "Altro");
        bombarda.appunti().setStackInSlot(0, new ItemStack(Appunti.oggetto()));
        String impronta = bombarda.impronta();
        bombarda = riapri(b, 0);
        assertEquals(List.of(impronta, 5f, true, Stato.IN_PAUSA, "Capo", capo.getUUID(), "Capo", true, "Altro", true),
                List.of(bombarda.impronta(), bombarda.manopola(), bombarda.accesa(), bombarda.stato(), bombarda.chiHaPausato(),
                        bombarda.padrone(), bombarda.nomePadrone(), bombarda.modoCreativo(), bombarda.squadra().trova(altro).nome(),
                        Appunti.sonoAppunti(bombarda.appunti().getStackInSlot(0))));
        // Still paused on layer 1 after a tick: reloading neither resumes it nor resets it.
        server.tick();
        assertEquals(List.of(Stato.IN_PAUSA, 1), List.of(bombarda.stato(), bombarda.scansione().strato()));

        // Riaccesa lavora; rotta, molla chunk, progetto e posto.
        bombarda.accendi(capo);
        server.tick();
        // Running means it is listed in Cantieri and holds forced chunks.
        assertTrue(Cantieri.elenco().contains(bombarda) && !mondo.getForcedChunks().isEmpty());
        // Kept to compare with what the store opens once the block is broken.
        var progetto = bombarda.progetto();
        assertTrue(capo.breakBlock(b));
        server.tick();
        assertEquals(List.of(List.of(), false), List.of(List.copyOf(mondo.getForcedChunks()), Cantieri.elenco().contains(bombarda)));
        // A different instance, so the broken bombarda's open project was not reused.
        assertNotSame(progetto, Opus.magazzino(server).apri(impronta));
    }
}
