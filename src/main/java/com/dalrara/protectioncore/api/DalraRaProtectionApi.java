/*
 * A static facade over the managers and decision service supplied through register; each later
 * call overwrites the fields it takes. Every query copes with pieces that were never registered.
 * With nothing registered, zone lookups are empty, protection and regeneration checks return
 * false, and modification and explosion checks allow everything. When a decision service is
 * present it answers the block and explosion questions; otherwise those questions fall back to
 * plain zone checks on the manager.
 */
package com.dalrara.protectioncore.api;

import com.dalrara.protectioncore.config.ProtectedZone;
import com.dalrara.protectioncore.config.ProtectionZoneManager;
import com.dalrara.protectioncore.protection.ProtectionDecisionService;
import com.dalrara.protectioncore.spawn.DalraRaSpawnManager;
import com.dalrara.protectioncore.spawn.DalraRaSpawnPoint;

import java.util.Collection;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Static public API for querying protection state.
 */
public final class DalraRaProtectionApi {
    /**
     * These fields stay null until a register overload sets them, and every query checks them for
     * null before use.
     */
    private static ProtectionZoneManager manager;
    private static DalraRaSpawnManager spawnManager;
    private static ProtectionDecisionService protectionService;

    private DalraRaProtectionApi() {
    }

    /**
     * The one- and two-argument overloads leave the fields they do not take unchanged, so a
     * decision service set earlier stays in place.
     */
    public static void register(ProtectionZoneManager zoneManager) {
        manager = zoneManager;
    }

    public static void register(ProtectionZoneManager zoneManager, DalraRaSpawnManager dalraRaSpawnManager) {
        manager = zoneManager;
        spawnManager = dalraRaSpawnManager;
    }

    public static void register(
            ProtectionZoneManager zoneManager,
            DalraRaSpawnManager dalraRaSpawnManager,
            ProtectionDecisionService decisionService
    ) {
        manager = zoneManager;
        spawnManager = dalraRaSpawnManager;
        protectionService = decisionService;
    }

    public static Optional<ProtectedZone> zoneAt(Level level, BlockPos pos) {
        return manager == null ? Optional.empty() : manager.firstContainingZone(level, pos);
    }

    public static boolean isWorldRegenIgnored(Level level, BlockPos pos) {
        return manager != null && manager.isWorldRegenIgnored(level, pos);
    }

    public static boolean isChunkWorldRegenIgnored(String dimension, int chunkX, int chunkZ) {
        return manager != null && manager.isChunkWorldRegenIgnored(dimension, chunkX, chunkZ);
    }

    public static Optional<DalraRaSpawnPoint> dalraRaSpawn() {
        return spawnManager == null ? Optional.empty() : spawnManager.spawnPoint();
    }

    public static boolean canModifyBlock(Level level, BlockPos pos, Entity actor) {
        if (protectionService != null) {
            return protectionService.canModifyBlock(level, pos, actor);
        }
        // Without a decision service, modification is refused only where the manager reports the
        // block protected, and the actor is not considered.
        return manager == null || !manager.isBlockProtected(level, pos);
    }

    public static boolean isProtectedPosition(Level level, BlockPos pos) {
        return protectionService != null
                ? protectionService.isProtectedPosition(level, pos)
                : manager != null && manager.isBlockProtected(level, pos);
    }

    public static boolean canExplosionAffectBlock(Level level, BlockPos pos, Entity source) {
        if (protectionService != null) {
            return protectionService.canExplosionAffectBlock(level, pos, source);
        }
        // This fallback refuses an explosion only when the first zone containing the position
        // protects explosions. Any other zone overlapping the position is not examined here.
        return manager == null
                || manager.firstContainingZone(level, pos)
                .filter(ProtectedZone::protectsExplosions)
                .isEmpty();
    }

    public static boolean canExternalDestructionAffectBlock(Level level, BlockPos pos, Entity source) {
        if (protectionService != null) {
            return protectionService.canExternalDestructionAffectBlock(level, pos, source);
        }
        // Without a decision service, external destruction is judged exactly like an explosion.
        return canExplosionAffectBlock(level, pos, source);
    }

    public static int filterExplosionBlocks(Level level, Collection<? extends BlockPos> affectedBlocks, Entity source) {
        if (protectionService != null) {
            return protectionService.filterExplosionBlocks(level, affectedBlocks, source);
        }
        // With no manager or a null list, nothing is removed and 0 is returned.
        if (manager == null || affectedBlocks == null) {
            return 0;
        }
        int before = affectedBlocks.size();
        // removeIf changes the caller's collection, so the collection must be modifiable. The
        // result is the drop in size: 30 positions with 4 protected returns 4 and leaves 26.
        affectedBlocks.removeIf(pos -> !canExplosionAffectBlock(level, pos, source));
        return before - affectedBlocks.size();
    }
}
