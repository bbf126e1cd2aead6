/*
 * Turns the selected Litematica placement into a byte payload for upload. It takes the union box
 * of the enabled subregions and rejects missing, empty or oversized selections with a NienteDaFare
 * that carries a message key. It has Litematica paste each covered chunk into its schematic world,
 * shrinks the box to the non-air blocks, and walks the box to build a palette of state strings for
 * ScrittoreProgetto. The resulting Cotto holds the bytes, their SHA-256 hex and the counts that
 * Caricatore.proponi and its callers use.
 */
package it.sydetro.opus.client;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacement;
import fi.dy.masa.litematica.schematic.placement.SubRegionPlacement;
import fi.dy.masa.litematica.selection.Box;
import fi.dy.masa.litematica.util.PasteLayerBehavior;
import fi.dy.masa.litematica.util.ReplaceBehavior;
import fi.dy.masa.litematica.util.SchematicPlacingUtils;
import fi.dy.masa.litematica.world.SchematicWorldHandler;
import fi.dy.masa.litematica.world.WorldSchematic;

import it.sydetro.opus.progetto.ScrittoreProgetto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Il ponte con Litematica: legge il piazzamento scelto
 * e lo cuoce in un progetto da mandare.
 *
 * I blocchi si leggono dal FANTASMA, il mondo dei progetti di Litematica,
 * dopo averlo fatto riempire da Litematica chunk per chunk.
 */
public final class PonteLitematica {

    /** Il volume più grande che si accetta, in blocchi. */
    private static final long VOLUME_MASSIMO = 120_000_000L;

    /**
     * blocchi counts non-air cells, vuoto counts air cells inside the trimmed box, the dimensions
     * are those of the trimmed box, potati are the cells cut per axis, and chunkLetti is the
     * number of chunks pasted.
     */
    public record Cotto(byte[] dati, String impronta, int blocchi, long vuoto,
                        int larghezza, int altezza, int profondita,
                        int potatiX, int potatiY, int potatiZ, int chunkLetti) {

        /** Se il riquadro è stato ristretto ai blocchi non vuoti. */
        public boolean potato() {
            // For example, a box 10 wide whose blocks lie only at x 2..7 gives potatiX = 10 - 6 =
            // 4, so this returns true.
            return potatiX > 0 || potatiY > 0 || potatiZ > 0;
        }
    }

    /** Niente da mandare.  Porta la chiave del messaggio. */
    public static class NienteDaFare extends Exception {
        public final String chiave;
        public NienteDaFare(String chiave) { super(chiave); this.chiave = chiave; }
    }

    /** Legge il piazzamento scelto
     *  e lo cuoce.
     *
     *  @throws NienteDaFare se manca qualcosa;
     *  la chiave dice cosa. */
    public static Cotto cuoci() throws NienteDaFare, IOException {
        SchematicPlacement piazzamento = DataManager.getSchematicPlacementManager().getSelectedSchematicPlacement();
        if (piazzamento == null) throw new NienteDaFare("opus.messaggio.niente_piazzamento");
        if (!piazzamento.isEnabled()) throw new NienteDaFare("opus.messaggio.piazzamento_spento");

        /* le regioni abilitate del piazzamento */
        Map<String, Box> regioni = piazzamento.getSubRegionBoxes(SubRegionPlacement.RequiredEnabled.PLACEMENT_ENABLED);
        if (regioni.isEmpty()) throw new NienteDaFare("opus.messaggio.niente_regioni");

        // The extreme starting values let the first box set the bounds. Both corners of each box
        // go through min and max because pos1 and pos2 come in no fixed order.
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (Box riquadro : regioni.values()) {
            BlockPos a = riquadro.getPos1(), b = riquadro.getPos2();
            minX = Math.min(minX, Math.min(a.getX(), b.getX()));
            minY = Math.min(minY, Math.min(a.getY(), b.getY()));
            minZ = Math.min(minZ, Math.min(a.getZ(), b.getZ()));
            maxX = Math.max(maxX, Math.max(a.getX(), b.getX()));
            maxY = Math.max(maxY, Math.max(a.getY(), b.getY()));
            maxZ = Math.max(maxZ, Math.max(a.getZ(), b.getZ()));
        }

        int larghezza = maxX - minX + 1, altezza = maxY - minY + 1, profondita = maxZ - minZ + 1;
        // The product is taken in long so it cannot overflow. For example, 2000 × 256 × 2000 =
        // 1,024,000,000, which is above the limit and is rejected.
        if ((long) larghezza * altezza * profondita > VOLUME_MASSIMO)
            throw new NienteDaFare("opus.messaggio.progetto_enorme");

        WorldSchematic fantasma = SchematicWorldHandler.getSchematicWorld();
        if (fantasma == null) throw new NienteDaFare("opus.messaggio.niente_fantasma");

        // Filling must come before any getBlockState read, or unpasted chunks would read as air.
        // Only X and Z are passed because a chunk spans the whole height.
        int chunkRiempiti = riempiIlFantasma(fantasma, piazzamento, minX, minZ, maxX, maxZ);

        // -- restringe il riquadro ai blocchi non vuoti --
        int cx1 = Integer.MAX_VALUE, cy1 = Integer.MAX_VALUE, cz1 = Integer.MAX_VALUE;
        int cx2 = Integer.MIN_VALUE, cy2 = Integer.MIN_VALUE, cz2 = Integer.MIN_VALUE;
        BlockPos.MutableBlockPos giro = new BlockPos.MutableBlockPos();
        for (int y = minY; y <= maxY; y++)
        for (int z = minZ; z <= maxZ; z++)
        for (int x = minX; x <= maxX; x++) {
            giro.set(x, y, z);
            if (fantasma.getBlockState(giro).isAir()) continue;
            if (x < cx1) cx1 = x;
            if (x > cx2) cx2 = x;
            if (y < cy1) cy1 = y;
            if (y > cy2) cy2 = y;
            if (z < cz1) cz1 = z;
            if (z > cz2) cz2 = z;
        }

        // If no block was found, cx1 is still MAX_VALUE and cx2 is still MIN_VALUE, so this test
        // catches an all-air selection.
        if (cx1 > cx2) throw new NienteDaFare("opus.messaggio.progetto_vuoto");

        // For example, a width of 10 trimmed to x 2..7 gives 10 - 6 = 4.
        int potatiX = larghezza - (cx2 - cx1 + 1);
        int potatiY = altezza   - (cy2 - cy1 + 1);
        int potatiZ = profondita - (cz2 - cz1 + 1);
        minX = cx1; minY = cy1; minZ = cz1;
        maxX = cx2; maxY = cy2; maxZ = cz2;
        larghezza = maxX - minX + 1; altezza = maxY - minY + 1; profondita = maxZ - minZ + 1;

        // -- tavolozza e blocchi, letti dal fantasma --
        Map<String, Integer> voci = new HashMap<>();
        List<String> tavolozza = new ArrayList<>();
        // Air is fixed at palette index 0. Air cells are only counted and never passed to posa.
        voci.put("minecraft:air", 0);
        tavolozza.add("minecraft:air");

        ScrittoreProgetto scrittore = new ScrittoreProgetto(minX, minY, minZ, larghezza, altezza, profondita, tavolozza);

        int blocchi = 0;
        long vuoto = 0;
        BlockPos.MutableBlockPos dove = new BlockPos.MutableBlockPos();

        // These are offsets from the trimmed corner, which is the frame ScrittoreProgetto was
        // built with.
        for (int y = 0; y < altezza; y++)
        for (int z = 0; z < profondita; z++)
        for (int x = 0; x < larghezza; x++) {
          dove.set(minX + x, minY + y, minZ + z);
          BlockState stato = fantasma.getBlockState(dove);

          if (stato.isAir()) { vuoto++; continue; }

          String nome = descrivi(stato);
          Integer voce = voci.get(nome);
          if (voce == null) {
              // Each new state gets the next free index, so indices are dense and follow the order
              // of first appearance in the y, z, x scan.
              voce = tavolozza.size();
             voci.put(nome, voce);
             tavolozza.add(nome);
            scrittore.aggiungiVoce(nome);
            }
          scrittore.posa(x, y, z, voce);
            blocchi++;
        }

        // -- scrive il progetto --
        ByteArrayOutputStream fuori = new ByteArrayOutputStream(1 << 20);
        scrittore.scrivi(fuori);
        byte[] dati = fuori.toByteArray();

        // The fingerprint is taken over exactly the bytes that will be sent.
        return new Cotto(dati, Impronte.di(dati), blocchi, vuoto, larghezza, altezza, profondita, potatiX, potatiY, potatiZ, chunkRiempiti);
    }

