package it.sydetro.opus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.sydetro.opus.bombarda.BombardaBlock;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Il mod caricato come lo carica NeoForge, su una cartella di gioco nuova. */
class CaricamentoTest {
    @TempDir
    Path gioco;

    @Test
    void siCaricaESiAvvia() throws Exception {
        ModLoader.load(gioco, Dist.CLIENT);

        // Le impostazioni di partenza, scritte sul file.
        JsonObject file = JsonParser.parseString(
                Files.readString(gioco.resolve("config/sydetro-opus.json"))).getAsJsonObject();
        assertEquals(4, file.get("bombardeInsieme").getAsInt());
        assertEquals(32f, file.get("tettoBlocchiAlSecondo").getAsFloat());
        assertEquals(2, file.get("distanzaMinima").getAsInt());

        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("opus", "bombarda");
        assertTrue(BuiltInRegistries.BLOCK.get(id) instanceof BombardaBlock);
        assertTrue(BuiltInRegistries.ITEM.get(id) instanceof BlockItem b && b.getBlock() instanceof BombardaBlock);
        assertNotNull(BuiltInRegistries.BLOCK_ENTITY_TYPE.get(id));
        assertNotNull(BuiltInRegistries.MENU.get(id));
        assertTrue(ModLoader.creativeTab(CreativeModeTabs.FUNCTIONAL_BLOCKS).stream()
                .anyMatch(p -> p.getItem() == BuiltInRegistries.ITEM.get(id)));
        assertEquals(4, NetworkRegistry.TO_SERVER.size());
        assertEquals(4, NetworkRegistry.TO_CLIENT.size());

        MinecraftServer server = new MinecraftServer(gioco.resolve("world"));
        server.start();
        assertNotNull(Opus.magazzino(server));
        assertTrue(Files.isDirectory(gioco.resolve("world/opus/progetti")));
        // Il comando c'e': dalla console risponde col tetto.
        assertEquals("Tetto: 32.0 blocchi al secondo",
                server.runCommand("opus tetto").successes().get(0).getString());
        server.stop();
    }
}
