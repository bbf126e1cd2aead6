package it.sydetro.opus.protezione;

import it.sydetro.opus.Opus;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.LevelResource;

/**
 * I cantieri segnati, salvati col mondo. Accanto, nella cartella del mondo,
 * ciascun recinto puo' avere la sua copia del progetto.
 */
public final class Recinti extends SavedData {
    private static final String NOME = "opus_recinti";

    private final List<Recinto> elenco = new ArrayList<>();

    /** Dove vivono le copie dei progetti dei recinti, nella cartella di questo mondo. */
    public static Path cartella(MinecraftServer server) {
        // The opus/recinti folder under the world root.
        return server.getWorldPath(LevelResource.ROOT).resolve("opus").resolve("recinti");
    }

    /** Il file della copia di un recinto. */
    public static Path fileDi(MinecraftServer server, UUID id) {
        return cartella(server).resolve(id + ".opus");
    }

    /** I recinti del server, tenuti nei dati del mondo principale. */
    public static Recinti di(MinecraftServer server) {
        // Always stored with the overworld's data, so a single list covers fences in every
        // dimension.
        return server.overworld().getDataStorage().computeIfAbsent(new Factory<>(Recinti::new, (t, r) -> leggi(t)), NOME);
    }

    private static Recinti leggi(CompoundTag t) {
        Recinti r = new Recinti();
        // Entries of another type are not read.
        var righe = t.getList("Recinti", Tag.TAG_COMPOUND);
        for (int i = 0; i < righe.size(); i++) {
            r.elenco.add(Recinto.leggi(righe.getCompound(i)));
        }
        Opus.REGISTRO.info("recinti: letti {} cantieri protetti", r.elenco.size());
        return r;
    }

    @Override
    public CompoundTag save(CompoundTag t, HolderLookup.Provider provider) {
        var righe = new ListTag();
        for (Recinto r : elenco) {
            righe.add(r.scrivi());
        }
        t.put("Recinti", righe);
        return t;
    }

    public List<Recinto> elenco() {
        // A copy, so changes must go through aggiungi, aggiorna or togli, which mark the data
        // dirty to be saved.
        return List.copyOf(elenco);
    }

    /** Il recinto che copre questa casella, o null se terreno di nessuno. */
    public Recinto chiCopre(ResourceKey<Level> dove, BlockPos p) {
        // Linear scan; when fences overlap, the first one added wins.
        for (Recinto r : elenco) {
            if (r.dentro(dove, p)) {
                return r;
            }
        }
        return null;
    }

    public boolean vuoto() {
        return elenco.isEmpty();
    }

    /** Il recinto di questo padrone con questa impronta, o null. */
    public Recinto perPadroneEImpronta(UUID padrone, String impronta) {
        for (Recinto r : elenco) {
            // A null owner never matches, even a fence whose owner is null.
            if (r.impronta().equals(impronta) && padrone != null && padrone.equals(r.padrone())) {
                return r;
            }
        }
        return null;
    }

    /** Il recinto con questo id, o null. */
    public Recinto perId(UUID id) {
        for (Recinto r : elenco) {
            if (r.id().equals(id)) {
                return r;
            }
        }
        return null;
    }

    public void aggiungi(Recinto r) {
        elenco.add(r);
        setDirty();
        Opus.REGISTRO.info("recinto acceso: {} di {} ({} blocchi)", r.angolo(), r.nomePadrone(),
                r.quantiBlocchi());
    }

    /** Rimpiazza il recinto con lo stesso id di quello nuovo. */
    public void aggiorna(Recinto nuovo) {
        // An unknown id changes nothing and leaves the data clean.
        for (int i = 0; i < elenco.size(); i++) {
            if (elenco.get(i).id().equals(nuovo.id())) {
                elenco.set(i, nuovo);
                setDirty();
                return;
            }
        }
    }

    public boolean togli(UUID id) {
        // Removes every entry with this id. Closing its project and deleting its copy is
        // Guardia.dimentica's job.
        boolean tolto = elenco.removeIf(r -> r.id().equals(id));
        if (tolto) {
            setDirty();
            Opus.REGISTRO.info("recinto spento: {}", id);
        }
        return tolto;
    }
}
