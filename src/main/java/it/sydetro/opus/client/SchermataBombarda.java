package it.sydetro.opus.client;

import it.sydetro.opus.bombarda.BombardaBlockEntity;
import it.sydetro.opus.bombarda.BombardaMenu;
import it.sydetro.opus.bombarda.Nota;
import it.sydetro.opus.rete.Messaggi;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Dentro della Bombarda: i comandi in alto, e sotto tre vedute
 * scelte con le loro tre etichette: STATO (con le caselle del
 * contenitore e le due spunte), MATERIALI (quello che ancora
 * serve, in totale o strato per strato) e LAVORATORI, l'elenco
 * della squadra con i comandi di governo.
 */
public class SchermataBombarda extends AbstractContainerScreen<BombardaMenu> {

    private static final int LARGHEZZA = 300;
    private static final int ALTEZZA = 330;
    private static final int RIGA_SOTTO = 220;
    private static final int BORDO = 10;
    /** Tutto quello che si scrive è largo questo. */
    private static final int UTILE = LARGHEZZA - 2 * BORDO;
    private static final int RIGHE_CON_ZAINO = 5;
    /** Senza le caselle dell'inventario resta più posto per le righe. */
    private static final int RIGHE_SENZA_ZAINO = 11;
    private static final int PASSO = 14;
    private static final int CIMA_LISTA = 136;

    /* ---------- vista dei lavoratori ---------- */
    private static final int TITOLO_SQUADRA = 124;
    private static final int RIGA_NOME = 140;
    private static final int CIMA_SQUADRA = 168;
    /** Meno righe: sopra alla fila di comandi da capo. */
    private static final int RIGHE_SQUADRA = 7;

    private enum Vistina { STATO, MATERIALI, LAVORATORI }

    /** L'ultimo riepilogo arrivato dal server. */
    private static Messaggi.Riepilogo ultimo;

    /** La tabella racconta il materiale; il riepilogo dice quanto
     *  ne resta. Tiene memoria anche niente aperta. */
    private static Messaggi.Tabella tabella;

    private SpuntaCreativa spunta;
    private SpuntaRecinto spuntaRecinto;
    private int scelto = -1;
    private EditBox nomeNuovo;
    private Button assumi;
    private Button promuovi;
    private Button declassa;
    private Button caccia;
    private Button bPrendi;
    private Button bRipassa;
    private Button bAccendi;
    private Button bPausa;
    private Button bFerma;
    private ManopolaVelocita manopola;
    private Vistina vista = Vistina.STATO;
    /** Sottomodo della lista dei materiali: falso = totali per
     *  tutto il progetto, vero = un piano alla volta. Di default
     *  si vedono i totali. */
    private boolean perStrato = false;
    private int scorrimento = 0;
    /** Quale piano si guarda, quando si va per strato. */
    private int pagina = 0;
    private Button bottoneModo;
    private Button indietro;
    private Button avanti;
    /** Scala della schermata: minore di uno vuol dire tutto
     *  ridotto per starci nella finestra. */
    private float fattore = 1.0f;

    private static final int GRADO_OPERAIO = 1;
    private static final int GRADO_VICE = 2;
    private static final int GRADO_CAPO = 3;

    public SchermataBombarda(BombardaMenu menu, Inventory inventario, Component titolo) {
        super(menu, inventario, titolo);
        this.imageWidth = LARGHEZZA;
        this.imageHeight = ALTEZZA;
    }

    /** Il Riepilogo è arrivato: lo tengo e, se la schermata è
     *  aperta, rimetto i bottoni a posto. */
    public static void riepilogoArrivato(Messaggi.Riepilogo riepilogo) {
        ultimo = riepilogo;
        // Only an open instance of this screen is refreshed. The summary is stored statically so
        // that a screen opened later can use it in init.
        if (Minecraft.getInstance().screen instanceof SchermataBombarda aperta) {
            aperta.sistemaBottoni();
        }
    }

    /** La tabella dei materiali è arrivata: la tengo e, se la schermata è
     *  aperta, rimetto i bottoni a posto (le frecce dipendono dai piani). */
    public static void tabellaArrivata(Messaggi.Tabella t) {
        tabella = t;
        if (Minecraft.getInstance().screen instanceof SchermataBombarda aperta) {
            aperta.sistemaBottoni();
        }
    }

