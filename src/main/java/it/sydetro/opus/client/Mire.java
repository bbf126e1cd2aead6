package it.sydetro.opus.client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.core.BlockPos;

/**
 * Le mire: DOVE sta guardando ogni bombarda, dal lato del client.
 *
 * Ogni tick la canna si avvicina di un tanto alla mira voluta,
 * così si muove morbida invece di scattare.
 */
public final class Mire {

    /**
     * Each tick closes 35% of the remaining gap, so after ten ticks about 1.3% of it is left.
     */
    private static final float INSEGUIMENTO = 0.35f;
    /**
     * Raises the straight-line pitch by 18 degrees, clamped to between -25 and 80.
     */
    private static final float ALZO_IN_PIU = 18f;
    /** dopo quanti tick senza nuova mira la bombarda torna a riposo */
    private static final int DIMENTICA = 40;

    private static final class Mira {
        float giro, alzo;
        float giroVoluto, alzoVoluto;
        int fermaDa;
        boolean avviata;
        float giroRiposo;
    }

    /**
     * Keyed by immutable positions, since a mutable key could change after insertion and be lost.
     */
    private static final Map<BlockPos, Mira> mire = new HashMap<>();

    /** Punta la bombarda verso un bersaglio;
     * la canna ci arriva a poco a poco */
    public static void punta(BlockPos bombarda, BlockPos verso) {
        double dx = verso.getX() + 0.5 - (bombarda.getX() + 0.5);
        // The target is measured from 0.6 above the block base, roughly the pivot height.
        double dy = verso.getY() + 0.5 - (bombarda.getY() + 0.6);
        double dz = verso.getZ() + 0.5 - (bombarda.getZ() + 0.5);
        double piano = Math.sqrt(dx * dx + dz * dz);

        // Copies the key so a mutable position passed in cannot corrupt the map.
        Mira mira = mire.computeIfAbsent(bombarda.immutable(), k -> new Mira());

        /* giro verso il bersaglio */
        mira.giroVoluto = (float) Math.toDegrees(Math.atan2(-dx, -dz));

        /* alzo dritto verso il bersaglio, più ALZO_IN_PIU, tra -25 e 80 gradi */
        float dritto = (float) Math.toDegrees(Math.atan2(dy, Math.max(0.1, piano)));
        mira.alzoVoluto = Math.max(-25f, Math.min(80f, dritto + ALZO_IN_PIU));
        mira.fermaDa = 0;

        /* la prima mira parte già sul bersaglio, senza girare */
        if (!mira.avviata) {
            mira.giro = mira.giroVoluto;
            mira.alzo = mira.alzoVoluto;
            mira.avviata = true;
        }
    }

    /** Un passo di inseguimento. Da chiamare a ogni tick del client. */
    public static void tick(float alzoRiposo) {
        Iterator<Map.Entry<BlockPos, Mira>> giro = mire.entrySet().iterator();
        while (giro.hasNext()) {
            Mira mira = giro.next().getValue();
            mira.fermaDa++;

            // After 40 ticks without a new aim the barrel heads back to rest.
            if (mira.fermaDa > DIMENTICA) {
                /* ferma da troppo: torna verso il riposo */
                mira.alzoVoluto = alzoRiposo;
                mira.giroVoluto = mira.giroRiposo;
                /* tornata a riposo: la dimentica */
                if (Math.abs(mira.alzo - alzoRiposo) < 0.5f && mira.fermaDa > DIMENTICA + 120) {
                    giro.remove();
                    continue;
                }
            }

            // Yaw follows the shortest way round so it never spins the long way past 180 degrees.
            mira.giro += differenza(mira.giro, mira.giroVoluto) * INSEGUIMENTO;
            mira.alzo += (mira.alzoVoluto - mira.alzo) * INSEGUIMENTO;
        }
    }

    /** Dove guarda adesso questa bombarda;
     * a riposo se non ha una mira.
     * { giro in gradi, alzo in gradi } */
    public static float[] dove(BlockPos bombarda, float parziale, float alzoRiposo, float giroRiposo) {
        Mira mira = mire.get(bombarda);
        if (mira == null) return new float[] { giroRiposo, alzoRiposo };
        /* ricordo il giro di riposo di questa bombarda, per tornarci quando è ferma */
        mira.giroRiposo = giroRiposo;

        return new float[] { mira.giro, mira.alzo };
    }

    /** La differenza più corta tra due angoli, tra -180 e 180. */
    private static float differenza(float da, float a) {
        // Java's remainder keeps the sign, so the result lies in -360 to 360 before being folded
        // into -180 to 180.
        float d = (a - da) % 360f;
        if (d > 180f) d -= 360f;
        if (d < -180f) d += 360f;
        return d;
    }

    /** Dimentica tutte le mire. */
    public static void svuota() { mire.clear(); }

    private Mire() {}
}
