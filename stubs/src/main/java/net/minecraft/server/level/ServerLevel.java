// Stand-in for Minecraft's ServerLevel: a server's dimension, with its shared spawn position.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final BlockPos sharedSpawn;

    public ServerLevel(ResourceKey<Level> dimension, BlockPos sharedSpawn) {
        super(dimension);
        this.sharedSpawn = sharedSpawn;
    }

    public BlockPos m_220360_() {
        return sharedSpawn;
    }
}
