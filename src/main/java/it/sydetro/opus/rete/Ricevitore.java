package it.sydetro.opus.rete;

import it.sydetro.opus.Impostazioni;
import it.sydetro.opus.Opus;
import it.sydetro.opus.bombarda.BombardaBlockEntity;
import it.sydetro.opus.bombarda.Squadra;
import it.sydetro.opus.magazzino.Magazzino;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server: riceve e capisce quello che mandano il client e chi guarda.
 *
 * Il progetto arriva in pezzi: prima si chiede se il server lo ha gia' (per questo
 * serve l'impronta), e solo se serve lo si manda. Se e' troppo grosso si rifiuta, se
 * ne arriva piu' di quanto dichiarato si butta, se nessuno scrive per mezzo minuto
 * si pulisce da solo.
 */
public final class Ricevitore {

    /** Cosa sta arrivando da un giocatore, in attesa che finisca. */
    private static final class InArrivo {
        final BlockPos bombarda;
        final Path temporaneo;
        final OutputStream fuori;
        final MessageDigest impronta;
        final int attesi;
        int arrivati;
        long ultimoTick;

        InArrivo(BlockPos b, Path t, OutputStream f, MessageDigest i, int a, long tick) {
            bombarda = b; temporaneo = t; fuori = f; impronta = i; attesi = a; ultimoTick = tick;
        }
    }

    /**
     * Keyed by player UUID, so each player has at most one upload in progress; a new request
     * replaces the old one. Only touched from work queued on the server thread, which is why a
     * plain HashMap is used.
     */
    private static final Map<UUID, InArrivo> inArrivo = new HashMap<>();
    /** Dopo quanti tick senza pezzi un caricamento si butta. */
    private static final long PAZIENZA_TICK = 20 * 30;

    // --- chiedo: il client chiede se deve mandare il progetto ---

