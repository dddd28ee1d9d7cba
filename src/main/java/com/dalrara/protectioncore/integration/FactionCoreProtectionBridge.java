/*
 * Runs protection checks against an optional faction API class that is found by name at runtime,
 * calling its static methods through reflection. Each public check first calls resolve, which
 * looks up the class and its methods once and sets available. When the API is absent,
 * incompatible, or has thrown, checks return defaults or fall back to the required isProtected and
 * isBuildProtected calls. A failure during any call logs a warning and turns the API off for the
 * rest of this instance's life, because resolved stays true.
 */
package com.dalrara.protectioncore.integration;

import com.dalrara.protectioncore.DalraRaProtectionCore;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class FactionCoreProtectionBridge {
    private static final String API_CLASS = "com.dalrara.faction.api.DalraRaFactionApi";

    /**
     * Set on the first resolve call and never cleared, so the class lookup runs at most once per
     * instance, even when it failed.
     */
    private boolean resolved;
    /**
     * True only after all three required methods were found. warnAndDisable can turn it off later,
     * and nothing turns it back on.
     */
    private boolean available;
    private Method isProtectedMethod;
    private Method isBuildProtectedMethod;
    private Method getZoneTypeMethod;
    /**
     * This field and the next two are optional and stay null when the API lacks them. Callers then
     * fall back to the required checks.
     */
    private Method canLootContainerMethod;
    private Method canInteractClaimBlockMethod;
    private Method canExplosionDamageClaimMethod;

    public boolean isProtected(Level level, BlockPos pos) {
        resolve();
        if (!available) return false;
        try {
            // The method is static, so the receiver is null. A null or non-Boolean result counts
            // as not protected.
            Object result = isProtectedMethod.invoke(null, level, pos);
            return result instanceof Boolean value && value;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            // A failing call counts as unprotected here, and every later check skips the API.
            warnAndDisable(exception);
            return false;
        }
    }

    public boolean isBuildProtected(Level level, BlockPos pos, UUID actorId) {
        resolve();
        if (!available) return false;
        try {
            Object result = isBuildProtectedMethod.invoke(null, level, pos, actorId);
            return result instanceof Boolean value && value;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            warnAndDisable(exception);
            return false;
        }
    }

    public Optional<String> zoneType(Level level, BlockPos pos) {
        resolve();
        if (!available) return Optional.empty();
        try {
            Object result = getZoneTypeMethod.invoke(null, level, pos);
            // Only a present Optional yields a value, and its content is reported by its
            // String.valueOf form. An empty Optional or any other result type gives empty.
            if (result instanceof Optional<?> optional && optional.isPresent()) {
                return Optional.of(String.valueOf(optional.get()));
            }
        } catch (ReflectiveOperationException | RuntimeException exception) {
            warnAndDisable(exception);
        }
        return Optional.empty();
    }

    public int filterProtectedExplosionBlocks(Level level, List<BlockPos> affectedBlocks) {
        // Delegates with a null source entity, which is passed on unchanged to
        // canExplosionDamageClaim.
        return filterProtectedExplosionBlocks(level, affectedBlocks, null);
    }

    public boolean canLootContainer(ServerPlayer player, BlockPos pos) {
        resolve();
        // Without the optional method, looting is allowed exactly when the position is not
        // build-protected for the player's id. After warnAndDisable, isBuildProtected also returns
        // false, so this returns true.
        if (!available || canLootContainerMethod == null) return !isBuildProtected(player.m_9236_(), pos, player.m_20148_());
        try {
            Object result = canLootContainerMethod.invoke(null, player, pos);
            return result instanceof Boolean value && value;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            warnAndDisable(exception);
            // Unlike the fallback path, an exception here denies the loot for this one call. Later
            // calls take the fallback.
            return false;
        }
    }

    public boolean canInteractClaimBlock(ServerPlayer player, BlockPos pos) {
        resolve();
        // Same fallback as canLootContainer: interaction is allowed when isBuildProtected is false
        // for this player.
        if (!available || canInteractClaimBlockMethod == null) return !isBuildProtected(player.m_9236_(), pos, player.m_20148_());
        try {
            Object result = canInteractClaimBlockMethod.invoke(null, player, pos);
            return result instanceof Boolean value && value;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            warnAndDisable(exception);
            return false;
        }
    }

    /**
     * Removes rejected positions from the list in place and returns how many were removed, so the
     * list must support Iterator.remove. Example: of four positions with one protected, the list
     * keeps three and 1 is returned.
     */
    public int filterProtectedExplosionBlocks(Level level, List<BlockPos> affectedBlocks, Entity source) {
        int removed = 0;
        Iterator<BlockPos> iterator = affectedBlocks.iterator();
        while (iterator.hasNext()) {
            BlockPos pos = iterator.next();
            if (!canExplosionDamageClaim(level, pos, source)) {
                iterator.remove();
                removed++;
            }
        }
        return removed;
    }

    private void resolve() {
        if (resolved) return;
        // Marked before the lookup so that a failed lookup is not retried on every check.
        resolved = true;
        try {
            Class<?> api = Class.forName(API_CLASS);
            // The three required lookups come first. If any is missing, NoSuchMethodException
            // skips the optional lookups and leaves available false.
            isProtectedMethod = api.getMethod("isProtected", Level.class, BlockPos.class);
            isBuildProtectedMethod = api.getMethod("isBuildProtected", Level.class, BlockPos.class, UUID.class);
            getZoneTypeMethod = api.getMethod("getZoneType", Level.class, BlockPos.class);
            canLootContainerMethod = optionalMethod(api, "canLootContainer", ServerPlayer.class, BlockPos.class);
            canInteractClaimBlockMethod = optionalMethod(api, "canInteractClaimBlock", ServerPlayer.class, BlockPos.class);
            canExplosionDamageClaimMethod = optionalMethod(api, "canExplosionDamageClaim", Level.class, BlockPos.class, Entity.class);
            available = true;
            DalraRaProtectionCore.LOGGER.info("{} DalraRa Faction Core API detected for shared protection rules.", "[DalraRa Protection Core]");
        } catch (ClassNotFoundException exception) {
            available = false;
            DalraRaProtectionCore.LOGGER.info("{} DalraRa Faction Core API not detected; using Protection Core zones only.", "[DalraRa Protection Core]");
        } catch (NoSuchMethodException exception) {
            available = false;
            DalraRaProtectionCore.LOGGER.warn("{} DalraRa Faction Core API is present but incompatible; using Protection Core zones only.", "[DalraRa Protection Core]");
        }
    }

    private void warnAndDisable(Exception exception) {
        DalraRaProtectionCore.LOGGER.warn("{} Faction Core protection check failed; using Protection Core zones only.", "[DalraRa Protection Core]", exception);
        // Only available is cleared; resolved stays true, so the API is bypassed until a new
        // bridge is created.
        available = false;
    }

    public boolean canExplosionDamageClaim(Level level, BlockPos pos, Entity source) {
        resolve();
        // Without the optional method, damage is allowed wherever isProtected is false, and the
        // source entity plays no part.
        if (!available || canExplosionDamageClaimMethod == null) return !isProtected(level, pos);
        try {
            Object result = canExplosionDamageClaimMethod.invoke(null, level, pos, source);
            return result instanceof Boolean value && value;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            warnAndDisable(exception);
            return false;
        }
    }

    /**
     * Returns null instead of throwing, so a missing optional method never makes resolve treat the
     * whole API as incompatible.
     */
    private Method optionalMethod(Class<?> api, String name, Class<?>... parameterTypes) {
        try {
            return api.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException exception) {
            DalraRaProtectionCore.LOGGER.info("{} Optional Faction Core API method {} is unavailable; using legacy protection behavior.", "[DalraRa Protection Core]", name);
            return null;
        }
    }
}