    @Override
    protected void init() {
        /* L'interfaccia si impicciolisce quanto basta a farci stare
         * ogni cosa, e non si ingrandisce mai oltre l'originale. */
        fattore = Math.min(1f, Math.min(
                this.width / (float) (LARGHEZZA + 12),
                this.height / (float) (ALTEZZA + 12)));
        // The factor is never above 1. The UI only ever shrinks to fit and is never enlarged.
        if (fattore < 1f) {
            // Scaling width and height up by 1/fattore makes the layout below see a larger virtual
            // screen, so centring still works once render shrinks everything back. For example, a
            // 240-pixel-high window gives fattore 240/342 ≈ 0.70, and a virtual height of about
            // 342.
            this.width = Mth.ceil(this.width / fattore);
            this.height = Mth.ceil(this.height / fattore);
        }

        super.init();
        int x = (this.width - LARGHEZZA) / 2;
        int y = (this.height - ALTEZZA) / 2;
        /* PRENDI occupa gran parte della riga, DA CAPO il resto. */
        bPrendi = this.addRenderableWidget(Button.builder(
                Component.translatable("opus.schermata.prendi_progetto"),
                b -> prendiDaLitematica()
        ).bounds(x + BORDO, y + 18, 190, 20).build());
        bRipassa = this.addRenderableWidget(Button.builder(
                Component.translatable("opus.schermata.ripassa"),
                b -> ordina(Messaggi.Comando.RICOMINCIA, 0f)
        ).tooltip(Tooltip.create(Component.translatable("opus.suggerimento.da_capo"))
        ).bounds(x + BORDO + 194, y + 18, UTILE - 190 - 4, 20).build());

        /* ACCENDI, PAUSA e FERMA: un terzo della riga ciascuno. */
        int terzoComando = (UTILE - 8) / 3;
        bAccendi = this.addRenderableWidget(Button.builder(
                Component.translatable("opus.schermata.accendi"),
                b -> ordina(Messaggi.Comando.ACCENDI, 0f)
        ).bounds(x + BORDO, y + 42, terzoComando, 20).build());
        bPausa = this.addRenderableWidget(Button.builder(
                Component.translatable("opus.schermata.pausa"),
                b -> ordina(Messaggi.Comando.PAUSA, 0f)
        ).tooltip(Tooltip.create(Component.translatable("opus.suggerimento.pausa"))
        ).bounds(x + BORDO + terzoComando + 4, y + 42, terzoComando, 20).build());
        bFerma = this.addRenderableWidget(Button.builder(
                Component.translatable("opus.schermata.ferma"),
                b -> ordina(Messaggi.Comando.FERMA, 0f)
        ).tooltip(Tooltip.create(Component.translatable("opus.suggerimento.ferma"))
        ).bounds(x + BORDO + (terzoComando + 4) * 2, y + 42,
                UTILE - (terzoComando + 4) * 2, 20).build());

        /* La manopola parte dall'ultimo valore del Riepilogo (32 se
         * non ce n'è ancora), e ogni spostamento manda un ordine. */
        manopola = this.addRenderableWidget(new ManopolaVelocita(
                x + BORDO, y + 66, UTILE, 20,
                ultimo == null ? BombardaBlockEntity.TETTO_BLOCCHI : ultimo.manopola()));

        /* I tre bottoni delle vedute. */
        int terzo = (UTILE - 8) / 3;
        addRenderableWidget(Button.builder(
                        Component.translatable("opus.schermata.vista_stato"),
                        b -> cambiaVista(Vistina.STATO))
                .bounds(x + BORDO, y + 92, terzo, 18).build());
        addRenderableWidget(Button.builder(
                        Component.translatable("opus.schermata.vista_materiali"),
                        b -> cambiaVista(Vistina.MATERIALI))
                .bounds(x + BORDO + terzo + 4, y + 92, terzo, 18).build());
        addRenderableWidget(Button.builder(
                        Component.translatable("opus.schermata.vista_lavoratori"),
                        b -> cambiaVista(Vistina.LAVORATORI))
                .bounds(x + BORDO + (terzo + 4) * 2, y + 92,
                        UTILE - (terzo + 4) * 2, 18).build());

        /* Nella vista dei materiali ci sono le pagine: un bottone a
         * sinistra che alterna i totali e quello per strato, e due
         * a destra per girare i piani. */
        bottoneModo = this.addRenderableWidget(Button.builder(
                        etichettaModo(),
                        b -> {
                            // Changing mode resets the scroll and the page, then calls
                            // sistemaBottoni, because the arrows depend on the mode.
                            perStrato = !perStrato;
                            scorrimento = 0;
                            pagina = 0;
                            b.setMessage(etichettaModo());
                            sistemaBottoni();
                        })
                .bounds(x + BORDO, y + 114, 52, 18).build());
        indietro = this.addRenderableWidget(Button.builder(
                        Component.literal("<"),
                        b -> {
                            // Changing floor puts the scroll back at the top of the new list.
                            pagina = Math.max(0, pagina - 1);
                            scorrimento = 0;
                        })
                .bounds(x + LARGHEZZA - BORDO - 84, y + 114, 40, 18).build());
        avanti = this.addRenderableWidget(Button.builder(
                        Component.literal(">"),
                        b -> {
                            // The upper limit is the last floor. With no floors, Math.max keeps it
                            // at 0, so pagina never goes negative.
                            pagina = Math.min(Math.max(0, quantiPiani() - 1), pagina + 1);
                            scorrimento = 0;
                        })
                .bounds(x + LARGHEZZA - BORDO - 40, y + 114, 40, 18).build());

        /* Dentro la vista LAVORATORI: scrivere un nome per
         * assumere, e i bottoni sul prescelto. Assumere si vede
         * ai vice e ai capi, i ruoli solo ai capi. */

        nomeNuovo = new EditBox(this.font,
                x + BORDO, y + RIGA_NOME, UTILE - 20 - 4, 18,
                Component.translatable("opus.cantiere.nome"));
        // 16 characters is the usual length limit for player names.
        nomeNuovo.setMaxLength(16);
        nomeNuovo.setHint(Component.translatable("opus.cantiere.nome"));
        addRenderableWidget(nomeNuovo);

        assumi = this.addRenderableWidget(Button.builder(
                Component.literal("+"),
                b -> mandaPersonale(Messaggi.Mossa.AGGIUNGI, nomeNuovo.getValue().trim())
        ).tooltip(Tooltip.create(Component.translatable("opus.cantiere.assumi"))
        ).bounds(x + BORDO + UTILE - 20, y + RIGA_NOME, 20, 18).build());

        int terzoRuoli = (UTILE - 8) / 3;
        promuovi = this.addRenderableWidget(Button.builder(
                Component.translatable("opus.cantiere.promuovi"),
                b -> mandaPersonale(Messaggi.Mossa.PROMUOVI, nomeScelto())
        ).bounds(x + BORDO, y + ALTEZZA - 30, terzoRuoli, 18).build());
        declassa = this.addRenderableWidget(Button.builder(
                Component.translatable("opus.cantiere.declassa"),
                b -> mandaPersonale(Messaggi.Mossa.DECLASSA, nomeScelto())
        ).bounds(x + BORDO + terzoRuoli + 4, y + ALTEZZA - 30, terzoRuoli, 18).build());
        caccia = this.addRenderableWidget(Button.builder(
                Component.translatable("opus.cantiere.caccia"),
                b -> mandaPersonale(Messaggi.Mossa.CACCIA, nomeScelto())
        ).bounds(x + BORDO + (terzoRuoli + 4) * 2, y + ALTEZZA - 30,
                UTILE - (terzoRuoli + 4) * 2, 18).build());

        /* Le due spunte della vista STATO, una sopra l'altra. */
        spunta = this.addRenderableWidget(new SpuntaCreativa(
                x + BORDO, y + RIGA_SOTTO, 100, 16));
        spuntaRecinto = this.addRenderableWidget(new SpuntaRecinto(
                x + BORDO, y + RIGA_SOTTO - 18, 140, 16));

        sistemaBottoni();
    }

