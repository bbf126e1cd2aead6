// Stand-in for Litematica: only what the mod calls.
package fi.dy.masa.litematica.world;

import net.minecraft.world.level.Level;

public class WorldSchematic extends Level {
}
