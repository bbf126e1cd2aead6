/*
 * Exercises how the client handles Colpi packets: flights queued in Voli, barrel aiming through
 * Mire, and how both are drawn when a bombarda is rendered. Two bombarde are placed once, at B and
 * ALTRA. Before each test the client reconnects and Voli.svuota clears the flights, which are kept
 * in Voli's static list shared by all tests. Time moves only through MC.tick, so flight positions
 * and the aiming hold can be checked tick by tick, and renderers record each draw in drawn lists
 * that the tests read back.
 */
package it.sydetro.opus.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.sydetro.opus.registro.Registro;
import it.sydetro.opus.rete.Messaggi;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Drawn;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** I colpi che arrivano dal server: voli in arco, la canna che mira, il disegnatore e il modello registrati. */
class VoliTest {
    @TempDir
    static Path gioco;

    static final BlockPos B = new BlockPos(0, 64, 0), ALTRA = new BlockPos(3, 64, 0);
    static final Minecraft MC = Minecraft.getInstance();
    /**
     * Block-state ids as a Volo carries them; tests also send 0 and -7 to check that unusable
     * states are dropped.
     */
    static final int PIETRA = Block.getId(Blocks.STONE.defaultBlockState()), ACQUA = Block.getId(Blocks.WATER.defaultBlockState());
    static MinecraftServer server;
    static ServerPlayer giocatore;

    @BeforeAll
    static void avvia() {
        ModLoader.load(gioco, Dist.CLIENT);
        server = new MinecraftServer(gioco.resolve("world"));
        server.start();
        giocatore = server.connect("Sydetro", 4);
        for (BlockPos p : List.of(B, ALTRA)) {
            giocatore.getInventory().setItem(0, new ItemStack(Registro.BOMBARDA_OGGETTO.get()));
            assertTrue(giocatore.placeBlock(p, Direction.UP));
        }
    }

    @BeforeEach
    void collega() {
        // The last test disconnects the client, so a fresh server player is connected when there
        // is no client player.
        if (MC.player == null) giocatore = server.connect("Sydetro", 4);
        MC.connect(giocatore);
        Voli.svuota();
    }

    static void colpi(BlockPos da, Messaggi.Volo... voli) {
        PacketDistributor.sendToPlayer(giocatore, new Messaggi.Colpi(da, List.of(voli)));
    }

    static void tick(int n) {
        for (int i = 0; i < n; i++) MC.tick();
    }

    /** Disegna la bombarda e da' la posa della sua canna. */
    static Matrix4f canna(BlockPos p, float parziale) {
        // After a render, the last entry in this list holds the barrel's pose.
        List<Drawn> modelli = MC.getBlockRenderer().getModelRenderer().drawn;
        assertTrue(MC.renderBlockEntity(server.overworld().getBlockEntity(p), parziale));
        return modelli.get(modelli.size() - 1).pose();
    }

    @Test
    void ogniColpoSaleInArcoEArrivaAlBersaglio() {
        // Stone flies 8 blocks east over 10 ticks, water 7 blocks over 4 ticks; the flights with
        // ids 0 and -7 must be dropped.
        colpi(B, new Messaggi.Volo(B.offset(8, 0, 0), PIETRA, 10),
                new Messaggi.Volo(B.offset(0, 2, -5), ACQUA, 4),
                new Messaggi.Volo(ALTRA, 0, 5), new Messaggi.Volo(ALTRA, -7, 5));
        // L'aria e gli stati sconosciuti non volano.
        List<Voli.Volo> voli = List.copyOf(Voli.inAria());
        assertEquals(2, voli.size());

        Voli.Volo pietra = voli.get(0);
        tick(5);
        // A meta' strada e' tre blocchi sopra la retta tra la partenza, sopra la bombarda, e l'arrivo.
        assertArrayEquals(new double[] {4.5, 64.8 + 3, 0.5}, pietra.dove(0f), 1e-9);
        assertFalse(Voli.inAria().contains(voli.get(1)), "l'acqua ha finito i suoi 4 tick");
        tick(5);
        // Ancora in aria per l'ultimo tick, fermo sul bersaglio.
        assertArrayEquals(new double[] {8.5, 64.5, 0.5}, Voli.inAria().get(0).dove(0.7f), 1e-9);
        tick(1);
        assertTrue(Voli.inAria().isEmpty());
    }