    /** Rimette visibilità e attivazione dei bottoni secondo la
     *  veduta, il modo e il grado. */
    private void sistemaBottoni() {
        boolean materiali = vista == Vistina.MATERIALI;
        menu.caselleVisibili(caselleInVista());
        if (bottoneModo != null) bottoneModo.visible = materiali;
        if (spunta != null)
            spunta.visible = vista == Vistina.STATO && ultimo != null
                    && ultimo.creaVisibile();
        // Si clicca solo se chi guarda puo' fare il cambio che il clic manderebbe.
        if (spunta != null) spunta.active = ultimo != null
                && (ultimo.creaAttivo() ? ultimo.puoCreaOff() : ultimo.puoCreaOn());
        if (spuntaRecinto != null)
            spuntaRecinto.visible = vista == Vistina.STATO && ultimo != null
                    && ultimo.puoRecinto();

        boolean squadra = vista == Vistina.LAVORATORI && ultimo != null;
        boolean assume = squadra && ultimo.grado() >= GRADO_VICE;
        boolean ruoli = squadra && ultimo.grado() >= GRADO_CAPO;
        if (nomeNuovo != null) nomeNuovo.visible = assume;
        if (assumi != null) assumi.visible = assume;
        // Role buttons are shown by rank but stay inactive until a valid row from index 1 upward
        // is selected. This mirrors the limit in scegliRiga.
        boolean unoScelto = squadra && scelto >= 1 && scelto < ultimo.squadra().size();
        if (promuovi != null) { promuovi.visible = ruoli; promuovi.active = unoScelto; }
        if (declassa != null) { declassa.visible = ruoli; declassa.active = unoScelto; }
        if (caccia != null) { caccia.visible = ruoli; caccia.active = unoScelto; }

        /* ACCENDI e PAUSA da operaio, PRENDI, DA CAPO e la manopola
         * da vice, FERMA da capo. Senza riepilogo resta tutto acceso. */
        int grado = ultimo == null ? GRADO_CAPO : ultimo.grado();
        boolean avvia = grado >= GRADO_OPERAIO;
        boolean comanda = grado >= GRADO_VICE;
        if (bAccendi != null) bAccendi.active = avvia;
        if (bPausa != null) bPausa.active = avvia;
        if (bFerma != null) bFerma.active = grado >= GRADO_CAPO;
        if (bPrendi != null) bPrendi.active = comanda;
        if (bRipassa != null) bRipassa.active = comanda;
        if (manopola != null) manopola.active = comanda;

        /* Le frecce servono solo dove c'è più di un piano da scorrere. */
        boolean pagine = materiali && perStrato && quantiPiani() > 1;
        if (indietro != null) indietro.visible = pagine;
        if (avanti != null) avanti.visible = pagine;
    }

    private Component etichettaModo() {
        return Component.translatable(perStrato
                ? "opus.schermata.modo_per_strato"
                : "opus.schermata.modo_totali");
    }

    /** Il nome su cui agiscono i bottoni: quello scelto in lista,
     *  o vuoto se non ne è scelto nessuno. */
    private String nomeScelto() {
        // An empty string means no valid selection. mandaPersonale ignores empty names, so a
        // button pressed without a selection sends nothing.
        return ultimo == null || scelto < 1 || scelto >= ultimo.squadra().size()
                ? ""
                : ultimo.squadra().get(scelto).nome();
    }

    /** Manda al server una mossa sul personale; con un nome vuoto
     *  non fa niente. */
    private void mandaPersonale(Messaggi.Mossa mossa, String nome) {
        if (nome == null || nome.isEmpty()) return;
        PacketDistributor.sendToServer(new Messaggi.Personale(
                menu.dove(), mossa.ordinal(), nome));
        // The box is cleared only after an AGGIUNGI has been sent. An empty or all-space name
        // returns early above and keeps the text.
        if (mossa == Messaggi.Mossa.AGGIUNGI) nomeNuovo.setValue("");
    }

    private void cambiaVista(Vistina nuova) {
        vista = nuova;
        scorrimento = 0;
        // The selection and the scroll belong to the old view, so both are cleared.
        scelto = -1;
        sistemaBottoni();
    }

    /**
     * PRENDI dentro la Bombarda: cuoce il progetto da Litematica
     * e lo propone alla Bombarda.
     */
    private void prendiDaLitematica() {
        try {
            PonteLitematica.Cotto cotto = PonteLitematica.cuoci();
            // The floor page is reset because the new project can have a different number of
            // layers.
            Caricatore.proponi(menu.dove(), cotto);
            pagina = 0;
            if (minecraft != null && minecraft.player != null) {
                minecraft.player.displayClientMessage(
                        Component.translatable("opus.messaggio.cotto",
                                cotto.blocchi(), cotto.larghezza(), cotto.altezza(),
                                cotto.profondita(), cotto.dati().length / 1024,
                                cotto.chunkLetti()), false);
                /* Se il progetto è stato potato, lo si dice subito. */
                if (cotto.potato())
                    minecraft.player.displayClientMessage(
                            Component.translatable("opus.messaggio.potato",
                                    cotto.potatiY()), false);
            }
        } catch (PonteLitematica.NienteDaFare e) {
            avviso(Component.translatable(e.chiave));
        } catch (Exception e) {
            avviso(Component.translatable("opus.messaggio.cottura_fallita",
                    String.valueOf(e.getMessage())));
        }
    }

    private void avviso(Component testo) {
        if (minecraft != null && minecraft.player != null) {
            minecraft.player.displayClientMessage(
                    testo.copy().withStyle(ChatFormatting.RED), false);
        }
    }

    private void ordina(Messaggi.Comando comando, float valore) {
        PacketDistributor.sendToServer(new Messaggi.Ordino(
                menu.dove(), comando.ordinal(), valore));
    }

