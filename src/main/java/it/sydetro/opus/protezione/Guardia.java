package it.sydetro.opus.protezione;

import it.sydetro.opus.Opus;
import it.sydetro.opus.magazzino.Magazzino;
import it.sydetro.opus.progetto.Progetto;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityMobGriefingEvent;
import net.neoforged.neoforge.event.entity.living.LivingDestroyBlockEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.PistonEvent;

/**
 * Le protezioni dei cantieri segnati. Dentro un recinto, chi non e' di casa non
 * rompe i blocchi che il progetto vuole (non aria), e nessuno posa niente se
 * non il padrone, la sua squadra o un operatore. Esplosioni, bestie e pistoni
 * non toccano i blocchi del progetto.
 *
 * <p>
 * Il progetto di ciascun recinto si apre al primo bisogno e poi resta aperto.
 */
public final class Guardia {
    private Guardia() {
    }

    /** I progetti gia' aperti, una volta sola per recinto, finche' il mondo non si spegne. */
    private static final Map<UUID, Progetto> aperti = new HashMap<>();
    /** I recinti il cui progetto non si apre: li' dentro protezione piena, senza riprovare. */
    private static final Set<UUID> perse = new HashSet<>();
    /** A che ora si e' spiegato l'ultima volta a ciascuno, per non parlare a raffica. */
    private static final Map<UUID, Long> spiegato = new HashMap<>();
    /** Millisecondi minimi fra due spiegazioni allo stesso giocatore. */
    private static final long OGNI = 3_000;

    @SubscribeEvent
    public static void rompe(BlockEvent.BreakEvent evento) {
        Recinto r = recintoDi(evento.getLevel(), evento.getPos());
        // The permission check comes first, so the owner and their team never cause the project to
        // be opened.
        if (r == null || puo(r, evento.getPlayer())) {
            return;
        }
        MinecraftServer server = server(evento.getLevel());
        if (server == null) {
            return;
        }
        // Only cells the project wants filled are protected; air cells inside the fence may be
        // broken by anyone.
        if (!delProgetto(server, r, evento.getPos())) {
            return;
        }
        evento.setCanceled(true);
        spiega(evento.getPlayer(), "opus.protezione.non_si_rompe", r);
    }

    @SubscribeEvent
    public static void posa(BlockEvent.EntityPlaceEvent evento) {
        Level mondo = livello(evento.getLevel());
        if (mondo == null) {
            return;
        }
        Recinto r = recintoDi(mondo, evento.getPos());
        if (r == null) {
            return;
        }
        // Dentro un recinto posa solo chi e' di casa o un operatore.
        Entity chi = evento.getEntity();
        // Placing never consults the project: any cell in the fence is closed to outsiders, and
        // any non-player placer is always refused.
        if (chi instanceof Player p && puo(r, p)) {
            return;
        }
        evento.setCanceled(true);
        if (chi instanceof Player giocatore) {
            spiega(giocatore, "opus.protezione.non_si_posa", r);
        }
    }

    @SubscribeEvent
    public static void fluidoCheSolidifica(BlockEvent.FluidPlaceBlockEvent evento) {
        // Dentro un cantiere i fluidi non fanno nascere blocchi nuovi.
        Level mondo = livello(evento.getLevel());
        // Any position inside a fence, whatever the project says there.
        if (mondo == null || recintoDi(mondo, evento.getPos()) == null) {
            return;
        }
        evento.setCanceled(true);
    }

    @SubscribeEvent
    public static void scoppia(ExplosionEvent.Detonate evento) {
        Level mondo = evento.getLevel();
        Recinti recinti = recinti(mondo);
        if (recinti == null || recinti.vuoto()) {
            return;
        }
        MinecraftServer server = mondo.getServer();
        if (server == null) {
            return;
        }
        // Only the protected positions are dropped; the explosion still goes off and breaks
        // everything else. The project may be opened per affected block.
        evento.getAffectedBlocks().removeIf(p -> {
            Recinto r = recinti.chiCopre(mondo.dimension(), p);
            return r != null && delProgetto(server, r, p);
        });
    }

