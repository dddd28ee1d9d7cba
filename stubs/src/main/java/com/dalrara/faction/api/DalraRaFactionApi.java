// Stand-in for the optional faction mod's API, which can't be had here: whole-chunk claims, recorded
// with claim(), and the six checks that the protection bridge looks up, computed from them.
package com.dalrara.faction.api;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class DalraRaFactionApi {
    private record Claim(UUID owner, String zoneType) {
    }

    private static final Map<String, Claim> CLAIMS = new ConcurrentHashMap<>();

    private DalraRaFactionApi() {
    }

    /** Claims a chunk for its owner, with a zone type such as RebelZone. */
    public static void claim(String dimension, int chunkX, int chunkZ, UUID owner, String zoneType) {
        CLAIMS.put(dimension + "/" + chunkX + "/" + chunkZ, new Claim(owner, zoneType));
    }

    public static boolean isProtected(Level level, BlockPos pos) {
        return claimAt(level, pos) != null;
    }

    /** Claimed by someone other than the actor; a null actor owns nothing. */
    public static boolean isBuildProtected(Level level, BlockPos pos, UUID actor) {
        Claim claim = claimAt(level, pos);
        return claim != null && !claim.owner().equals(actor);
    }

    public static Optional<String> getZoneType(Level level, BlockPos pos) {
        Claim claim = claimAt(level, pos);
        return claim == null ? Optional.empty() : Optional.of(claim.zoneType());
    }

    public static boolean canLootContainer(ServerPlayer player, BlockPos pos) {
        return ownsOrUnclaimed(player, pos);
    }

    public static boolean canInteractClaimBlock(ServerPlayer player, BlockPos pos) {
        return ownsOrUnclaimed(player, pos);
    }

    public static boolean canExplosionDamageClaim(Level level, BlockPos pos, Entity source) {
        return claimAt(level, pos) == null;
    }

    private static boolean ownsOrUnclaimed(ServerPlayer player, BlockPos pos) {
        Claim claim = claimAt(player.m_9236_(), pos);
        return claim == null || claim.owner().equals(player.m_20148_());
    }

    private static Claim claimAt(Level level, BlockPos pos) {
        return CLAIMS.get(level.m_46472_().m_135782_() + "/" + (pos.m_123341_() >> 4) + "/" + (pos.m_123343_() >> 4));
    }
}