    /**
     * Scrive una riga che in ogni caso entra: si tronca prima di
     * {@code fino}.
     */
    private void riga(GuiGraphics g, String testo, int x, int y, int colore, int fino) {
        g.drawString(this.font, taglia(testo, fino - x), x, y, colore, false);
    }

    /**
     * Scrive un messaggio centrato, e lo spezza su più righe se
     * non entra.
     *
     * @return su quante righe è andato
     */
    private int rigaCentrata(GuiGraphics g, Component testo, int y, int colore) {
        return rigaCentrata(g, testo.getString(), y, colore);
    }

    /** Uguale, col testo già in stringa. */
    private int rigaCentrata(GuiGraphics g, String testo, int y, int colore) {
        List<String> pezzi = spezza(testo, UTILE);
        for (String pezzo : pezzi) {
            g.drawString(this.font, pezzo,
                    BORDO + (UTILE - this.font.width(pezzo)) / 2, y, colore, false);
            y += PASSO;
        }
        return pezzi.size();
    }

    /** Tronca con i puntini: una riga d'oggetto non entra sempre. */
    private String taglia(String testo, int quanto) {
        // A width of zero or less gives an empty string. Otherwise the text is cut so that it fits
        // together with the three dots.
        if (quanto <= 0) return "";
        if (this.font.width(testo) <= quanto) return testo;
        // The width of the dots is taken off first, so the cut text plus "..." stays within
        // quanto.
        return this.font.plainSubstrByWidth(testo,
                Math.max(0, quanto - this.font.width("..."))) + "...";
    }

    /** Spezza una frase su più righe, a parole intere. */
    private List<String> spezza(String testo, int quanto) {
        List<String> fuori = new ArrayList<>();
        if (this.font.width(testo) <= quanto) {
            fuori.add(testo);
            return fuori;
        }
        StringBuilder riga = new StringBuilder();
        for (String parola : testo.split(" ")) {
            String prova = riga.isEmpty() ? parola : riga + " " + parola;
            // A single word wider than the limit still goes on a line of its own instead of being
            // dropped. That line may run past the limit.
            if (this.font.width(prova) > quanto && !riga.isEmpty()) {
                fuori.add(riga.toString());
                riga = new StringBuilder(parola);
            } else {
                riga = new StringBuilder(prova);
            }
        }
        if (!riga.isEmpty()) fuori.add(riga.toString());
        return fuori;
    }

