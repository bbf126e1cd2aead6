/*
 * Defines the mod's network payloads as records, each pairing a TIPO id under the mod namespace
 * with a CODICE that writes its fields in one fixed order and reads them back in that same order.
 * Flat records use StreamCodec.composite, while Tabella, Riepilogo and Colpi carry nested lists,
 * so their codecs are written by hand with each list preceded by its size as a varint. Ordino and
 * Personale hold their command as a plain int, with no conversion to Comando or Mossa in this
 * class. The helper records VoceStrato, Strato, RigaLavoratore and Volo have no codec of their own
 * and travel only inside their parent payloads.
 */
package it.sydetro.opus.rete;

import it.sydetro.opus.Opus;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * I messaggi di rete del mod, tutti in un file.
 *
 * <p>Due famiglie:
 * <ul>
 *   <li><b>Catalogo</b> (Chiedo / Rispondo / Pezzo): il catalogo viaggia
 *       spezzato in pezzi, l'ultimo dei quali lo chiude.</li>
 *   <li><b>Bombarda</b>: ordini (Ordino), personale (Personale), tabella
 *       (Tabella), riepilogo per la schermata (Riepilogo) e colpi in volo
 *       per l'animazione (Colpi).</li>
 * </ul>
 */
public final class Messaggi {

    /**
     * Holds only static helpers and nested types.
     */
    private Messaggi() {
    }

    /**
     * Builds every payload id in the mod namespace, so id("chiedo") yields the location with
     * namespace Opus.ID and path chiedo; each path must differ from the others, as the id is what
     * selects the codec when a payload arrives.
     */
    private static ResourceLocation id(String nome) {
        return ResourceLocation.fromNamespaceAndPath(Opus.ID, nome);
    }

    // ── Catalogo ─────────────────────────────────────────────────────────

