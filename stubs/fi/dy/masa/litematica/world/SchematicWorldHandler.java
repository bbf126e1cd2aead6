// Stand-in for Litematica: only what the mod calls.
package fi.dy.masa.litematica.world;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.Level;

public final class SchematicWorldHandler {

    private static WorldSchematic world;
    private static Level clientLevel;

    /** The schematic world of the client's current level (a fresh one per level); null outside a world. */
    public static WorldSchematic getSchematicWorld() {
        Level level = Minecraft.getInstance().level;
        if (level == null) return null;
        if (level != clientLevel) {
            world = new WorldSchematic();
            clientLevel = level;
        }
        return world;
    }

    private SchematicWorldHandler() {}
}