    /* ---------- disegno e mouse alla scala ridotta ---------- */

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float parziale) {
        if (fattore >= 1f) {
            this.renderBackground(g, mouseX, mouseY, parziale);
            super.render(g, mouseX, mouseY, parziale);
            this.renderTooltip(g, mouseX, mouseY);
            return;
        }
        /* Tutto disegnato rimpicciolito: il mouse resta in pixel
         * veri, e allora si riporta nel mondo ridotto. */
        int mx = (int) (mouseX / fattore), my = (int) (mouseY / fattore);
        g.pose().pushPose();
        g.pose().scale(fattore, fattore, 1f);
        this.renderBackground(g, mx, my, parziale);
        super.render(g, mx, my, parziale);
        this.renderTooltip(g, mx, my);
        g.pose().popPose();
    }

    /**
     * Quando il box del nome ha l'attenzione si prende i tasti:
     * Invio assume, Esc toglie l'attenzione, gli altri vanno al
     * box, così la schermata non si chiude mentre si scrive.
     */
    @Override
    public boolean keyPressed(int tasto, int scansione, int modificatori) {
        if (nomeNuovo != null && nomeNuovo.visible && nomeNuovo.isFocused()) {
            // 257 and 335 are the Enter and keypad Enter keys, and 256 is Escape. While the box
            // has focus every key is consumed, so Escape and the inventory key cannot close the
            // screen.
            if (tasto == 257 || tasto == 335) {
                mandaPersonale(Messaggi.Mossa.AGGIUNGI, nomeNuovo.getValue().trim());
                return true;
            }
            if (tasto == 256) {
                nomeNuovo.setFocused(false);
                return true;
            }
            // The key goes straight to the box and the result is ignored, so the screen never
            // falls back to its own shortcuts.
            nomeNuovo.keyPressed(tasto, scansione, modificatori);
            return true;
        }
        return super.keyPressed(tasto, scansione, modificatori);
    }

    /* Tutti i tocchi vanno riportati nel mondo ridotto prima di
     * cercare chi li ha ricevuti. */
    @Override
    public boolean mouseClicked(double x, double y, int tasto) {
        // Clicks are converted into the shrunk space before hit-testing. A click on a worker row
        // is taken here, before the widgets see it, and it clears focus from the name box.
        if (scegliRiga(x / fattore, y / fattore)) {
            if (nomeNuovo != null) nomeNuovo.setFocused(false);
            sistemaBottoni();
            return true;
        }
        return super.mouseClicked(x / fattore, y / fattore, tasto);
    }

    @Override
    public boolean mouseReleased(double x, double y, int tasto) {
        return super.mouseReleased(x / fattore, y / fattore, tasto);
    }

    @Override
    public boolean mouseDragged(double x, double y, int tasto, double dx, double dy) {
        // The drag deltas are scaled too. Otherwise the speed slider would move at the wrong rate
        // when fattore is below 1.
        return super.mouseDragged(x / fattore, y / fattore, tasto, dx / fattore, dy / fattore);
    }

    @Override
    public void mouseMoved(double x, double y) {
        super.mouseMoved(x / fattore, y / fattore);
    }

    @Override
    protected void renderBg(GuiGraphics g, float parziale, int mouseX, int mouseY) {
        int x = (this.width - LARGHEZZA) / 2;
        int y = (this.height - ALTEZZA) / 2;
        g.fill(x, y, x + LARGHEZZA, y + ALTEZZA, 0xF01A1A1F);
        g.renderOutline(x, y, LARGHEZZA, ALTEZZA, 0xFF585866);

        /* Le caselle si vedono solo nella vista STATO. */
        if (!caselleInVista()) return;

        // These positions must match the slot coordinates in BombardaMenu, or the outlines and
        // items will not line up.
        casella(g, x + BombardaMenu.APPUNTI_X, y + RIGA_SOTTO);
        for (int riga = 0; riga < 3; riga++) {
            for (int colonna = 0; colonna < 9; colonna++) {
                casella(g, x + BombardaMenu.ZAINO_X + colonna * 18, y + BombardaMenu.ZAINO_Y + riga * 18);
            }
        }
        /* la riga della barra, un po' staccata */
        for (int colonna = 0; colonna < 9; colonna++) {
            // ZAINO_Y + 58 puts the hotbar 4 pixels below the third inventory row, which ends at
            // ZAINO_Y + 54.
            casella(g, x + BombardaMenu.ZAINO_X + colonna * 18, y + BombardaMenu.ZAINO_Y + 58);
        }
    }

    private void casella(GuiGraphics g, int x, int y) {
        g.fill(x - 1, y - 1, x + 17, y + 17, 0xFF2E2E36);
        g.renderOutline(x - 1, y - 1, 18, 18, 0xFF4A4A56);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        /* il titolo, spezzato se non entra */
        rigaCentrata(g, title, 6, 0xFFFFFF);

        /* Accanto alla casella: gli appunti, o l'avviso a chi non
         * è della squadra. */
        if (caselleInVista()) {
            // When no summary has arrived the player is not treated as an outsider, and the normal
            // notes label is shown.
            boolean estraneo = ultimo != null && ultimo.grado() < GRADO_OPERAIO;
            String etichetta = Component.translatable(estraneo
                    ? "opus.cantiere.non_sei_dei_nostri"
                    : "opus.schermata.appunti").getString();
            int colore = estraneo
                    ? 0xFF8080
                    : (menu.getSlot(0).getItem().isEmpty()
                            ? 0x707070 : 0xBBBBBB);
            // Right-aligned so that it ends at x 169, to the left of the slot drawn at x + 177.
            riga(g, etichetta, 169 - this.font.width(etichetta), RIGA_SOTTO + 5, colore, LARGHEZZA);
        }

        // Nothing from the views is drawn until the first summary arrives. The view drawing
        // methods rely on ultimo not being null.
        if (ultimo == null) {
            rigaCentrata(g, Component.translatable("opus.schermata.in_attesa"),
                    CIMA_LISTA, 0xAAAAAA);
            return;
        }
        /* Mentre si manda il progetto si mostra solo l'avanzamento. */
        if (Caricatore.staMandando()) {
            rigaCentrata(g, Component.translatable("opus.schermata.sto_mandando",
                    (int) (Caricatore.avanzamento() * 100)), CIMA_LISTA, 0xFFD070);
            return;
        }

        switch (vista) {
            case STATO -> disegnaStato(g);
            case MATERIALI -> disegnaMateriali(g);
            case LAVORATORI -> disegnaLavoratori(g);
        }
    }

    /**
     * La vista STATO: lo stato della Bombarda, gli strati, i giri
     * e la velocità.
     */
    private void disegnaStato(GuiGraphics g) {
        int y = 118;
        BombardaBlockEntity.Stato stato = statoDi(ultimo.stato());

        Component riga = switch (stato) {
            case TROPPO_LONTANA -> Component.translatable("opus.stato.troppo_lontana",
                    ultimo.distanza(), ultimo.distanzaMassima());
            case TROPPO_VICINA -> Component.translatable("opus.stato.troppo_vicina",
                    ultimo.distanzaMinima());
            case PROGETTO_OCCUPATO -> Component.translatable("opus.stato.progetto_occupato",
                    ultimo.occupataDa().isEmpty() ? "?" : ultimo.occupataDa());
            /* In pausa si dice chi l'ha messa. */
            case IN_PAUSA -> Component.translatable("opus.stato.in_pausa",
                    ultimo.pausatoDa().isEmpty() ? "?" : ultimo.pausatoDa());
            default -> Component.translatable("opus.stato." + stato.name().toLowerCase(Locale.ROOT));
        };
        y += rigaCentrata(g, riga, y, coloreDi(stato)) * PASSO;

        /* Lo strato in corso, e quanto ne è già stato fatto. */
        if (ultimo.strati() > 0) {
            y += rigaCentrata(g, Component.translatable("opus.schermata.strato",
                    ultimo.strato() + 1, ultimo.strati(),
                    (ultimo.strato() + 1) * 100 / ultimo.strati()),
                    y, 0xBBBBBB) * PASSO;

            if (ultimo.daFareStrato() > 0) {
                // Capped at 100 so that counts above the target do not show more than 100%.
                // Integer division: 7 done out of 20 gives 35.
                int quanto = Math.min(100, ultimo.fattiStrato() * 100 / ultimo.daFareStrato());
                y += rigaCentrata(g, Component.translatable("opus.schermata.strato_completo",
                        ultimo.fattiStrato(), ultimo.daFareStrato(), quanto),
                        y, quanto >= 100 ? 0x88DD88 : 0xBBBBBB) * PASSO;
            }
        } else {
            y += rigaCentrata(g, Component.translatable("opus.schermata.niente_progetto"),
                    y, 0xBBBBBB) * PASSO;
        }

        y += rigaCentrata(g, Component.translatable("opus.schermata.giri",
                numero(ultimo.giri()), numero(ultimo.blocchiAlSecondo())),
                y, 0xBBBBBB) * PASSO;

        /* La velocità vera resta sotto quella della manopola: lo si dice. */
        if (ultimo.blocchiAlSecondo() < ultimo.manopola() - 0.01f) {
            y += rigaCentrata(g, Component.translatable("opus.schermata.frena_la_forza",
                    numero(ultimo.manopola())), y, 0x9090C0) * PASSO;
        }

        y += 4;

        /* Chi non è della squadra viene avvisato in fondo. */
        y += 28;
        if (ultimo.grado() < GRADO_OPERAIO) {
            rigaCentrata(g, Component.translatable("opus.schermata.non_e_tua"),
                    y + 4, 0xFFB060);
        }
    }

    /* ---------- i materiali mancanti ---------- */

    /** Dai messaggi alle tabelle di Vista: i due percorsi qui sotto
     *  partono da qui. */
    private static List<Vista.Materiale> materialiDi(Messaggi.Tabella t) {
        List<Vista.Materiale> fuori = new ArrayList<>(t.oggetti().size());
        for (int i = 0; i < t.oggetti().size(); i++) {
            // Objects and totals are parallel lists read by the same index, so they must be the
            // same length.
            fuori.add(new Vista.Materiale(t.oggetti().get(i), t.totali().get(i)));
        }
        return fuori;
    }

    private static List<Vista.StratoGrezzo> stratiDi(Messaggi.Tabella t) {
        List<Vista.StratoGrezzo> fuori = new ArrayList<>(t.strati().size());
        for (Messaggi.Strato s : t.strati()) {
            List<Vista.Bisogno> bisogni = new ArrayList<>(s.voci().size());
            for (Messaggi.VoceStrato v : s.voci()) {
                bisogni.add(new Vista.Bisogno(v.voce(), v.quanti()));
            }
            fuori.add(new Vista.StratoGrezzo(s.y(), bisogni));
        }
        return fuori;
    }

    /** La tabella, solo se e' di questa bombarda. */
    private Messaggi.Tabella tabella() {
        return tabella != null && tabella.bombarda().equals(menu.dove()) ? tabella : null;
    }

    /** Quel che resta da fare, strato per strato. Vuoto se manca
     *  la tabella o il riepilogo. */
    private List<Vista.StratoGrezzo> restaDaFare() {
        if (tabella() == null || ultimo == null) return List.of();
        // Works out what is left from the current layer index and the count already done in it.
        return Vista.daFare(stratiDi(tabella()), ultimo.strato(), ultimo.fatti());
    }

    /** I mancanti divisi per piano. */
    private List<Vista.Piano> pianiCorrenti() {
        if (tabella() == null || ultimo == null) return List.of();
        List<Vista.StratoGrezzo> resta = restaDaFare();
        return Vista.perStrato(Vista.restanti(materialiDi(tabella()), resta),
                ultimo.scorte(), resta, ultimo.strato());
    }

    private int quantiPiani() {
        return pianiCorrenti().size();
    }

    /**
     * Quello che questo cantiere ancora ti deve portare. Di
     * default tutto insieme; col bottone del modo si passa
     * strato per strato.
     */
    private void disegnaMateriali(GuiGraphics g) {
        if (tabella() == null) {
            rigaCentrata(g, Component.translatable("opus.schermata.niente_progetto"),
                    CIMA_LISTA, 0x888888);
            return;
        }
        if (perStrato) {
            disegnaUnoStrato(g);
            return;
        }
        /* Nel titolo quanti pezzi mancano in tutto. */
        List<Vista.Materiale> resta = Vista.restanti(materialiDi(tabella()), restaDaFare());
        int inTutto = 0;
        for (Vista.Materiale m : resta) inTutto += m.totale();
        titolo(g, Component.translatable("opus.schermata.titolo_totali",
                inTutto).getString(), 0xFFFFFF);
        // Scrolling here uses the raw object count as its limit, while the rows come from the
        // merged totals.
        disegnaRighe(g, Vista.totali(resta, ultimo.scorte()));
    }

    /** Un piano alla volta, girato con le frecce. */
    private void disegnaUnoStrato(GuiGraphics g) {
        List<Vista.Piano> piani = pianiCorrenti();
        if (piani.isEmpty()) {
            rigaCentrata(g, Component.translatable("opus.schermata.niente_materiali"),
                    CIMA_LISTA, 0x888888);
            return;
        }
        // The number of floors can shrink as work moves on, so the page is pulled back to the last
        // floor that still exists.
        if (pagina >= piani.size()) pagina = piani.size() - 1;
        Vista.Piano piano = piani.get(pagina);
        titolo(g, Component.translatable("opus.schermata.riga_strato",
                piano.y() + 1, pagina + 1, piani.size()).getString(),
                piano.completo() ? 0x88DD88 : 0xFF8080);
        disegnaRighe(g, piano.righe());
    }

    /**
     * Il titolo della lista, centrato nello spazio libero della
     * riga dei bottoni, troncato se non entra.
     */
    private void titolo(GuiGraphics g, String testo, int colore) {
        /* Si lascia posto al bottone del modo a sinistra e alle
         * frecce a destra, quando ci sono. */
        boolean materiali = vista == Vistina.MATERIALI;
        int da = materiali ? BORDO + 58 : BORDO;
        // The right margin is kept clear only when the arrows are visible. This is the same
        // condition as in sistemaBottoni.
        int fino = (materiali && perStrato && quantiPiani() > 1)
                ? LARGHEZZA - BORDO - 88 : LARGHEZZA - BORDO;
        int quanto = fino - da;
        String corto = taglia(testo, quanto);
        g.drawString(this.font, corto,
                da + (quanto - this.font.width(corto)) / 2, 118, colore, false);
    }

    /** L'intestazione delle colonne, allineata a destra, e le righe
     *  dei materiali a partire dallo scorrimento. */
    private void disegnaRighe(GuiGraphics g, List<Vista.Riga> righe) {
        if (righe.isEmpty()) {
            rigaCentrata(g, Component.translatable("opus.schermata.niente_materiali"),
                    CIMA_LISTA, 0x888888);
            return;
        }

        String intestazione = Component.translatable("opus.schermata.colonne").getString();
        riga(g, intestazione, LARGHEZZA - BORDO - this.font.width(intestazione),
                130, 0x707070, LARGHEZZA - BORDO);
        int mostrate = 0;
        for (int i = scorrimento; i < righe.size() && mostrate < righeVisibili(); i++, mostrate++) {
            disegnaRiga(g, righe.get(i), 142 + mostrate * 16);
        }
    }

    /** Le caselle del contenitore compaiono solo nella vista STATO. */
    private boolean caselleInVista() {
        return vista == Vistina.STATO;
    }

    /**
     * Una riga: l'oggetto, il suo nome, e a destra quanto c'è su
     * quanto serve, verde se basta.
     */
    private void disegnaRiga(GuiGraphics g, Vista.Riga r, int y) {
        ItemStack pila = pilaDi(r.oggetto());
        g.renderItem(pila, BORDO, y - 4);
        String conto = r.disponibile() + " / " + r.serve();
        int contoX = LARGHEZZA - BORDO - this.font.width(conto);
        riga(g, pila.getHoverName().getString(), BORDO + 22, y, 0xDDDDDD, contoX - 6);
        riga(g, conto, contoX, y, r.basta() ? 0x88DD88 : 0xFF8080, LARGHEZZA - BORDO);
    }

    /**
     * La vista LAVORATORI: nome e ruolo di ognuno della squadra,
     * col prescelto evidenziato.
     */
    private void disegnaLavoratori(GuiGraphics g) {
        String testa = Component.translatable("opus.schermata.titolo_lavoratori").getString();
        g.drawString(this.font, testa, (LARGHEZZA - this.font.width(testa)) / 2,
                TITOLO_SQUADRA, 0xFFFFFF, false);

        List<Messaggi.RigaLavoratore> gente = ultimo.squadra();
        if (gente.isEmpty()) return;
        // A selection beyond the end of a squad list that has shrunk is dropped, so it never
        // points at a missing entry.
        if (scelto >= gente.size()) scelto = -1;

        int mostrate = 0;
        for (int i = scorrimento; i < gente.size() && mostrate < righeVisibili(); i++, mostrate++) {
            Messaggi.RigaLavoratore l = gente.get(i);
            int y = CIMA_SQUADRA + mostrate * 16;
            /* Il prescelto si segna con un rettangolino dietro. */
            if (i == scelto) g.fill(BORDO - 2, y - 3, LARGHEZZA - BORDO + 2, y + 11, 0x40FFFFFF);
            riga(g, l.nome(), BORDO, y, coloreRuolo(l.ruolo()), LARGHEZZA - BORDO);
            String ruolo = Component.translatable(chiaveRuolo(l.ruolo())).getString();
            riga(g, ruolo, LARGHEZZA - BORDO - this.font.width(ruolo), y,
                    coloreRuolo(l.ruolo()), LARGHEZZA - BORDO);
        }
    }

    /**
     * Role 0 is the boss, 1 the deputy and anything else a worker. This numbering runs the other
     * way from the GRADO_ constants.
     */
    private static String chiaveRuolo(int ruolo) {
        return switch (ruolo) {
            case 0 -> "opus.cantiere.capo";
            case 1 -> "opus.cantiere.vice";
            default -> "opus.cantiere.operaio";
        };
    }

    private static int coloreRuolo(int ruolo) {
        return switch (ruolo) {
            case 0 -> 0xFFD070;
            case 1 -> 0x9BD0FF;
            default -> 0xCCCCCC;
        };
    }

    /** Sceglie il lavoratore cliccato; vero se ne ha scelto uno. */
    private boolean scegliRiga(double x, double y) {
        if (vista != Vistina.LAVORATORI || ultimo == null) return false;
        int px = (this.width - LARGHEZZA) / 2;
        int py = (this.height - ALTEZZA) / 2;
        if (x < px + BORDO || x > px + LARGHEZZA - BORDO) return false;
        if (y - py < CIMA_SQUADRA - 3) return false;
        // The row index uses the same 16-pixel pitch and the 3-pixel highlight offset as
        // disegnaLavoratori. A click at CIMA_SQUADRA + 20 falls on row 1. If either drawing or
        // picking changes, the other must change with it.
        int riga = (int) ((y - py - CIMA_SQUADRA + 3.0) / 16.0);
        if (riga < 0 || riga >= righeVisibili()) return false;
        int quale = scorrimento + riga;
        /* la riga zero non si sceglie */
        if (quale < 1 || quale >= ultimo.squadra().size()) return false;
        scelto = quale;
        return true;
    }

    /** Quante righe ci stanno in questa veduta: meno quando sotto
     *  ci sono le caselle del contenitore. */
    private int righeVisibili() {
        if (vista == Vistina.LAVORATORI) return RIGHE_SQUADRA;
        return caselleInVista() ? RIGHE_CON_ZAINO : RIGHE_SENZA_ZAINO;
    }

    /** Scorre la lista con la rotella del mouse. */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double oriz, double vert) {
        // Only the wheel direction and the line count matter here. The scroll offset is clamped
        // between 0 and the number of rows that do not fit.
        int massimo = Math.max(0, quanteRighe() - righeVisibili());
        // With vert at +1 the list moves up one row. The offset never goes below 0 or past
        // quanteRighe minus righeVisibili.
        scorrimento = Math.max(0, Math.min(scorrimento - (int) vert, massimo));
        return true;
    }

    private int quanteRighe() {
        if (ultimo == null) return 0;
        return switch (vista) {
            case MATERIALI -> tabella() == null ? 0
                    : !perStrato ? tabella().oggetti().size()
                    : pianiCorrenti().isEmpty() ? 0
                    : pianiCorrenti().get(Math.min(pagina, pianiCorrenti().size() - 1))
                            .righe().size();
            case LAVORATORI -> ultimo.squadra().size();
            default -> 0;
        };
    }

    /* ---------- aiutanti ---------- */

    /** Quel che conviene mostrare: 4 se 4.00000119, 4.5 se 4.5. */
    private static String numero(float valore) {
        // Anything within 0.05 of a whole number prints as an integer. For example, 3.97 prints as
        // 4 and 3.9 as "3.9".
        if (Math.abs(valore - Math.round(valore)) < 0.05f) {
            return String.valueOf(Math.round(valore));
        }
        return String.format("%.1f", valore);
    }

    /** Un numero fuori dai limiti diventa il primo stato. */
    private static BombardaBlockEntity.Stato statoDi(int numero) {
        BombardaBlockEntity.Stato[] stati = BombardaBlockEntity.Stato.values();
        // An index outside the range of the enum falls back to the first constant instead of
        // throwing.
        return numero >= 0 && numero < stati.length ? stati[numero] : stati[0];
    }

    private static Nota.Genere genereDi(int numero) {
        Nota.Genere[] generi = Nota.Genere.values();
        // Same fallback as statoDi: an unknown index gives the first kind.
        return numero >= 0 && numero < generi.length ? generi[numero] : generi[0];
    }

    private static int coloreDi(BombardaBlockEntity.Stato stato) {
        return switch (stato) {
            case FINITA -> 0x5AD8E0;
            case IN_LETARGO -> 0xB0A860;
            case IN_MARCIA -> 0x4CE05A;
            case IN_CODA, SENZA_FORZA -> 0xE8A040;
            case IN_PAUSA, IN_ATTESA, RIFORNIMENTO -> 0xE8D24A;
            default -> 0xE05050;
        };
    }

    private static int coloreNota(Nota.Genere genere) {
        return switch (genere) {
            case VIETATO, CONTENITORE_PIENO -> 0xFF8080;
            case MANCA_MATERIALE -> 0xFFB060;
            default -> 0xBBAAEE;
        };
    }

    /** La pila dell'oggetto dal suo nome di registro; vuota se il
     *  nome non è valido. */
    private static ItemStack pilaDi(String nome) {
        ResourceLocation chiave = ResourceLocation.tryParse(nome);
        // An unparsable name gives an empty stack. A valid name that is not registered is left to
        // the registry lookup.
        if (chiave == null) return ItemStack.EMPTY;
        return new ItemStack(BuiltInRegistries.ITEM.get(chiave));
    }

    // ------------------------------------------------------------
    // LA MANOPOLA
    // ------------------------------------------------------------

    /**
     * Un cursore da 1 a 32 blocchi; ogni spostamento manda
     * l'ordine alla Bombarda.
     */
    private class ManopolaVelocita extends AbstractSliderButton {
        private static final int MINIMO = 1;
        private static final int MASSIMO = 32;

        ManopolaVelocita(int x, int y, int larghezza, int altezza, float valore) {
            // The float value is rounded to a whole number of blocks and then mapped to 0..1. For
            // example, 32 gives 1.0, 1 gives 0.0 and 16 gives 15/31.
            super(x, y, larghezza, altezza, Component.empty(),
                    (Math.round(valore) - MINIMO) / (double) (MASSIMO - MINIMO));
            updateMessage();
        }

        private int blocchi() {
            // Maps 0..1 to 1..32 and rounds to the nearest whole number. For example, 0.5 gives 1
            // + 16 = 17.
            return MINIMO + (int) Math.round(value * (MASSIMO - MINIMO));
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.translatable("opus.schermata.manopola", blocchi()));
        }

        @Override
        protected void applyValue() {
            // The slider is snapped to the exact position of the whole block count, so the value
            // sent and the label always agree. Each move sends a command.
            value = (blocchi() - MINIMO) / (double) (MASSIMO - MINIMO);
            ordina(Messaggi.Comando.MANOPOLA, blocchi());
        }
    }

    // ------------------------------------------------------------
    // LE SPUNTE
    // ------------------------------------------------------------

    /**
     * La spunta del recinto: un quadrato pieno o vuoto, col testo
     * accanto.
     */
    private class SpuntaRecinto extends AbstractWidget {
        SpuntaRecinto(int x, int y, int larghezza, int altezza) {
            super(x, y, larghezza, altezza,
                    Component.translatable("opus.schermata.recinto"));
            setTooltip(Tooltip.create(
                    Component.translatable("opus.suggerimento.recinto")));
        }

        private boolean accesa() {
            return ultimo != null && ultimo.recintoAcceso();
        }

        @Override
        public void onClick(double mouseX, double mouseY) {
            // The button sends the opposite of the last server state. The box redraws only when
            // the next summary arrives.
            ordina(Messaggi.Comando.RECINTO, accesa() ? 0f : 1f);
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float parziale) {
            int lato = 10;
            int cx = getX(), cy = getY() + (height - lato) / 2;
            g.fill(cx, cy, cx + lato, cy + lato, 0xFF2E2E36);
            g.renderOutline(cx, cy, lato, lato, isHovered() ? 0xFFB0B0C0 : 0xFF6A6A78);
            if (accesa()) {
                g.fill(cx + 2, cy + 2, cx + lato - 2, cy + lato - 2, 0xFF62A0D1);
            }
            g.drawString(SchermataBombarda.this.font, getMessage(), cx + lato + 5,
                    getY() + (height - 8) / 2, accesa() ? 0xFF7FB8E8 : 0xFFAAAAAA, false);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput narrazione) {
            defaultButtonNarrationText(narrazione);
        }
    }

    private class SpuntaCreativa extends AbstractWidget {
        SpuntaCreativa(int x, int y, int larghezza, int altezza) {
            super(x, y, larghezza, altezza,
                    Component.translatable("opus.schermata.modo_creativo"));
            setTooltip(Tooltip.create(
                    Component.translatable("opus.suggerimento.modo_creativo")));
        }

        private boolean accesa() {
            return ultimo != null && ultimo.creaAttivo();
        }

        @Override
        public void onClick(double mouseX, double mouseY) {
            // Same toggle as the fence checkbox: it sends the opposite of the creative state most
            // recently reported.
            ordina(Messaggi.Comando.CREA, accesa() ? 0f : 1f);
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float parziale) {
            int lato = 10;
            int cx = getX(), cy = getY() + (height - lato) / 2;
            g.fill(cx, cy, cx + lato, cy + lato, 0xFF2E2E36);
            g.renderOutline(cx, cy, lato, lato, isHovered() ? 0xFFB0B0C0 : 0xFF6A6A78);
            if (accesa()) {
                g.fill(cx + 2, cy + 2, cx + lato - 2, cy + lato - 2, 0xFF62D162);
            }
            g.drawString(SchermataBombarda.this.font, getMessage(), cx + lato + 5,
                    getY() + (height - 8) / 2, accesa() ? 0xFF62D162 : 0xFFAAAAAA, false);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput narrazione) {
            defaultButtonNarrationText(narrazione);
        }
    }
}
