package it.sydetro.opus.client;

import it.sydetro.opus.rete.Messaggi;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Il caricatore: manda il progetto al server a fette di 32K, alcune per tick.
 *
 * Se il server risponde che il progetto ce l'ha già, smette di mandarlo.
 */
public final class Caricatore {

    /**
     * Five 32768-byte slices per tick, so at most 160 KiB leave each client tick; a 1 MiB project
     * takes about seven ticks.
     */
    private static final int FETTE_PER_TICK = 5;

    /**
     * Null means nothing is being sent; every other field is meaningful only while this is set.
     */
    private static byte[] dati;
    private static int mandati;
    private static BlockPos bombarda;

    /** Comincia a proporre. Il server
     *  deciderà se o no c'è bisogno dei dati */
    public static void proponi(BlockPos dove, PonteLitematica.Cotto cotto) {
        dati = cotto.dati();
        mandati = 0;
        bombarda = dove;
        // Slices start going out on the next tick without waiting for the reply; a negative reply
        // only stops what is left.
        PacketDistributor.sendToServer(new Messaggi.Chiedo(dove, cotto.impronta(), cotto.dati().length));
    }

    /** Arrivata la risposta del server per questa bombarda:
     * se il progetto ce l'ha già, smette di mandarlo */
    public static void rispostaDalServer(BlockPos dove, boolean mandalo) {
        // Ignores replies for a bombarda other than the current one, or arriving after sending has
        // ended.
        if (dati == null || !dove.equals(bombarda)) return;
        if (!mandalo) {
            dici("opus.messaggio.ce_l_aveva_gia");
            smetti();
        }
    }

    /** Da chiamare ad ogni tick. Manda i
     * prossimi pezzi, se c'è qualcosa da mandare */
    public static void tick() {
        if (dati == null) return;
        // Rechecks dati each slice because smetti() may clear it mid-loop.
        for (int fetta = 0; fetta < FETTE_PER_TICK && dati != null; fetta++) {
            // For an empty array quanti is 0 and ultimo is true, so one empty final slice is still
            // sent.
            int quanti = Math.min(32768, dati.length - mandati);
            boolean ultimo = mandati + quanti >= dati.length;

            PacketDistributor.sendToServer(
                new Messaggi.Pezzo(Arrays.copyOfRange(dati, mandati, mandati + quanti), ultimo));
            mandati += quanti;

            // The final slice is marked ultimo and sending ends here, so no progress message
            // follows it.
            if (ultimo) { smetti(); return; }
        }
        // Progress is shown in KiB and truncated, so a 20000-byte project reads as 19.
        if (dati != null) dici("opus.messaggio.sto_mandando", mandati / 1024, dati.length / 1024);
    }

    /* Quanto è avanzato l'invio, tra 0 e 1 */
    public static float avanzamento() {
        // With nothing pending, or an empty array, progress reads as complete.
        if (dati == null || dati.length == 0) return 1f;
        return (float) mandati / dati.length;
    }

    public static boolean staMandando() { return dati != null; }

    private static void smetti() { dati = null; mandati = 0; bombarda = null; }

    /** Da chiamare alla disconnessione:
     * smette di mandare */
    public static void scollegato() { smetti(); }

    /**
     * Silently does nothing when there is no player, e.g. right after disconnecting.
     */
    private static void dici(String chiave, Object... pezzi) {
        Minecraft gioco = Minecraft.getInstance();
        if (gioco.player != null)
            gioco.player.displayClientMessage(Component.translatable(chiave, pezzi), true);
    }

    private Caricatore() {}
}