    @Test
    void laCannaMiraOgniBersaglioEDopo40TickTornaARiposo() {
        Matrix4f riposo = canna(B, 0f);
        colpi(B, new Messaggi.Volo(B.offset(5, 0, 0), PIETRA, 3));
        Matrix4f mira = canna(B, 0f);
        // Verso est, e alzata di 18 gradi sopra la retta col bersaglio.
        assertArrayEquals(new float[] {-90f, 18f - (float) Math.toDegrees(Math.atan2(0.1, 5))}, Mire.dove(B, 0f, -12f, 0f), 1e-3f);
        assertNotEquals(riposo, mira);
        // The aim holds for exactly 40 ticks and only starts to change on the 41st.
        tick(40);
        assertEquals(mira, canna(B, 0f));
        tick(1);
        assertNotEquals(mira, canna(B, 0f));
        // Rendering on every tick lets the barrel ease back, and after 200 ticks it matches the
        // rest pose.
        for (int i = 0; i < 200; i++) {
            canna(B, 0f);
            MC.tick();
        }
        assertEquals(riposo, canna(B, 0f));
    }

    @Test
    void ivoliSiDisegnanoUnaVoltaPerFotogrammaDoveSono() {
        colpi(B, new Messaggi.Volo(B.offset(8, 0, 0), PIETRA, 10),
                new Messaggi.Volo(B.offset(0, 0, 4), ACQUA, 10));
        List<Drawn> blocchi = MC.getBlockRenderer().drawn, oggetti = MC.getItemRenderer().drawn,
                modelli = MC.getBlockRenderer().getModelRenderer().drawn;
        // Cleared so the lists count only what the next renders draw.
        List.of(blocchi, oggetti, modelli).forEach(List::clear);
        tick(3);
        // Due bombarde nello stesso fotogramma: due canne, ma ogni volo una volta sola, l'acqua come secchio.
        canna(B, 0.5f);
        canna(ALTRA, 0.5f);
        assertEquals(2, modelli.size());
        assertEquals(List.of(Blocks.STONE.defaultBlockState()), blocchi.stream().map(Drawn::what).toList());
        assertEquals(List.of(Items.WATER_BUCKET), oggetti.stream().map(d -> ((ItemStack) d.what()).getItem()).toList());
        // Il centro del blocco in volo sta dove dice il volo, visto dalla bombarda che lo disegna.
        double[] dove = Voli.inAria().get(0).dove(0.5f);
        Vector3f centro = blocchi.get(0).pose().transformPosition(0.5f, 0.5f, 0.5f, new Vector3f());
        // The pose is relative to the bombarda at B, which is at x 0, z 0, so only its y of 64 is
        // taken off.
        assertEquals(0f, centro.distance((float) dove[0], (float) dove[1] - 64, (float) dove[2]), 1e-4f);
        // Il fotogramma dopo si disegnano di nuovo.
        canna(ALTRA, 0.75f);
        // A new partial tick counts as a new frame, so the stone is drawn a second time.
        assertEquals(2, blocchi.size());
    }

    @Test
    void alPiuQuattrocentoVoliEAllUscitaNonNeRestaNessuno() {
        Messaggi.Volo[] tanti = new Messaggi.Volo[450];
        for (int i = 0; i < tanti.length; i++) tanti[i] = new Messaggi.Volo(B.offset(i, 0, 0), PIETRA, 100);
        colpi(B, tanti);
        // Restano i piu' recenti.
        assertEquals(400, Voli.inAria().size());
        // The oldest 50 were dropped, so the first one kept targets i = 50, centred at 50.5.
        assertEquals(50.5, Voli.inAria().get(0).aX);

        MC.disconnect();
        assertTrue(Voli.inAria().isEmpty());
        // With no target left, Mire returns the given rest values, 180 yaw and -12 pitch.
        assertArrayEquals(new float[] {180f, -12f}, Mire.dove(B, 0f, -12f, 180f));
    }
}