    @SubscribeEvent
    public static void bestiaCheSfonda(LivingDestroyBlockEvent evento) {
        Level mondo = evento.getEntity().level();
        Recinto r = recintoDi(mondo, evento.getPos());
        if (r == null) {
            return;
        }
        MinecraftServer server = mondo.getServer();
        if (server != null && delProgetto(server, r, evento.getPos())) {
            evento.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void bestiaCheRuba(EntityMobGriefingEvent evento) {
        Entity chi = evento.getEntity();
        // Judged by where the mob stands, not by the block it targets.
        if (chi == null || recintoDi(chi.level(), chi.blockPosition()) == null) {
            return;
        }
        // Una bestia che sta dentro un recinto non puo' manomettere blocchi.
        evento.setCanGrief(false);
    }

    @SubscribeEvent
    public static void spinge(PistonEvent.Pre evento) {
        Level mondo = livello(evento.getLevel());
        if (mondo == null) {
            return;
        }
        Recinti recinti = recinti(mondo);
        if (recinti == null || recinti.vuoto()) {
            return;
        }
        MinecraftServer server = mondo.getServer();
        if (server == null) {
            return;
        }
        // Si guardano le 12 caselle davanti al pistone: se una e' un blocco di progetto
        // di un recinto, il pistone non si muove.
        Direction verso = evento.getDirection();
        BlockPos p = evento.getPos();
        // 12 matches the standard piston push limit. Any project block among those cells stops the
        // piston, whether or not the push would reach it.
        for (int passo = 1; passo <= 12; passo++) {
            BlockPos guardo = p.relative(verso, passo);
            Recinto r = recinti.chiCopre(mondo.dimension(), guardo);
            if (r != null && delProgetto(server, r, guardo)) {
                evento.setCanceled(true);
                return;
            }
        }
    }

    /** Il recinto che copre la casella lato server, o null se non copre niente. */
    private static Recinto recintoDi(LevelAccessor dove, BlockPos p) {
        Level mondo = livello(dove);
        // Returning null on the client makes every handler do nothing there.
        if (mondo == null || mondo.isClientSide) {
            return null;
        }
        Recinti recinti = recinti(mondo);
        return recinti == null || recinti.vuoto() ? null : recinti.chiCopre(mondo.dimension(), p);
    }

    private static Level livello(LevelAccessor dove) {
        return dove instanceof Level mondo ? mondo : null;
    }

    private static MinecraftServer server(LevelAccessor dove) {
        Level mondo = livello(dove);
        return mondo == null ? null : mondo.getServer();
    }

    private static Recinti recinti(Level mondo) {
        MinecraftServer server = mondo.getServer();
        return server == null ? null : Recinti.di(server);
    }

    /**
     * Il padrone e la sua squadra fanno quel che vogliono (e' casa loro), e chi ha
     * i permessi di operatore (livello 2) pure. Agli altri, niente.
     */
    private static boolean puo(Recinto r, Player chi) {
        // A break or place with no player is never allowed.
        if (chi == null) {
            return false;
        }
        // Only server players are checked for operator level 2.
        if (chi instanceof ServerPlayer sp && sp.hasPermissions(2)) {
            return true;
        }
        return r.diCasa(chi.getUUID());
    }

    /** Dobbiamo tenerlo, secondo il progetto di questo recinto? */
    private static boolean delProgetto(MinecraftServer server, Recinto r, BlockPos p) {
        Progetto progetto = progetto(server, r);
        if (progetto == null) {
            return true; // niente progetto leggibile: protezione piena
        }
        try {
            BlockState voluto = progetto.statoVoluto(p.getX(), p.getY(), p.getZ());
            // A null or air wanted state means the cell is not protected.
            return voluto != null && !voluto.isAir();
        } catch (IOException e) {
            // If a read fails, the cell is protected, as with a missing project.
            return true;
        }
    }

    /**
     * Il progetto del recinto, aperto al primo colpo e poi ricordato. Se c'e' la
     * copia del recinto nel mondo si apre quella, altrimenti quello del magazzino
     * con la sua impronta.
     */
    private static Progetto progetto(MinecraftServer server, Recinto r) {
        Progetto gia = aperti.get(r.id());
        if (gia != null) {
            return gia;
        }
        // A failure is remembered until dimentica or scorda, so a file fixed later is not retried
        // before then.
        if (perse.contains(r.id())) {
            // Gia' fallito una volta: non si rilegge il file a ogni colpo.
            return null;
        }
        Magazzino magazzino = Opus.magazzino(server);
        if (magazzino == null) {
            return null;
        }
        Path suo = Recinti.fileDi(server, r.id());
        try {
            // The copy in the world folder wins over the store's project with the same print.
            Progetto aperto = Files.isRegularFile(suo) ? magazzino.apriDaFile(suo) : magazzino.apri(r.impronta());
            // It stays open until dimentica or scorda closes it.
            aperti.put(r.id(), aperto);
            return aperto;
        } catch (IOException e) {
            Opus.REGISTRO.warn(
                    "recinto a {}: il progetto non si apre, qui dentro protezione piena ({})",
                    r.angolo(), e.getMessage());
            perse.add(r.id());
            return null;
        }
    }

    /** Si dimentica di un recinto spento, col suo progetto aperto e la sua copia nel mondo. */
    public static void dimentica(MinecraftServer server, UUID id) {
        Progetto aperto = aperti.remove(id);
        if (aperto != null) {
            try {
                aperto.close();
            } catch (IOException e) {
                Opus.REGISTRO.warn("recinto {}: il progetto non si chiude ({})", id,
                        e.getMessage());
            }
        }
        // Clearing the failure lets a fence re-added under the same id try again.
        perse.remove(id);
        try {
            Files.deleteIfExists(Recinti.fileDi(server, id));
        } catch (IOException e) {
            Opus.REGISTRO.warn("recinto {}: la copia del progetto resta li' ({})", id,
                    e.getMessage());
        }
    }

    /** Si lascia andare tutto quando il mondo si spegne. */
    public static void scorda() {
        for (Progetto p : aperti.values()) {
            try {
                p.close();
            } catch (IOException ignorato) {
            }
        }
        aperti.clear();
        perse.clear();
        spiegato.clear();
    }

    /**
     * Si dice al giocatore, sopra la barra degli strumenti, perche' non va. Una
     * volta ogni pochi secondi, per non riempirgli lo schermo.
     */
    private static void spiega(Player chi, String cosa, Recinto r) {
        if (!(chi instanceof ServerPlayer sp)) {
            return;
        }
        long adesso = System.currentTimeMillis();
        Long ultima = spiegato.get(sp.getUUID());
        // One window of 3 seconds per player, shared by all message kinds, measured on the wall
        // clock.
        if (ultima != null && adesso - ultima < OGNI) {
            return;
        }
        spiegato.put(sp.getUUID(), adesso);
        // true puts the text on the action bar; an empty owner name shows as "?".
        sp.displayClientMessage(Component.translatable(cosa,
                r.nomePadrone().isEmpty() ? "?" : r.nomePadrone()).withStyle(ChatFormatting.RED), true);
    }

    /** La dimensione del mondo dato. */
    public static ResourceKey<Level> dimensioneDi(Level mondo) {
        return mondo.dimension();
    }
}