    public static void chiedo(Messaggi.Chiedo m, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer chi)) return;
            BombardaBlockEntity bombarda = trova(chi, m.bombarda());
            if (bombarda == null || !comandabile(chi, bombarda)) return;

            // un'impronta storta (non esadecimale) che andasse nei percorsi del magazzino
            // potrebbe uscire dalla sua cartella: qui non arriva mai.
            if (!Magazzino.improntaValida(m.impronta())) {
                chi.sendSystemMessage(Component.translatable("opus.messaggio.progetto_storto"));
                return;
            }
            // Example: with progettoMassimoKB = 512 the limit is 524288 bytes; a declared size of
            // 0 or 524289 is refused.
            int maxByte = Impostazioni.dati().progettoMassimoKB * 1024;
            // vuoto o troppo grosso: si rifiuta.
            if (m.quantiByte() <= 0 || m.quantiByte() > maxByte) {
                // Sizes in the message are whole kilobytes, rounded down by integer division.
                chi.sendSystemMessage(Component.translatable("opus.messaggio.progetto_grosso",
                        m.quantiByte() / 1024, maxByte / 1024));
                return;
            }

            Magazzino magazzino = Opus.magazzino(chi.getServer());
            if (magazzino == null) return;

            // Already stored under this fingerprint: assign it and answer false, telling the
            // client not to send anything.
            if (magazzino.ha(m.impronta())) {
                // ce l'ho già: lo do subito e non serve mandarlo.
                assegna(chi, m.bombarda(), m.impronta());
                PacketDistributor.sendToPlayer(chi, new Messaggi.Rispondo(m.bombarda(), false));
                return;
            }

            // non ce l'ho: lo apro per scriverlo, e rispondo che sono pronto a riceverlo.
            annulla(chi.getUUID()); // se ne stava arrivando un altro, non serve più
            try {
                Path t = magazzino.nuovoTemporaneo();
                // The stream is opened here and stays open across packets until the last chunk,
                // annulla or faiPulizia closes it.
                inArrivo.put(chi.getUUID(), new InArrivo(m.bombarda(), t, Files.newOutputStream(t),
                        MessageDigest.getInstance("SHA-256"), m.quantiByte(), chi.getServer().getTickCount()));
                PacketDistributor.sendToPlayer(chi, new Messaggi.Rispondo(m.bombarda(), true));
            } catch (IOException | NoSuchAlgorithmException e) {
                Opus.REGISTRO.error("non riesco ad aprire il file per il progetto in arrivo", e);
            }
        });
    }

    public static void pezzo(Messaggi.Pezzo m, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer chi)) return;
            InArrivo in = inArrivo.get(chi.getUUID());
            if (in == null) return; // non stavo aspettando niente

            // The count grows before the write, so a chunk that would pass the declared size is
            // refused without any of its bytes reaching the file.
            in.arrivati += m.dati().length;
            // Any chunk, even one that ends up refused, pushes back the cleanup deadline in
            // faiPulizia.
            in.ultimoTick = chi.getServer().getTickCount();
            // se ne manda di più di quanto aveva detto, c'è qualcosa di storto.
            if (in.arrivati > in.attesi) {
                Opus.REGISTRO.warn("{} sta mandando piu' progetto di quanto ne aveva dichiarato",
                        chi.getGameProfile().getName());
                annulla(chi.getUUID());
                return;
            }
            try {
                in.fuori.write(m.dati());
                in.impronta.update(m.dati());
                if (!m.ultimo()) return;

                // The stream must be closed before the digest is taken and the file moved,
                // otherwise riponi could see a file not yet fully written.
                in.fuori.close();
                // The stored name comes from the hash of the bytes actually received, not from the
                // fingerprint the client announced in chiedo, so the content always matches its
                // name.
                String impronta = esadecimale(in.impronta.digest());
                Magazzino magazzino = Opus.magazzino(chi.getServer());
                if (magazzino == null) { annulla(chi.getUUID()); return; }
                magazzino.riponi(impronta, in.temporaneo);
                // Removed only after riponi succeeds; on failure annulla below deletes the
                // temporary file and closes the stream.
                inArrivo.remove(chi.getUUID());
                assegna(chi, in.bombarda, impronta);
                chi.sendSystemMessage(Component.translatable("opus.messaggio.progetto_arrivato", in.arrivati / 1024));
            } catch (IOException e) {
                Opus.REGISTRO.warn("il progetto in arrivo da {} non si e' potuto riporre",
                        chi.getGameProfile().getName(), e);
                chi.sendSystemMessage(Component.translatable("opus.messaggio.progetto_storto"));
                annulla(chi.getUUID());
            }
        });
    }

    /**
     * The bombarda is looked up again, since by the time an upload finishes the player may have
     * walked away or lost control of it.
     */
    private static void assegna(ServerPlayer chi, BlockPos bPos, String impronta) {
        BombardaBlockEntity b = trova(chi, bPos);
        if (b == null || !comandabile(chi, b)) return;
        b.prendiProgetto(impronta, chi);
        Opus.mandaTabella(chi, b);
    }

    // --- ordino: accendi, pausa, ferma, dal principio, manopola, recinto, creativo ---

    public static void ordino(Messaggi.Ordino m, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer chi)) return;
            BombardaBlockEntity bombarda = trova(chi, m.bombarda());
            if (bombarda == null || !comandabile(chi, bombarda)) return;
            Messaggi.Comando[] comandi = Messaggi.Comando.values();
            // The command arrives as an ordinal from the client, so an out-of-range index is
            // ignored rather than allowed to throw.
            if (m.comando() < 0 || m.comando() >= comandi.length) return;

            // ogni comando si controlla per conto suo, con la regola di quel comando.
            switch (comandi[m.comando()]) {
                case ACCENDI -> {
                    if (concesso(chi, bombarda, bombarda.puoAvviare(chi))) bombarda.accendi(chi);
                }
                case PAUSA -> {
                    if (concesso(chi, bombarda, bombarda.puoAvviare(chi))) bombarda.pausa(chi);
                }
                case FERMA -> {
                    if (concesso(chi, bombarda, bombarda.puoFermare(chi))) bombarda.fermati();
                }
                case RICOMINCIA -> {
                    // "dal principio": si ferma e riparte da capo.
                    if (concesso(chi, bombarda, bombarda.puoComandare(chi))) {
                        bombarda.fermati();
                        bombarda.ricominciaDaCapo();
                    }
                }
                case MANOPOLA -> {
                    if (concesso(chi, bombarda, bombarda.puoComandare(chi)))
                        bombarda.impostaManopola(m.valore());
                }
                case RECINTO -> {
                    // The float value doubles as a switch: anything above 0.5 means on.
                    boolean acceso = m.valore() > 0.5f;
                    if (concesso(chi, bombarda, bombarda.puoRecinto(chi))) {
                        bombarda.recinto(acceso, chi);
                        Opus.mandaRiepilogoSubito(chi, bombarda);
                    }
                }
                case CREA -> {
                    // accendere e spegnere il modo creativo hanno permessi diversi.
                    boolean acceso = m.valore() > 0.5f;
                    boolean puo = acceso ? bombarda.puoAccendereCrea(chi) : bombarda.puoSpegnereCrea(chi);
                    if (concesso(chi, bombarda, puo)) {
                        bombarda.modoCreativo(acceso);
                        Opus.mandaRiepilogoSubito(chi, bombarda);
                    }
                }
            }
        });
    }

    // --- personale: assumere, promuovere, declassare, cacciare ---

    public static void personale(Messaggi.Personale m, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer chi)) return;
            BombardaBlockEntity bombarda = trova(chi, m.bombarda());
            if (bombarda == null) return;
            Messaggi.Mossa[] mosse = Messaggi.Mossa.values();
            // Same range check as for commands; an unknown move is silently ignored.
            if (m.mossa() < 0 || m.mossa() >= mosse.length) return;
            Messaggi.Mossa mossa = mosse[m.mossa()];
            // assumere ha un permesso suo, le altre mosse quello dei ruoli.
            boolean puo = mossa == Messaggi.Mossa.AGGIUNGI
                    ? bombarda.puoAssumere(chi) : bombarda.puoRuoli(chi);
            if (!concesso(chi, bombarda, puo)) return;

            if (mossa == Messaggi.Mossa.AGGIUNGI) {
                assumi(chi, bombarda, m.nome());
                return;
            }
            // gli altri tre cercano per nome tra la gente di qui; se non c'è, lo dico.
            Squadra.Lavoratore l = perNome(bombarda, m.nome());
            if (l == null) {
                chi.sendSystemMessage(Component.translatable("opus.cantiere.non_del_cantiere", m.nome()));
                return;
            }
            switch (mossa) {
                case PROMUOVI -> {
                    if (bombarda.squadra().ruolo(l.chi(), Squadra.Ruolo.VICE))
                        annuncia(chi, bombarda, "opus.cantiere.promosso", l.nome());
                }
                case DECLASSA -> {
                    if (bombarda.squadra().ruolo(l.chi(), Squadra.Ruolo.OPERAIO))
                        annuncia(chi, bombarda, "opus.cantiere.declassato", l.nome());
                }
                case CACCIA -> {
                    if (bombarda.squadra().caccia(l.chi()))
                        annuncia(chi, bombarda, "opus.cantiere.cacciato", l.nome());
                }
                default -> { }
            }
            bombarda.ricordaLaSquadraAlRecinto();
        });
    }

    /** Cerca per nome tra la gente del cantiere. */
    private static Squadra.Lavoratore perNome(BombardaBlockEntity b, String nome) {
        for (Squadra.Lavoratore l : b.squadra().gente())
            if (l.nome().equals(nome)) return l;
        return null;
    }

    /** Segna la bombarda da salvare, lo scrive in chat e manda subito il riepilogo. */
    private static void annuncia(ServerPlayer chi, BombardaBlockEntity b, String chiave, String nome) {
        b.setChanged();
        chi.sendSystemMessage(Component.translatable(chiave, nome));
        Opus.mandaRiepilogoSubito(chi, b);
    }

    /**
     * Cerca il nome: se c'è online lo si prende col suo UUID, se no si chiede
     * alla cache dei profili del server; se neanche lei lo trova, lo dico in chat.
     */
    private static void assumi(ServerPlayer chi, BombardaBlockEntity b, String nome) {
        if (nome == null || nome.isBlank()) return;
        ServerPlayer online = chi.getServer().getPlayerList().getPlayerByName(nome);
        // getPlayerByName may match without regard to case, so the exact name is checked before
        // taking that player's UUID.
        if (online != null && online.getGameProfile().getName().equals(nome)) {
            metti(chi, b, online.getUUID(), online.getGameProfile().getName());
            return;
        }
        // The profile lookup may finish on another thread; the result is handed back to the server
        // thread with execute before touching the block entity.
        chi.getServer().getProfileCache().getAsync(nome).thenAccept(profilo -> chi.getServer().execute(() -> {
            // A profile whose name differs, even only in case, is treated as not found.
            if (profilo.isEmpty() || !profilo.get().getName().equals(nome)) {
                chi.sendSystemMessage(Component.translatable("opus.cantiere.chi_e", nome)
                        .withStyle(ChatFormatting.RED));
                return;
            }
            metti(chi, b, profilo.get().getId(), profilo.get().getName());
        }));
    }

    private static void metti(ServerPlayer chi, BombardaBlockEntity b, UUID quale, String nome) {
        // The lookup can take time, so the block may have been broken in the meantime.
        if (b.isRemoved()) return; // spezzata mentre cercavo il nome
        // The player making the request and the owner are never added as workers.
        if (quale.equals(chi.getUUID()) || nome.equals(b.nomePadrone())) {
            chi.sendSystemMessage(Component.translatable("opus.cantiere.gia_dentro", nome));
            return;
        }
        if (!b.squadra().aggiungi(quale, nome)) {
            chi.sendSystemMessage(Component.translatable("opus.cantiere.gia_dentro", nome));
            return;
        }
        annuncia(chi, b, "opus.cantiere.assunto", nome);
        b.ricordaLaSquadraAlRecinto();
    }

    // --- sicurezze comuni ---

    /** La bombarda vicina, in un chunk caricato; altrimenti null. */
    private static BombardaBlockEntity trova(ServerPlayer chi, BlockPos dove) {
        if (!(chi.level() instanceof ServerLevel mondo)) return null;
        // Commands only work within 12 blocks of the player, so a client cannot act on a far-off
        // bombarda by sending its position.
        if (!dove.closerThan(chi.blockPosition(), 12.0)) return null;
        // Checking that the chunk is loaded first keeps getBlockEntity from loading or generating
        // chunks on request from a client.
        if (!mondo.isLoaded(dove)) return null;
        return mondo.getBlockEntity(dove) instanceof BombardaBlockEntity b ? b : null;
    }

    /** Ha il permesso e la bombarda gli da' retta? Se no, lo dico in chat. */
    private static boolean comandabile(ServerPlayer chi, BombardaBlockEntity b) {
        if (!permesso(chi)) return false;
        if (b.gradoDi(chi) != BombardaBlockEntity.Grado.ESTRANEO) return true;
        chi.sendSystemMessage(Component.translatable("opus.messaggio.non_e_tua",
                b.nomePadrone().isEmpty() ? "?" : b.nomePadrone()));
        return false;
    }

    /** Ha il permesso e il controllo del comando gli da' ragione? Se no, lo dico. */
    private static boolean concesso(ServerPlayer chi, BombardaBlockEntity b, boolean controllo) {
        if (!permesso(chi)) return false;
        if (controllo) return true;
        chi.sendSystemMessage(Component.translatable("opus.cantiere.non_ti_spetta")
                .withStyle(ChatFormatting.RED));
        return false;
    }

    /** Hai il permesso? Se no, lo dice in chat. */
    private static boolean permesso(ServerPlayer chi) {
        // The mod settings decide, given the name and whether the player has permission level 2.
        if (Impostazioni.puo(chi.getGameProfile().getName(), chi.hasPermissions(2))) return true;
        chi.sendSystemMessage(Component.translatable("opus.messaggio.niente_permesso"));
        return false;
    }

    /** Butta il progetto che stava arrivando da quel giocatore, se c'era. */
    public static void annulla(UUID chi) {
        InArrivo in = inArrivo.remove(chi);
        if (in == null) return;
        try { in.fuori.close(); } catch (IOException ignore) { }
        try { Files.deleteIfExists(in.temporaneo); } catch (IOException ignore) { }
    }

    /** Si sbarazza dei progetti che si sono fermati a metà. */
    public static void faiPulizia(long tick) {
        // removeIf closes the stream and deletes the temporary file before the entry goes, so an
        // abandoned upload leaves nothing open on disk.
        inArrivo.entrySet().removeIf(e -> {
            // Subtraction of tick counts: with PAZIENZA_TICK = 600 (30 seconds at 20 ticks per
            // second), an upload last touched at tick 1000 is dropped from tick 1600 onward.
            if (tick - e.getValue().ultimoTick < PAZIENZA_TICK) return false;
            try { e.getValue().fuori.close(); } catch (IOException ignore) { }
            try { Files.deleteIfExists(e.getValue().temporaneo); } catch (IOException ignore) { }
            Opus.REGISTRO.info("caricamento fermo da troppo: buttato");
            return true;
        });
    }

    /**
     * Two lowercase hex digits per byte, high nibble first: byte 0x3A becomes "3a", so a SHA-256
     * digest gives 64 characters.
     */
    private static String esadecimale(byte[] b) {
        StringBuilder s = new StringBuilder(b.length * 2);
        for (byte x : b) {
            s.append(Character.forDigit((x >> 4) & 0xf, 16));
            s.append(Character.forDigit(x & 0xf, 16));
        }
        return s.toString();
    }

    private Ricevitore() {
    }
}
