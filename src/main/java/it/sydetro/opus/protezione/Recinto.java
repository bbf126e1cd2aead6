/*
 * Describes one protected build area as an immutable record: the dimension, the corner and size of
 * an axis-aligned box, the project fingerprint, the owner and the team. dentro and diCasa answer
 * whether a block falls inside and whether a player belongs to the owner's side. scrivi and leggi
 * turn the record into an NBT compound and back, and leggi tolerates missing or malformed fields.
 */
package it.sydetro.opus.protezione;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * Un cantiere segnato: la scatola, la dimensione, il progetto (per impronta),
 * chi e' il padrone e chi della sua squadra.
 */
public record Recinto(
        UUID id,
        ResourceKey<Level> dimensione,
        BlockPos angolo,
        int larghezza,
        int altezza,
        int profondita,
        String impronta,
        UUID padrone,
        String nomePadrone,
        List<Membro> squadra,
        long quando) {
    /** Chi della squadra del padrone puo' toccare l'edificio. */
    public record Membro(UUID chi, String nome) {
    }

    /**
     * Boxes in another dimension never match, whatever the coordinates.
     */
    public boolean dentro(ResourceKey<Level> dove, BlockPos p) {
        if (!dimensione.equals(dove)) {
            return false;
        }
        // The corner is inclusive and the far side exclusive: with angolo X 10 and larghezza 5, X
        // from 10 to 14 is inside and 15 is not.
        return p.getX() >= angolo.getX() && p.getX() < angolo.getX() + larghezza
                && p.getY() >= angolo.getY() && p.getY() < angolo.getY() + altezza
                && p.getZ() >= angolo.getZ() && p.getZ() < angolo.getZ() + profondita;
    }

    /** Il padrone o uno della sua squadra, che sono "da casa". */
    public boolean diCasa(UUID chi) {
        if (chi == null) {
            return false;
        }
        // When padrone is null this never matches, so only team members count.
        if (chi.equals(padrone)) {
            return true;
        }
        for (Membro m : squadra) {
            if (m.chi().equals(chi)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Plain int product of the three sides, logged when the area is added.
     */
    public int quantiBlocchi() {
        return larghezza * altezza * profondita;
    }

    public CompoundTag scrivi() {
        var t = new CompoundTag();
        t.putUUID("Id", id);
        // The dimension is stored as its registry location string, which leggi parses back.
        t.putString("Dimensione", dimensione.location().toString());
        t.putInt("X", angolo.getX());
        t.putInt("Y", angolo.getY());
        t.putInt("Z", angolo.getZ());
        t.putInt("Larghezza", larghezza);
        t.putInt("Altezza", altezza);
        t.putInt("Profondita", profondita);
        t.putString("Impronta", impronta);
        // The owner is optional: the key is omitted when null, and leggi maps a missing key back
        // to null.
        if (padrone != null) {
            t.putUUID("Padrone", padrone);
        }
        t.putString("NomePadrone", nomePadrone);
        t.putLong("Quando", quando);
        var gente = new ListTag();
        for (Membro m : squadra) {
            var riga = new CompoundTag();
            riga.putUUID("Chi", m.chi());
            riga.putString("Nome", m.nome());
            gente.add(riga);
        }
        t.put("Squadra", gente);
        return t;
    }

    public static Recinto leggi(CompoundTag t) {
        var gente = new ArrayList<Membro>();
        // Members without a Chi UUID are dropped.
        var elenco = t.getList("Squadra", Tag.TAG_COMPOUND);
        for (int i = 0; i < elenco.size(); i++) {
            var riga = elenco.getCompound(i);
            if (riga.hasUUID("Chi")) {
                gente.add(new Membro(riga.getUUID("Chi"), riga.getString("Nome")));
            }
        }
        // Un nome di dimensione illeggibile non spacca il caricamento: si ricade sull'overworld.
        var dove = ResourceLocation.tryParse(t.getString("Dimensione"));
        if (dove == null) {
            dove = ResourceLocation.withDefaultNamespace("overworld");
        }
        // A missing Id gets a fresh random UUID, so such a record gets a different id on every
        // load; missing numbers read as 0 and missing strings as empty.
        return new Recinto(
                t.hasUUID("Id") ? t.getUUID("Id") : UUID.randomUUID(),
                ResourceKey.create(Registries.DIMENSION, dove),
                new BlockPos(t.getInt("X"), t.getInt("Y"), t.getInt("Z")),
                t.getInt("Larghezza"), t.getInt("Altezza"), t.getInt("Profondita"),
                t.getString("Impronta"),
                t.hasUUID("Padrone") ? t.getUUID("Padrone") : null,
                t.getString("NomePadrone"),
                gente,
                t.getLong("Quando"));
    }
}
