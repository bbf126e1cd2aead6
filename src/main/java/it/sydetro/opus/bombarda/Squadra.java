/*
 * Keeps a cantiere's crew as an ordered list of immutable worker records keyed by UUID, capped at
 * MASSIMO. Role and name changes replace a record in place, so each worker keeps its position.
 * scrivi and leggi round-trip the list through an NBT list of compounds, with the role stored by
 * ordinal.
 */
package it.sydetro.opus.bombarda;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * Chi lavora in un cantiere: operai e vice, al massimo {@link #MASSIMO}.
 */
public final class Squadra {
    public enum Ruolo { OPERAIO, VICE }

    public record Lavoratore(UUID chi, String nome, Ruolo ruolo) {}

    private final List<Lavoratore> gente = new ArrayList<>();

    /** Quanta gente sta al massimo in un cantiere solo. */
    public static final int MASSIMO = 24;

    public List<Lavoratore> gente() {
        // Returns an unmodifiable snapshot, so later changes to the crew do not show up in it.
        return List.copyOf(gente);
    }

    public int quanti() {
        return gente.size();
    }

    public Lavoratore trova(UUID chi) {
        if (chi == null) {
            return null;
        }
        for (Lavoratore l : gente) {
            if (l.chi().equals(chi)) {
                return l;
            }
        }
        return null;
    }

    /** Ingaggia come operaio. Falso se c'è già o la squadra è piena. */
    public boolean aggiungi(UUID chi, String nome) {
        // A null id, an id already present, or a full crew of 24 leaves the list untouched; every
        // new worker starts as OPERAIO.
        if (chi == null || trova(chi) != null || gente.size() >= MASSIMO) {
            return false;
        }
        gente.add(new Lavoratore(chi, nome, Ruolo.OPERAIO));
        return true;
    }

    /** Manda via. Torna vero se c'era davvero. */
    public boolean caccia(UUID chi) {
        return gente.removeIf(l -> l.chi().equals(chi));
    }

    public boolean ruolo(UUID chi, Ruolo nuovo) {
        for (int i = 0; i < gente.size(); i++) {
            Lavoratore l = gente.get(i);
            if (!l.chi().equals(chi)) {
                continue;
            }
            // Asking for the role the worker already has reports false, so true always means a
            // real change.
            if (l.ruolo() == nuovo) {
                return false;
            }
            gente.set(i, new Lavoratore(l.chi(), l.nome(), nuovo));
            return true;
        }
        return false;
    }

    /** Cambia il nome. Falso se non c'è o il nome è già quello. */
    public boolean rinomina(UUID chi, String nome) {
        for (int i = 0; i < gente.size(); i++) {
            Lavoratore l = gente.get(i);
            // A matching id whose name is already the requested one is passed over, and the method
            // ends up returning false.
            if (!l.chi().equals(chi) || l.nome().equals(nome)) {
                continue;
            }
            gente.set(i, new Lavoratore(l.chi(), nome, l.ruolo()));
            return true;
        }
        return false;
    }

    public void scrivi(CompoundTag tag) {
        ListTag elenco = new ListTag();
        for (Lavoratore l : gente) {
            CompoundTag riga = new CompoundTag();
            riga.putUUID("Id", l.chi());
            riga.putString("Nome", l.nome());
            // The role is saved as its ordinal, so reordering Ruolo would change which role older
            // saves read back as.
            riga.putInt("Ruolo", l.ruolo().ordinal());
            elenco.add(riga);
        }
        tag.put("Squadra", elenco);
    }

    public void leggi(CompoundTag tag) {
        // Clearing first makes reading replace the crew; a tag without "Squadra" leaves it empty.
        gente.clear();
        if (!tag.contains("Squadra")) {
            return;
        }
        ListTag elenco = tag.getList("Squadra", Tag.TAG_COMPOUND);
        // Loading stops at MASSIMO entries and drops any extra, and entries without an Id are
        // skipped.
        for (int i = 0; i < elenco.size() && gente.size() < MASSIMO; i++) {
            CompoundTag riga = elenco.getCompound(i);
            if (!riga.hasUUID("Id")) {
                continue;
            }
            Ruolo[] ruoli = Ruolo.values();
            int r = riga.getInt("Ruolo");
            // An ordinal outside Ruolo's range falls back to OPERAIO.
            gente.add(new Lavoratore(
                    riga.getUUID("Id"),
                    riga.getString("Nome"),
                    r >= 0 && r < ruoli.length ? ruoli[r] : Ruolo.OPERAIO
            ));
        }
    }
}
