// Stand-in for NeoForge (FML): only what the mod calls.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR, CONFIGDIR;

    private Path path;

    public Path get() {
        if (path == null) throw new IllegalStateException("FMLPaths not set: the loader has not run");
        return path;
    }

    /** Sets the game directory and the paths under it (done by the loader). */
    public static void loadAbsolutePaths(Path gameDir) {
        GAMEDIR.path = gameDir.toAbsolutePath().normalize();
        CONFIGDIR.path = GAMEDIR.path.resolve("config");
    }
}
