// Stand-in for Forge's FMLPaths: the config folder of the game directory, which is the working
// directory unless the host sets another.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    private static Path gameDir = Path.of("");

    public static void setGameDir(Path dir) {
        gameDir = dir;
    }

    public Path get() {
        return gameDir.toAbsolutePath().resolve("config");
    }
}