    /** Richiesta del catalogo per una bombarda, con impronta e dimensione in byte. */
    public record Chiedo(BlockPos bombarda, String impronta, int quantiByte)
            implements CustomPacketPayload {
        /**
         * One shared id instance per payload type, returned by type().
         */
        public static final Type<Chiedo> TIPO = new Type<>(id("chiedo"));
        /**
         * Fields are written and read in the listed order, position, then UTF-8 string, then
         * varint, and the three decoded values go straight into the canonical constructor.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Chiedo> CODICE =
                StreamCodec.composite(BlockPos.STREAM_CODEC, Chiedo::bombarda,
                        ByteBufCodecs.STRING_UTF8, Chiedo::impronta,
                        ByteBufCodecs.VAR_INT, Chiedo::quantiByte, Chiedo::new);

        /**
         * The network layer calls this to find which registered codec handles the payload.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TIPO;
        }
    }

    /** Risposta alla richiesta: dice se il catalogo va mandato. */
    public record Rispondo(BlockPos bombarda, boolean mandalo) implements CustomPacketPayload {
        public static final Type<Rispondo> TIPO = new Type<>(id("rispondo"));
        /**
         * A position followed by a single boolean.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Rispondo> CODICE =
                StreamCodec.composite(BlockPos.STREAM_CODEC, Rispondo::bombarda,
                        ByteBufCodecs.BOOL, Rispondo::mandalo, Rispondo::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TIPO;
        }
    }

    /** Un pezzo del catalogo. {@code ultimo=true} chiude il catalogo. */
    public record Pezzo(byte[] dati, boolean ultimo) implements CustomPacketPayload {
        public static final Type<Pezzo> TIPO = new Type<>(id("pezzo"));
        /**
         * BYTE_ARRAY writes the array length as a varint before the bytes, so each piece decodes
         * to exactly the bytes sent, followed by the closing flag.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Pezzo> CODICE =
                StreamCodec.composite(ByteBufCodecs.BYTE_ARRAY, Pezzo::dati,
                        ByteBufCodecs.BOOL, Pezzo::ultimo, Pezzo::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TIPO;
        }
    }

    // ── Controllo ────────────────────────────────────────────────────────

    /**
     * Gli ordini alla Bombarda.
     * Il parametro numerico porta il valore dove serve.
     */
    public enum Comando { ACCENDI, FERMA, RICOMINCIA, MANOPOLA, PAUSA, CREA, RECINTO }

    /**
     * Sends a command to the Bombarda at the given position; comando is a bare int and valore is
     * always sent, even for commands that do not use it.
     */
    public record Ordino(BlockPos bombarda, int comando, float valore)
            implements CustomPacketPayload {
        public static final Type<Ordino> TIPO = new Type<>(id("ordino"));
        /**
         * Encoded as position, varint command, then a four-byte float.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Ordino> CODICE =
                StreamCodec.composite(BlockPos.STREAM_CODEC, Ordino::bombarda,
                        ByteBufCodecs.VAR_INT, Ordino::comando,
                        ByteBufCodecs.FLOAT, Ordino::valore, Ordino::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TIPO;
        }
    }

    // ── Personale ────────────────────────────────────────────────────────

    /** Cosa si fa ai lavoratori del recinto. */
    public enum Mossa { AGGIUNGI, PROMUOVI, DECLASSA, CACCIA }

    /** Una mossa sul personale della Bombarda, per nome. */
    public record Personale(BlockPos bombarda, int mossa, String nome)
            implements CustomPacketPayload {
        public static final Type<Personale> TIPO = new Type<>(id("personale"));
        /**
         * Layout: position, varint move code, then the name as a UTF-8 string.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Personale> CODICE =
                StreamCodec.composite(BlockPos.STREAM_CODEC, Personale::bombarda,
                        ByteBufCodecs.VAR_INT, Personale::mossa,
                        ByteBufCodecs.STRING_UTF8, Personale::nome, Personale::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TIPO;
        }
    }

    // ── Tabella ──────────────────────────────────────────────────────────

    /** Una cella della tabella: quanti di una voce, a un livello. */
    public record VoceStrato(int voce, int quanti) {
    }

    /** Un livello: la sua Y e le voci presenti. */
    public record Strato(int y, List<VoceStrato> voci) {
    }

    /**
     * La tabella della bombarda: gli oggetti con i loro totali e, per ogni
     * strato, le voci presenti.
     */
    public record Tabella(BlockPos bombarda, List<String> oggetti, List<Integer> totali,
                          List<Strato> strati) implements CustomPacketPayload {
        public static final Type<Tabella> TIPO = new Type<>(id("tabella"));
        /**
         * Hand-written because Tabella nests lists; the layout is position, item count, that many
         * name and total pairs, layer count, then per layer its Y, its entry count and that many
         * entry and count pairs.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Tabella> CODICE =
                new StreamCodec<>() {
                    @Override
                    public Tabella decode(RegistryFriendlyByteBuf buf) {
                        BlockPos dove = BlockPos.STREAM_CODEC.decode(buf);
                        // A single count covers both oggetti and totali, read interleaved, so the
                        // decoded lists always have equal size.
                        int n = buf.readVarInt();
                        List<String> oggetti = new ArrayList<>(n);
                        List<Integer> totali = new ArrayList<>(n);
                        for (int i = 0; i < n; i++) {
                            oggetti.add(buf.readUtf());
                            totali.add(buf.readVarInt());
                        }
                        // Layers follow the item block; an empty table sends a count of zero for
                        // both.
                        int quantiStrati = buf.readVarInt();
                        List<Strato> strati = new ArrayList<>(quantiStrati);
                        for (int i = 0; i < quantiStrati; i++) {
                            int y = buf.readVarInt();
                            // Example: a layer at Y 64 with two entries arrives as 64, 2, then
                            // voce and quanti for each; the constructor arguments are read voce
                            // first, since Java evaluates them left to right.
                            int quante = buf.readVarInt();
                            List<VoceStrato> voci = new ArrayList<>(quante);
                            for (int v = 0; v < quante; v++)
                                voci.add(new VoceStrato(buf.readVarInt(), buf.readVarInt()));
                            strati.add(new Strato(y, voci));
                        }
                        // The decoded lists are new ArrayLists held by the returned record.
                        return new Tabella(dove, oggetti, totali, strati);
                    }

                    @Override
                    public void encode(RegistryFriendlyByteBuf buf, Tabella t) {
                        BlockPos.STREAM_CODEC.encode(buf, t.bombarda());
                        // Only the size of oggetti is written, and totali is indexed with the same
                        // i, so totali must have at least that many entries; any extra totals are
                        // not sent.
                        buf.writeVarInt(t.oggetti().size());
                        for (int i = 0; i < t.oggetti().size(); i++) {
                            buf.writeUtf(t.oggetti().get(i));
                            buf.writeVarInt(t.totali().get(i));
                        }
                        buf.writeVarInt(t.strati().size());
                        // Each layer is written in list order, so the receiver sees them in the
                        // order the sender built them.
                        for (Strato s : t.strati()) {
                            buf.writeVarInt(s.y());
                            buf.writeVarInt(s.voci().size());
                            for (VoceStrato v : s.voci()) {
                                buf.writeVarInt(v.voce());
                                buf.writeVarInt(v.quanti());
                            }
                        }
                    }
                };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TIPO;
        }
    }

    /** Un lavoratore: nome e ruolo. */
    public record RigaLavoratore(String nome, int ruolo) {
    }

    /**
     * Tutto ciò che la schermata deve sapere, in una botta sola.
     * {@code fatti} viaggia con la stessa lunghezza di {@code scorte}.
     */
    public record Riepilogo(int stato, int strato, int strati, int fattiStrato, int daFareStrato,
                            float manopola, float giri, float blocchiAlSecondo, boolean haProgetto,
                            boolean tuo, String pausatoDa, int distanza,
                            int distanzaMassima, int distanzaMinima, String occupataDa,
                            boolean creaVisibile, boolean creaAttivo, int grado,
                            boolean puoCreaOn, boolean puoCreaOff,
                            boolean recintoAcceso, boolean puoRecinto,
                            List<Integer> scorte, List<Integer> fatti,
                            List<RigaLavoratore> squadra) implements CustomPacketPayload {
        public static final Type<Riepilogo> TIPO = new Type<>(id("riepilogo"));
        /**
         * Every field is written and read one after another with no tags, so the order in decode
         * and encode must match exactly; moving one line in only one of them shifts every later
         * field.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Riepilogo> CODICE =
                new StreamCodec<>() {
                    @Override
                    public Riepilogo decode(RegistryFriendlyByteBuf buf) {
                        int stato = buf.readVarInt();
                        int strato = buf.readVarInt();
                        int strati = buf.readVarInt();
                        int fattiStrato = buf.readVarInt();
                        int daFareStrato = buf.readVarInt();
                        // The three floats are fixed four-byte values, unlike the varint integers
                        // around them.
                        float manopola = buf.readFloat();
                        float giri = buf.readFloat();
                        float blocchiAlSecondo = buf.readFloat();
                        boolean haProgetto = buf.readBoolean();
                        boolean tuo = buf.readBoolean();
                        String pausatoDa = buf.readUtf();
                        int distanza = buf.readVarInt();
                        int distanzaMassima = buf.readVarInt();
                        int distanzaMinima = buf.readVarInt();
                        String occupataDa = buf.readUtf();
                        boolean creaVisibile = buf.readBoolean();
                        boolean creaAttivo = buf.readBoolean();
                        int grado = buf.readVarInt();
                        boolean puoCreaOn = buf.readBoolean();
                        boolean puoCreaOff = buf.readBoolean();
                        boolean recintoAcceso = buf.readBoolean();
                        boolean puoRecinto = buf.readBoolean();
                        // One length serves both lists, because encode writes fatti with the
                        // length of scorte.
                        int n = buf.readVarInt();
                        List<Integer> scorte = new ArrayList<>(n);
                        for (int i = 0; i < n; i++) scorte.add(buf.readVarInt());
                        List<Integer> fatti = new ArrayList<>(n);
                        for (int i = 0; i < n; i++) fatti.add(buf.readVarInt());
                        // The team list has its own length, followed by a name and a role varint
                        // per worker.
                        int quantiLavoratori = buf.readVarInt();
                        List<RigaLavoratore> squadra = new ArrayList<>(quantiLavoratori);
                        for (int i = 0; i < quantiLavoratori; i++)
                            squadra.add(new RigaLavoratore(buf.readUtf(), buf.readVarInt()));
                        // The constructor takes the values in record component order, which here
                        // matches the wire order.
                        return new Riepilogo(stato, strato, strati, fattiStrato, daFareStrato,
                                manopola, giri, blocchiAlSecondo, haProgetto, tuo, pausatoDa, distanza,
                                distanzaMassima, distanzaMinima, occupataDa,
                                creaVisibile, creaAttivo, grado, puoCreaOn, puoCreaOff,
                                recintoAcceso, puoRecinto,
                                scorte, fatti, squadra);
                    }

                    @Override
                    public void encode(RegistryFriendlyByteBuf buf, Riepilogo r) {
                        buf.writeVarInt(r.stato());
                        buf.writeVarInt(r.strato());
                        buf.writeVarInt(r.strati());
                        buf.writeVarInt(r.fattiStrato());
                        buf.writeVarInt(r.daFareStrato());
                        buf.writeFloat(r.manopola());
                        buf.writeFloat(r.giri());
                        buf.writeFloat(r.blocchiAlSecondo());
                        buf.writeBoolean(r.haProgetto());
                        buf.writeBoolean(r.tuo());
                        buf.writeUtf(r.pausatoDa());
                        buf.writeVarInt(r.distanza());
                        buf.writeVarInt(r.distanzaMassima());
                        buf.writeVarInt(r.distanzaMinima());
                        buf.writeUtf(r.occupataDa());
                        buf.writeBoolean(r.creaVisibile());
                        buf.writeBoolean(r.creaAttivo());
                        buf.writeVarInt(r.grado());
                        buf.writeBoolean(r.puoCreaOn());
                        buf.writeBoolean(r.puoCreaOff());
                        buf.writeBoolean(r.recintoAcceso());
                        buf.writeBoolean(r.puoRecinto());
                        // Only the size of scorte is written and fatti is forced to that same
                        // length: scorte [10, 20, 30] with fatti [4] sends 3, then 10, 20, 30,
                        // then 4, 0, 0, and a fatti longer than scorte loses its extra entries.
                        buf.writeVarInt(r.scorte().size());
                        for (int s : r.scorte()) buf.writeVarInt(s);
                        // fatti mancanti viaggiano come 0
                        for (int i = 0; i < r.scorte().size(); i++)
                            buf.writeVarInt(i < r.fatti().size() ? r.fatti().get(i) : 0);
                        // Each worker is sent as its name then its role, the order that decode
                        // reads back.
                        buf.writeVarInt(r.squadra().size());
                        for (RigaLavoratore l : r.squadra()) {
                            buf.writeUtf(l.nome());
                            buf.writeVarInt(l.ruolo());
                        }
                    }
                };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TIPO;
        }
    }

    // ── Animazione ───────────────────────────────────────────────────────

    /** Un colpo in volo: dove mira, il suo stato e il tick. */
    public record Volo(BlockPos verso, int stato, int tick) {
    }

    /** Colpi in volo di una bombarda, per l'animazione. */
    public record Colpi(BlockPos bombarda, List<Volo> voli)
            implements CustomPacketPayload {
        public static final Type<Colpi> TIPO = new Type<>(id("colpi"));
        /**
         * Layout: the bombarda position, the number of shots, then per shot its target position,
         * its state and its tick as varints.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Colpi> CODICE =
                new StreamCodec<>() {
                    @Override
                    public Colpi decode(RegistryFriendlyByteBuf buf) {
                        BlockPos da = BlockPos.STREAM_CODEC.decode(buf);
                        int n = buf.readVarInt();
                        List<Volo> voli = new ArrayList<>(n);
                        // The Volo arguments are evaluated left to right, so position, state and
                        // tick are read in the same order encode writes them.
                        for (int i = 0; i < n; i++)
                            voli.add(new Volo(BlockPos.STREAM_CODEC.decode(buf),
                                    buf.readVarInt(), buf.readVarInt()));
                        return new Colpi(da, voli);
                    }

                    @Override
                    public void encode(RegistryFriendlyByteBuf buf, Colpi c) {
                        BlockPos.STREAM_CODEC.encode(buf, c.bombarda());
                        // An empty voli list sends just the position and a zero count.
                        buf.writeVarInt(c.voli().size());
                        for (Volo v : c.voli()) {
                            BlockPos.STREAM_CODEC.encode(buf, v.verso());
                            buf.writeVarInt(v.stato());
                            buf.writeVarInt(v.tick());
                        }
                    }
                };

        /**
         * As with the other payloads, returns the shared id so the matching codec is used.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TIPO;
        }
    }
}
