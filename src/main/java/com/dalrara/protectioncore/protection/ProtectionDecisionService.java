/*
 * Combines local zone rules with faction-claim checks to decide whether blocks may be changed by
 * actors, explosions or other destruction. Each check allows everything when the level or position
 * is null or level.m_5776_() is true. Otherwise it consults ProtectionZoneManager before
 * FactionCoreProtectionBridge.
 */
package com.dalrara.protectioncore.protection;

import com.dalrara.protectioncore.admin.ProtectionBypassManager;
import com.dalrara.protectioncore.config.ProtectedZone;
import com.dalrara.protectioncore.config.ProtectionZoneManager;
import com.dalrara.protectioncore.integration.FactionCoreProtectionBridge;

import java.util.Collection;
import java.util.Iterator;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public final class ProtectionDecisionService {
    private final ProtectionZoneManager zoneManager;
    private final FactionCoreProtectionBridge factionBridge;

    public ProtectionDecisionService(ProtectionZoneManager zoneManager, FactionCoreProtectionBridge factionBridge) {
        this.zoneManager = zoneManager;
        this.factionBridge = factionBridge;
    }

    public boolean canModifyBlock(Level level, BlockPos pos, Entity actor) {
        if (level == null || pos == null || level.m_5776_()) return true;
        // Players that are bypassing skip both the zone check and the faction check.
        if (actor instanceof ServerPlayer player && ProtectionBypassManager.isBypassing(player)) return true;
        // Non-player actors get a null id, so the faction check runs without an actor id.
        UUID actorId = actor instanceof ServerPlayer player ? player.m_20148_() : null;
        return !zoneManager.isBlockProtected(level, pos) && !factionBridge.isBuildProtected(level, pos, actorId);
    }

    public boolean isProtectedPosition(Level level, BlockPos pos) {
        // Passes no actor, so bypass never applies and the faction check receives a null id.
        return !canModifyBlock(level, pos, null);
    }

    public boolean canExplosionAffectBlock(Level level, BlockPos pos, Entity source) {
        if (level == null || pos == null || level.m_5776_()) return true;
        // Only the first zone containing the position is examined. A later overlapping zone with
        // explosion protection is not consulted.
        Optional<ProtectedZone> zone = zoneManager.firstContainingZone(level, pos);
        if (zone.filter(ProtectedZone::protectsExplosions).isPresent()) return false;
        return factionBridge.canExplosionDamageClaim(level, pos, source);
    }

    public boolean canExternalDestructionAffectBlock(Level level, BlockPos pos, Entity source) {
        if (level == null || pos == null || level.m_5776_()) return true;
        Optional<ProtectedZone> zone = zoneManager.firstContainingZone(level, pos);
        // Stricter than canExplosionAffectBlock: a zone that protects either blocks or explosions
        // rejects the destruction.
        if (zone.filter(candidate -> candidate.protectsBlocks() || candidate.protectsExplosions()).isPresent()) return false;
        return factionBridge.canExplosionDamageClaim(level, pos, source);
    }

    public int filterExplosionBlocks(Level level, Collection<? extends BlockPos> affectedBlocks, Entity source) {
        // A null or empty collection returns 0 without iterating. Otherwise positions are removed
        // in place, so the collection must support Iterator.remove.
        if (level == null || affectedBlocks == null || affectedBlocks.isEmpty() || level.m_5776_()) return 0;
        int removed = 0;
        Iterator<? extends BlockPos> iterator = affectedBlocks.iterator();
        while (iterator.hasNext()) {
            BlockPos pos = iterator.next();
            if (!canExplosionAffectBlock(level, pos, source)) {
                iterator.remove();
                removed++;
            }
        }
        return removed;
    }
}
