// Stand-in for Minecraft's ServerPlayer: a connected player, its server, profile and respawn position.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;

public class ServerPlayer extends Entity {
    public final MinecraftServer f_8924_;
    private final GameProfile profile;
    private BlockPos respawnPosition;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, int permissionLevel) {
        super(level, profile.getId(), profile.getName(), permissionLevel);
        this.f_8924_ = server;
        this.profile = profile;
    }

    public GameProfile m_36316_() {
        return profile;
    }

    public BlockPos m_8961_() {
        return respawnPosition;
    }

    public void setRespawnPosition(BlockPos respawnPosition) {
        this.respawnPosition = respawnPosition;
    }

    /** Moves the player and prints where to. */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        // Only moves this stub entity and prints a line; the game's teleport also sends the new
        // position to the client.
        moveTo(level, x, y, z, yRot, xRot);
        System.out.println("[" + name + "] teleported to " + level.m_46472_().m_135782_() + " " + x + " " + y + " " + z);
    }
}
