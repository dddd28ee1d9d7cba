/*
 * Holds the UUIDs of players who have switched on protection bypass, in a concurrent set shared by
 * the whole server. The switch has effect only while player.m_20310_(2) also returns true.
 */
package com.dalrara.protectioncore.admin;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

public final class ProtectionBypassManager {
    private static final Set<UUID> BYPASSING_PLAYERS = ConcurrentHashMap.newKeySet();

    private ProtectionBypassManager() {
    }

    /**
     * enable and disable return whether the set changed, so false means the player was already in
     * the requested state.
     */
    public static boolean enable(ServerPlayer player) {
        return BYPASSING_PLAYERS.add(player.m_20148_());
    }

    public static boolean disable(ServerPlayer player) {
        return BYPASSING_PLAYERS.remove(player.m_20148_());
    }

    public static void clear(ServerPlayer player) {
        BYPASSING_PLAYERS.remove(player.m_20148_());
    }

    public static boolean isEnabled(ServerPlayer player) {
        return BYPASSING_PLAYERS.contains(player.m_20148_());
    }

    public static boolean isBypassing(ServerPlayer player) {
        return isEnabled(player) && player.m_20310_(2);
    }
}
