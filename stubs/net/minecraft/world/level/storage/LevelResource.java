// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.world.level.storage;

/** A place inside the world folder. */
public class LevelResource {
    public static final LevelResource ROOT = new LevelResource(".");

    private final String id;

    public LevelResource(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
