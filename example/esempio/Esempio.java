package esempio;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

/**
 * La parte dell'ospite: un server su una cartella di mondo, il mod caricato come lo carica
 * NeoForge, un giocatore collegato col suo client. Stampa quello che succede.
 */
public final class Esempio {

    public static void main(String[] argomenti) throws Exception {
        Path gioco = Path.of(argomenti.length > 0 ? argomenti[0] : "run");
        ModLoader.load(gioco, Dist.CLIENT);
        System.out.println("impostazioni: " + gioco.resolve("config/sydetro-opus.json"));
        System.out.println(Files.readString(gioco.resolve("config/sydetro-opus.json")));
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("opus", "bombarda");
        System.out.println("registrato: " + BuiltInRegistries.BLOCK.get(id) + " / " + BuiltInRegistries.ITEM.get(id));

        MinecraftServer server = new MinecraftServer(gioco.resolve("world"));
        server.start();
        ServerPlayer giocatore = server.connect("Sydetro", 4);
        Minecraft.getInstance().connect(giocatore);
        server.tick(20);

        System.out.println("> /opus tetto (console)");
        server.runCommand("opus tetto");
        System.out.println("> /opus permesso elenco (" + giocatore.getGameProfile().getName() + ")");
        giocatore.runCommand("opus permesso elenco");

        server.stop();
        System.out.println("mondo salvato in " + gioco.resolve("world"));
    }

    private Esempio() {}
}
