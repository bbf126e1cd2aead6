// Stand-in for Litematica: only what the mod calls.
package fi.dy.masa.litematica.world;

import net.minecraft.client.Minecraft;

public final class SchematicWorldHandler {

    private static WorldSchematic world;

    /** The schematic world, made when first asked for while the client is in a world; else null. */
    public static WorldSchematic getSchematicWorld() {
        if (Minecraft.getInstance().level == null) return null;
        if (world == null) world = new WorldSchematic();
        return world;
    }

    private SchematicWorldHandler() {}
}