    /** Fa riempire il fantasma chunk per chunk;
     *  restituisce quanti chunk ha riempito. */
    private static int riempiIlFantasma(WorldSchematic fantasma, SchematicPlacement piazzamento,
            int minX, int minZ, int maxX, int maxZ) throws NienteDaFare {

        int quanti = 0;
        // Shifting right by 4 floors toward negative infinity, so x = -1 falls in chunk -1 and x =
        // 16 in chunk 1.
        for (int cx = minX >> 4; cx <= maxX >> 4; cx++)
        for (int cz = minZ >> 4; cz <= maxZ >> 4; cz++) {

            // A chunk that is not already present is loaded before Litematica pastes into it.
            if (!fantasma.getChunkProvider().hasChunk(cx, cz))
                fantasma.getChunkProvider().loadChunk(cx, cz);

            /* se Litematica non riempie il chunk, il progetto sarebbe incompleto */
            if (!SchematicPlacingUtils.placeToWorldWithinChunk(fantasma, new ChunkPos(cx, cz), piazzamento,
                    ReplaceBehavior.ALL, PasteLayerBehavior.ALL, false))
                throw new NienteDaFare("opus.messaggio.fantasma_incompleto");
            quanti++;
        }
        // Equals the chunk count of the rectangle; for example, x 0..31 and z 0..15 give 2 × 1 =
        // 2.
        return quanti;
    }

    /** Il nome del blocco con le proprietà in ordine,
     * come minecraft:nome[a=b,c=d]. */
    public static String descrivi(BlockState stato) {
        String nome = BuiltInRegistries.BLOCK.getKey(stato.getBlock()).toString();
        if (stato.getProperties().isEmpty()) return nome;

        // TreeMap sorts the properties by name, so the same state always yields the same string
        // and shares one palette entry.
        Map<String, String> proprieta = new TreeMap<>();
        for (Property<?> p : stato.getProperties()) proprieta.put(p.getName(), valore(stato, p));

        StringBuilder testo = new StringBuilder(nome).append('[');
        boolean primo = true;
        for (Map.Entry<String, String> voce : proprieta.entrySet()) {
            if (!primo) testo.append(',');
            testo.append(voce.getKey()).append('=').append(voce.getValue());
            primo = false;
        }
        return testo.append(']').toString();
    }

    /**
     * The type parameter captures the wildcard of Property<?>, so getValue and getName agree on T.
     */
    private static <T extends Comparable<T>> String valore(BlockState stato, Property<T> proprietà) {
        return proprietà.getName(stato.getValue(proprietà));
    }

    private PonteLitematica() {}
}
