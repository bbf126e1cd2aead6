package esempio;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacement;
import fi.dy.masa.litematica.selection.Box;

import it.sydetro.opus.bombarda.BombardaBlockEntity;
import it.sydetro.opus.registro.Registro;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

/**
 * La parte dell'ospite: un server su una cartella di mondo, il mod caricato come lo carica
 * NeoForge, un giocatore collegato col suo client che piazza una bombarda, le da' un progetto
 * di Litematica e la fa lavorare fino alla fine. Stampa quello che vede.
 */
public final class Esempio {

    public static void main(String[] argomenti) throws Exception {
        Path gioco = Path.of(argomenti.length > 0 ? argomenti[0] : "run");
        ModLoader.load(gioco, Dist.CLIENT);
        System.out.println(Files.readString(gioco.resolve("config/sydetro-opus.json")));

        MinecraftServer server = new MinecraftServer(gioco.resolve("world"));
        server.start();
        ServerLevel mondo = server.overworld();
        ServerPlayer giocatore = server.connect("Sydetro", 4);
        Minecraft client = Minecraft.getInstance();
        client.guiWidth = 1000;
        client.guiHeight = 1000;
        client.connect(giocatore);
        System.out.println("> /opus tetto (console)");
        server.runCommand("opus tetto");

        // La bombarda, una cassa di pietra a est e un albero sotto che gira a 64 giri.
        BlockPos b = new BlockPos(2, 64, 0);
        giocatore.getInventory().setItem(giocatore.getInventory().selected, new ItemStack(Registro.BOMBARDA_OGGETTO.get()));
        giocatore.placeBlock(b, Direction.UP);
        mondo.setBlock(b.offset(1, 0, 0), Blocks.CHEST.defaultBlockState(), 3);
        ((ChestBlockEntity) mondo.getBlockEntity(b.offset(1, 0, 0))).getItems().insertItem(0, new ItemStack(Items.STONE, 64), false);
        BombardaBlockEntity bombarda = (BombardaBlockEntity) mondo.getBlockEntity(b);
        bombarda.setSource(b.below());
        bombarda.setSpeed(64);

        // Il piazzamento di Litematica: un pavimento di pietra 4x3.
        SchematicPlacement casa = new SchematicPlacement();
        for (int x = 6; x < 10; x++) for (int z = 0; z < 3; z++) casa.setBlock(new BlockPos(x, 64, z), Blocks.STONE.defaultBlockState());
        casa.addSubRegion("casa", new Box(new BlockPos(6, 64, 0), new BlockPos(9, 64, 2)));
        DataManager.getSchematicPlacementManager().setSelectedSchematicPlacement(casa);

        giocatore.useBlock(b, Direction.UP);
        premi(client, "opus.schermata.prendi_progetto");
        while (bombarda.impronta().isEmpty()) { client.tick(); server.tick(); }
        premi(client, "opus.schermata.accendi");
        while (bombarda.stato() != BombardaBlockEntity.Stato.FINITA) { client.tick(); server.tick(); }
        server.tick(20);

        System.out.println("-- la schermata --");
        client.renderScreen(0, 0).texts.forEach(t -> System.out.println(t.text()));
        System.out.println("-- costruito --");
        for (int z = 0; z < 3; z++) {
            StringBuilder riga = new StringBuilder();
            for (int x = 6; x < 10; x++) riga.append(BuiltInRegistries.BLOCK.getKey(mondo.getBlockState(new BlockPos(x, 64, z)).getBlock())).append(' ');
            System.out.println(riga);
        }
        server.stop();
    }

    /** Un clic al centro del bottone che porta quel testo. */
    private static void premi(Minecraft client, String chiave) {
        String testo = Component.translatable(chiave).getString();
        for (AbstractWidget w : client.screen.children()) {
            if (w.getMessage().getString().equals(testo)) {
                client.screen.mouseClicked(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0, 0);
                return;
            }
        }
    }

    private Esempio() {}
}
