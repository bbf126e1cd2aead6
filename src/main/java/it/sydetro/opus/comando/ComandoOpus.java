/*
 * Registers the /opus command tree with Brigadier and answers every subcommand with a coloured
 * chat line, mostly a translation key with its arguments. Permission and creative grants go
 * through Impostazioni, enclosures are listed and removed through Recinti with Guardia told about
 * each removal, and working bombards come from Cantieri, to be listed or stopped one by one or all
 * together. The speed ceiling is written into the shared settings data and saved at once, while
 * ricarica reads the settings back from the config directory. Each top-level branch carries its
 * own permission level, 2 or 3, and a source below that level cannot use the branch or anything
 * under it.
 */
package it.sydetro.opus.comando;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import it.sydetro.opus.Impostazioni;
import it.sydetro.opus.bombarda.BombardaBlockEntity;
import it.sydetro.opus.bombarda.Cantieri;
import it.sydetro.opus.protezione.Guardia;
import it.sydetro.opus.protezione.Recinti;
import it.sydetro.opus.protezione.Recinto;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.fml.loading.FMLPaths;

/** Il comando /opus: permessi, recinti, creativo, elenco e arresto delle bombarde, tetto di
 *  velocità e ricarica delle impostazioni. */
public final class ComandoOpus {

    /**
     * Builds the whole tree in a single register call; the value each executes lambda returns
     * becomes the command result, 1 for a done action, 0 where nothing matched, or a count of
     * bombards where one is listed or stopped.
     */
    public static void registra(CommandDispatcher<CommandSourceStack> smistatore) {
        smistatore.register(
                Commands.literal("opus")
                        // I permessi: comando da op (livello 2)
                        .then(Commands.literal("permesso").requires(chi -> chi.hasPermission(2))
                                .then(Commands.literal("concedi")
                                        .then(Commands.literal("all").executes(contesto -> {
                                            // The literal all sits beside the word argument, and
                                            // Brigadier prefers a matching literal, so a player
                                            // whose name is all cannot be granted by name through
                                            // this branch.
                                            Impostazioni.tutti(true);
                                            dico(contesto, "opus.comando.tutti_si", ChatFormatting.GREEN);
                                            return 1;
                                        }))
                                        .then(Commands.argument("giocatore", StringArgumentType.word()).executes(contesto -> {
                                            String nome = StringArgumentType.getString(contesto, "giocatore");
                                            // A true result picks the granted message in green and
                                            // false the already-granted one in yellow; in both
                                            // cases the command result is 1.
                                            boolean fatto = Impostazioni.concedi(nome);
                                            dico(contesto, fatto ? "opus.comando.concesso" : "opus.comando.gia_concesso",
                                                    fatto ? ChatFormatting.GREEN : ChatFormatting.YELLOW, nome);
                                            return 1;
                                        })))
                                .then(Commands.literal("revoca")
                                        .then(Commands.literal("all").executes(contesto -> {
                                            Impostazioni.tutti(false);
                                            dico(contesto, "opus.comando.tutti_no", ChatFormatting.YELLOW);
                                            return 1;
                                        }))
                                        .then(Commands.argument("giocatore", StringArgumentType.word()).executes(contesto -> {
                                            String nome = StringArgumentType.getString(contesto, "giocatore");
                                            // Same shape as granting: true gives the revoked
                                            // message in green, false the did-not-have-it message
                                            // in yellow, and the result is 1 either way.
                                            boolean fatto = Impostazioni.revoca(nome);
                                            dico(contesto, fatto ? "opus.comando.revocato" : "opus.comando.non_ce_l_aveva",
                                                    fatto ? ChatFormatting.GREEN : ChatFormatting.YELLOW, nome);
                                            return 1;
                                        })))
                                .then(Commands.literal("elenco").executes(contesto -> {
                                    Impostazioni.Dati d = Impostazioni.dati();
                                    // First says whether everyone is allowed or only admins, then
                                    // adds the named players only when that list has entries, so
                                    // an empty list adds no second line.
                                    dico(contesto, d.tutti ? "opus.comando.aperto_a_tutti" : "opus.comando.solo_admin",
                                            ChatFormatting.AQUA);
                                    if (!d.concessi.isEmpty()) {
                                        dico(contesto, "opus.comando.anche", ChatFormatting.AQUA,
                                                String.join(", ", d.concessi));
                                    }
                                    return 1;
                                })))
                        // I recinti: elenco e rimozione
                        .then(Commands.literal("recinto").requires(chi -> chi.hasPermission(2))
                                .then(Commands.literal("elenco").executes(contesto -> {
                                    // Enclosures are numbered from 1 in the order elenco returns
                                    // them, and togli maps a number back through the same elenco
                                    // call, so the numbers only line up if the order stays the
                                    // same between the two commands.
                                    List<Recinto> tutti = Recinti.di(contesto.getSource().getServer()).elenco();
                                    if (tutti.isEmpty()) {
                                        dico(contesto, "opus.comando.recinto_nessuno", ChatFormatting.AQUA);
                                        return 1;
                                    }
                                    for (int i = 0; i < tutti.size(); i++) {
                                        Recinto r = tutti.get(i);
                                        // An empty owner name is shown as "?"; the corner
                                        // coordinates and the three sizes are all turned into
                                        // strings before going to the translation.
                                        dico(contesto, "opus.comando.recinto_riga", ChatFormatting.AQUA,
                                                String.valueOf(i + 1),
                                                r.nomePadrone().isEmpty() ? "?" : r.nomePadrone(),
                                                String.valueOf(r.angolo().getX()),
                                                String.valueOf(r.angolo().getY()),
                                                String.valueOf(r.angolo().getZ()),
                                                String.valueOf(r.larghezza()), String.valueOf(r.altezza()),
                                                String.valueOf(r.profondita()));
                                    }
                                    return 1;
                                }))
                                .then(Commands.literal("togli")
                                        .then(Commands.argument("numero", IntegerArgumentType.integer(1)).executes(contesto -> {
                                            // The argument type already refuses values below 1, so
                                            // only the upper bound is checked; with 3 enclosures,
                                            // 4 gets the not-found message and result 0, while 3
                                            // removes tutti.get(2).
                                            int quale = IntegerArgumentType.getInteger(contesto, "numero");
                                            Recinti recinti = Recinti.di(contesto.getSource().getServer());
                                            List<Recinto> tutti = recinti.elenco();
                                            if (quale > tutti.size()) {
                                                dico(contesto, "opus.comando.recinto_non_ce", ChatFormatting.YELLOW);
                                                return 0;
                                            }
                                            Recinto r = tutti.get(quale - 1);
                                            // The id is taken from the listed enclosure before
                                            // removal and the same id is passed on to
                                            // Guardia.dimentica right after.
                                            recinti.togli(r.id());
                                            Guardia.dimentica(contesto.getSource().getServer(), r.id());
                                            dico(contesto, "opus.comando.recinto_tolto", ChatFormatting.GREEN);
                                            return 1;
                                        }))))
                        // Chi usa l'Opus in creativo: livello 3
                        .then(Commands.literal("creativo").requires(chi -> chi.hasPermission(3))
                                .then(Commands.literal("concedi")
                                        .then(Commands.argument("giocatore", StringArgumentType.word()).executes(contesto -> {
                                            String nome = StringArgumentType.getString(contesto, "giocatore");
                                            boolean fatto = Impostazioni.concediCreativo(nome);
                                            dico(contesto, fatto ? "opus.comando.creativo_concesso" : "opus.comando.creativo_gia",
                                                    fatto ? ChatFormatting.GREEN : ChatFormatting.YELLOW, nome);
                                            return 1;
                                        })))
                                .then(Commands.literal("revoca")
                                        .then(Commands.argument("giocatore", StringArgumentType.word()).executes(contesto -> {
                                            String nome = StringArgumentType.getString(contesto, "giocatore");
                                            boolean fatto = Impostazioni.revocaCreativo(nome);
                                            dico(contesto, fatto ? "opus.comando.creativo_revocato" : "opus.comando.creativo_non_ce_l_aveva",
                                                    fatto ? ChatFormatting.GREEN : ChatFormatting.YELLOW, nome);
                                            return 1;
                                        })))
                                .then(Commands.literal("elenco").executes(contesto -> {
                                    // Unlike the other replies this one is literal text, not a
                                    // translation key: the names joined by commas, or nessuno when
                                    // the list is empty.
                                    List<String> chi = Impostazioni.dati().creativi;
                                    contesto.getSource().sendSuccess(() -> Component.literal(
                                            "creativi: " + (chi.isEmpty() ? "nessuno" : String.join(", ", chi))), false);
                                    return 1;
                                })))
                        // Elenco e arresto delle bombarde al lavoro
                        .then(Commands.literal("elenco").requires(chi -> chi.hasPermission(2))
                                .executes(contesto -> {
                                    // The header shows how many bombards are listed next to the
                                    // bombardeInsieme setting, and the command result is that same
                                    // count.
                                    List<BombardaBlockEntity> lavori = Cantieri.elenco();
                                    dico(contesto, "opus.comando.al_lavoro", ChatFormatting.AQUA,
                                            lavori.size(), Impostazioni.dati().bombardeInsieme);
                                    for (BombardaBlockEntity b : lavori) {
                                        BlockPos p = b.getBlockPos();
                                        // A bombard without a scan shows strato 0/0 instead of
                                        // failing on the null scan.
                                        int strato = b.scansione() == null ? 0 : b.scansione().strato();
                                        int strati = b.scansione() == null ? 0 : b.scansione().strati();
                                        // Each bombard gets its own grey line with short position,
                                        // owner name, state and layer progress; strato and strati
                                        // are plain locals so the supplier lambda can capture
                                        // them.
                                        contesto.getSource().sendSuccess(() -> Component.literal(
                                                "  " + p.toShortString() + "  " + b.nomePadrone()
                                                        + "  " + b.stato() + "  strato " + strato + "/" + strati)
                                                .withStyle(ChatFormatting.GRAY), false);
                                    }
                                    return lavori.size();
                                }))
                        .then(Commands.literal("ferma").requires(chi -> chi.hasPermission(2))
                                .then(Commands.literal("tutte").executes(contesto -> {
                                    // Every bombard Cantieri.elenco returns is stopped and
                                    // counted; the count is both the message argument and the
                                    // command result, so with none at work both are 0.
                                    int quante = 0;
                                    for (BombardaBlockEntity b : Cantieri.elenco()) {
                                        b.fermati();
                                        quante++;
                                    }
                                    dico(contesto, "opus.comando.fermate", ChatFormatting.YELLOW, quante);
                                    return quante;
                                }))
                                .then(Commands.argument("dove", BlockPosArgument.blockPos()).executes(contesto -> {
                                    // getLoadedBlockPos makes the command fail if the position is
                                    // not loaded, so the lookup below only runs on a loaded block;
                                    // any other block entity, or none, gets the red message and
                                    // result 0.
                                    BlockPos dove = BlockPosArgument.getLoadedBlockPos(contesto, "dove");
                                    ServerLevel mondo = contesto.getSource().getLevel();
                                    if (mondo.getBlockEntity(dove) instanceof BombardaBlockEntity b) {
                                        b.fermati();
                                        dico(contesto, "opus.comando.fermata", ChatFormatting.YELLOW, dove.toShortString());
                                        return 1;
                                    }
                                    dico(contesto, "opus.comando.nessuna_bombarda", ChatFormatting.RED, dove.toShortString());
                                    return 0;
                                })))
                        // Il tetto di blocchi al secondo; senza argomento mostra quello attuale
                        .then(Commands.literal("tetto").requires(chi -> chi.hasPermission(3))
                                .then(Commands.argument("blocchiAlSecondo", FloatArgumentType.floatArg(0.5f, BombardaBlockEntity.TETTO_BLOCCHI))
                                        .executes(contesto -> {
                                            // The float argument type keeps the value between 0.5
                                            // and TETTO_BLOCCHI, so it goes straight into the
                                            // shared settings and is saved before the reply is
                                            // sent.
                                            float v = FloatArgumentType.getFloat(contesto, "blocchiAlSecondo");
                                            Impostazioni.dati().tettoBlocchiAlSecondo = v;
                                            Impostazioni.salva();
                                            dico(contesto, "opus.comando.tetto", ChatFormatting.GREEN, v);
                                            return 1;
                                        }))
                                .executes(contesto -> {
                                    // Without an argument the same translation key shows the
                                    // current value, in aqua instead of green, and nothing is
                                    // changed or saved.
                                    dico(contesto, "opus.comando.tetto", ChatFormatting.AQUA,
                                            Impostazioni.dati().tettoBlocchiAlSecondo);
                                    return 1;
                                }))
                        // Ricarica le impostazioni dalla cartella di configurazione
                        .then(Commands.literal("ricarica").requires(chi -> chi.hasPermission(3))
                                .executes(contesto -> {
                                    // Reads the settings again from the loader's config directory;
                                    // the reply is sent after the load call returns.
                                    Impostazioni.carica(FMLPaths.CONFIGDIR.get());
                                    dico(contesto, "opus.comando.ricaricato", ChatFormatting.GREEN);
                                    return 1;
                                })));
    }

    /** Scrive una riga a chi ha lanciato il comando. */
    private static void dico(CommandContext<CommandSourceStack> contesto, String chiave,
                             ChatFormatting colore, Object... pezzi) {
        // The key and its arguments travel as a translatable component and are resolved where the
        // message is shown; the false flag keeps the reply from being broadcast to other
        // operators.
        contesto.getSource().sendSuccess(() -> Component.translatable(chiave, pezzi).withStyle(colore), false);
    }

    /**
     * Only the static registra method is meant to be used, so no instance is ever made.
     */
    private ComandoOpus() {}
}
