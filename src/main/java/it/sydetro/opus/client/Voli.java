package it.sydetro.opus.client;

import it.sydetro.opus.progetto.Progetto;
import it.sydetro.opus.rete.Messaggi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

/** I blocchi in volo dalla bombarda al loro posto: un arco disegnato, niente di più. */
public final class Voli {

    /** Un blocco partito e non ancora arrivato. */
    public static final class Volo {
        public final double daX, daY, daZ, aX, aY, aZ;
        public final BlockState stato;
        /** L'oggetto da disegnare al posto di un blocco invisibile; altrimenti vuoto. */
        public final ItemStack oggetto;
        public final int durata;
        public int eta;
        public final double arco;

        Volo(BlockPos da, BlockPos a, BlockState stato, ItemStack oggetto, int durata) {
            // Parte poco sopra la bombarda e arriva al centro del blocco di destinazione
            daX = da.getX() + 0.5;
            // The 1.1 raises the start just above the top face of the block, while the arrival is
            // the block centre.
            daY = da.getY() + 1.1;
            daZ = da.getZ() + 0.5;
            aX = a.getX() + 0.5;
            aY = a.getY() + 0.5;
            aZ = a.getZ() + 0.5;
            this.stato = stato;
            this.oggetto = oggetto;
            // Almeno un tick
            this.durata = Math.max(1, durata);
            // L'altezza dell'arco cresce con la distanza orizzontale, fino a 6 blocchi
            double distanza = Math.sqrt((aX - daX) * (aX - daX) + (aZ - daZ) * (aZ - daZ));
            // For example, a horizontal distance of 8 gives an arch of 3 blocks. The cap of 6 is
            // reached from 20 blocks onward.
            arco = Math.min(6.0, 1.0 + distanza * 0.25);
        }

        /** Posizione lungo il volo, con la frazione di tick data. */
        public double[] dove(float parziale) {
            // t is clamped to 1, so a partial tick past the end does not overshoot the target.
            double t = Math.min(1.0, (eta + parziale) / durata);
            double x = daX + (aX - daX) * t;
            // Arco: il seno vale zero alla partenza e all'arrivo
            double y = daY + (aY - daY) * t + arco * Math.sin(Math.PI * t);
            double z = daZ + (aZ - daZ) * t;
            return new double[] {x, y, z};
        }

        public boolean finito() {
            return eta >= durata;
        }
    }

    private static final List<Volo> inAria = new ArrayList<>();
    private static final int MASSIMO = 400; // oltre, si tolgono i voli più vecchi

    /** Nasce un volo per ogni blocco colpito, e la bombarda punta verso ognuno. */
    public static void arrivati(Messaggi.Colpi colpi) {
        for (Messaggi.Volo v : colpi.voli()) {
            BlockState stato = Block.stateById(v.stato());
            // Unknown state ids and air produce no flight and no aim.
            if (stato == null || stato.isAir()) {
                continue;
            }
            ItemStack oggetto = ItemStack.EMPTY;
            if (stato.getRenderShape() == RenderShape.INVISIBLE) {
                // Un blocco invisibile si disegna col suo oggetto
                Item quale = Progetto.oggettoDi(stato);
                // If no item is found, the stack stays empty and the flight is still added.
                if (quale != Items.AIR) {
                    oggetto = new ItemStack(quale);
                }
            }
            inAria.add(new Volo(colpi.bombarda(), v.verso(), stato, oggetto, v.tick()));
            Mire.punta(colpi.bombarda(), v.verso());
        }
        // The oldest flights sit at the front of the list, so trimming from index 0 drops them
        // first.
        while (inAria.size() > MASSIMO) {
            inAria.remove(0);
        }
    }

    public static void tick() {
        Iterator<Volo> giro = inAria.iterator();
        while (giro.hasNext()) {
            Volo v = giro.next();
            // Age is allowed to equal the duration for one tick before removal, so the final
            // position at t equal to 1 gets drawn.
            if (++v.eta > v.durata) {
                giro.remove();
            }
        }
    }

    public static List<Volo> inAria() {
        // This returns the live list, so callers see, and can alter, the same list that tick
        // updates.
        return inAria;
    }

    /** Toglie tutti i voli e le mire. */
    public static void svuota() {
        inAria.clear();
        Mire.svuota();
    }

    private Voli() {}
}
