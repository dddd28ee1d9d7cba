/*
 * Defines the admin command tree under "warcubeprotect" and maps each subcommand onto
 * ProtectionZoneManager or ProtectionBypassManager calls. Each handler reports to the command
 * source in chat and returns an int command result: 1 on success, 0 when it stopped early, and a
 * zone count for reload and list. Handlers that act at the caller's position go through player(),
 * which reports and returns null for non-player sources. Type names pass through parseType before
 * any zone is touched, so a bad type changes nothing.
 */
package com.dalrara.protectioncore.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.dalrara.protectioncore.DalraRaProtectionCore;
import com.dalrara.protectioncore.admin.ProtectionBypassManager;
import com.dalrara.protectioncore.config.ProtectedZone;
import com.dalrara.protectioncore.config.ProtectionZoneManager;
import com.dalrara.protectioncore.config.ZoneType;

import java.util.List;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class DalraRaProtectCommand {
    private DalraRaProtectCommand() {
    }

    /**
     * Every subcommand hangs under one root, so the requires predicate gates the whole tree. "add"
     * has two forms: "add <name> <radius>" defaults to REBEL_CLAIM, while "add <name> <type>
     * <radius>" takes an explicit type. For example "add Camp 40" creates a REBEL_CLAIM zone of
     * radius 40 at the player. Radius must be at least 1. The name is a single word or a quoted
     * string, but "remove" takes the rest of the line, so an unquoted name containing spaces can
     * be removed without quotes.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, ProtectionZoneManager zoneManager) {
        dispatcher.register(Commands.m_82127_("warcubeprotect")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("reload").executes(context -> reload(context.getSource(), zoneManager)))
                .then(Commands.m_82127_("list").executes(context -> list(context.getSource(), zoneManager)))
                .then(Commands.m_82127_("info").executes(context -> info(context.getSource(), zoneManager)))
                .then(Commands.m_82127_("bypass")
                        .executes(context -> toggleBypass(context.getSource()))
                        .then(Commands.m_82127_("on").executes(context -> setBypass(context.getSource(), true)))
                        .then(Commands.m_82127_("off").executes(context -> setBypass(context.getSource(), false))))
                .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("name", StringArgumentType.string())
                                .then(Commands.m_82129_("radius", IntegerArgumentType.integer(1))
                                        .executes(context -> add(context.getSource(), zoneManager,
                                                StringArgumentType.getString(context, "name"),
                                                ZoneType.REBEL_CLAIM.name(),
                                                IntegerArgumentType.getInteger(context, "radius"))))
                                .then(Commands.m_82129_("type", StringArgumentType.string())
                                        .then(Commands.m_82129_("radius", IntegerArgumentType.integer(1))
                                                .executes(context -> add(context.getSource(), zoneManager,
                                                        StringArgumentType.getString(context, "name"),
                                                        StringArgumentType.getString(context, "type"),
                                                        IntegerArgumentType.getInteger(context, "radius")))))))
                .then(Commands.m_82127_("remove")
                        .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                                .executes(context -> remove(context.getSource(), zoneManager,
                                        StringArgumentType.getString(context, "name")))))
                .then(Commands.m_82127_("settype")
                        .then(Commands.m_82129_("name", StringArgumentType.string())
                                .then(Commands.m_82129_("type", StringArgumentType.string())
                                        .executes(context -> setType(context.getSource(), zoneManager,
                                                StringArgumentType.getString(context, "name"),
                                                StringArgumentType.getString(context, "type"))))))
        );
    }

    /**
     * Re-reads the file from disk, replacing all in-memory zones, and returns how many zones are
     * now loaded.
     */
    private static int reload(CommandSourceStack source, ProtectionZoneManager zoneManager) {
        zoneManager.load();
        source.m_288197_(() -> Component.m_237113_("[DalraRa Protection Core] Configuration rechargee."), true);
        return zoneManager.zones().size();
    }

    private static int list(CommandSourceStack source, ProtectionZoneManager zoneManager) {
        // zones() returns a snapshot copy, so the loop below is unaffected by changes made while
        // messages are sent.
        List<ProtectedZone> zones = zoneManager.zones();
        if (zones.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("[DalraRa Protection Core] Aucune zone chargee."), false);
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_("[DalraRa Protection Core] Zones chargees: " + zones.size()), false);
        for (ProtectedZone zone : zones) {
            source.m_288197_(() -> Component.m_237113_("- " + zone.describe()), false);
        }
        return zones.size();
    }

    private static int info(CommandSourceStack source, ProtectionZoneManager zoneManager) {
        ServerPlayer player = player(source);
        if (player == null) {
            return 0;
        }
        // When zones overlap, only the first one in config order is reported.
        Optional<ProtectedZone> zone = zoneManager.firstContainingZone(player.m_9236_(), player.m_20183_());
        if (zone.isPresent()) {
            source.m_288197_(() -> Component.m_237113_("[DalraRa Protection Core] Zone actuelle: " + zone.get().describe()), false);
            return 1;
        }
        source.m_288197_(() -> Component.m_237113_("[DalraRa Protection Core] Aucune zone a cette position."), false);
        return 0;
    }

    /**
     * Uses the player's dimension and block X/Z as the centre. Y is ignored because zones are
     * vertical cylinders.
     */
    private static int add(CommandSourceStack source, ProtectionZoneManager zoneManager, String name, String typeName, int radius) {
        ServerPlayer player = player(source);
        if (player == null) {
            return 0;
        }
        // Validated before anything is built, so an unknown type leaves the config untouched.
        Optional<ZoneType> type = parseType(source, typeName);
        if (type.isEmpty()) {
            return 0;
        }
        String dimension = player.m_9236_().m_46472_().m_135782_().toString();
        int x = player.m_20183_().m_123341_();
        int z = player.m_20183_().m_123343_();
        ProtectedZone zone = new ProtectedZone(name, type.get(), dimension, x, z, radius);
        // addZone replaces any existing zone whose name matches case-insensitively after trimming,
        // and it saves and re-exports.
        zoneManager.addZone(zone);
        source.m_288197_(() -> Component.m_237113_("[DalraRa Protection Core] Zone ajoutee: " + zone.describe()), true);
        return 1;
    }

    private static int remove(CommandSourceStack source, ProtectionZoneManager zoneManager, String name) {
        // Matching ignores case and surrounding spaces, and every matching zone is removed.
        boolean removed = zoneManager.removeZone(name);
        if (removed) {
            source.m_288197_(() -> Component.m_237113_("[DalraRa Protection Core] Zone supprimee: " + name), true);
            return 1;
        }
        source.m_81352_(Component.m_237113_("[DalraRa Protection Core] Zone introuvable: " + name));
        return 0;
    }

    /**
     * Reads the player's current bypass state and delegates with the opposite value, so messages
     * and logging are shared with the explicit on/off forms.
     */
    private static int toggleBypass(CommandSourceStack source) {
        ServerPlayer player = player(source);
        if (player == null) {
            return 0;
        }
        return setBypass(source, !ProtectionBypassManager.isEnabled(player));
    }

    private static int setBypass(CommandSourceStack source, boolean enabled) {
        ServerPlayer player = player(source);
        if (player == null) {
            return 0;
        }

        // The confirmation is sent either way. The log line is written only when the call returns
        // true.
        boolean changed = enabled ? ProtectionBypassManager.enable(player) : ProtectionBypassManager.disable(player);
        if (enabled) {
            source.m_288197_(() -> Component.m_237113_("[DalraRa Protection Core] Bypass protection active."), false);
            if (changed) {
                DalraRaProtectionCore.LOGGER.info("{} Player {} enabled protection bypass.", "[DalraRa Protection Core]", player.m_36316_().getName());
            }
        } else {
            source.m_288197_(() -> Component.m_237113_("[DalraRa Protection Core] Bypass protection desactive."), false);
            if (changed) {
                DalraRaProtectionCore.LOGGER.info("{} Player {} disabled protection bypass.", "[DalraRa Protection Core]", player.m_36316_().getName());
            }
        }
        return 1;
    }

    /**
     * setZoneType resets the zone's flags to the new type's defaults, discarding any per-zone
     * overrides.
     */
    private static int setType(CommandSourceStack source, ProtectionZoneManager zoneManager, String name, String typeName) {
        Optional<ZoneType> type = parseType(source, typeName);
        if (type.isEmpty()) {
            return 0;
        }
        if (zoneManager.setZoneType(name, type.get())) {
            source.m_288197_(() -> Component.m_237113_("[DalraRa Protection Core] Type modifie: " + name + " -> " + type.get().name()), true);
            return 1;
        }
        source.m_81352_(Component.m_237113_("[DalraRa Protection Core] Zone introuvable: " + name));
        return 0;
    }

    /**
     * Input is trimmed and upper-cased, so " spawn " resolves to SPAWN. Any name that is not a
     * ZoneType constant reports the allowed values and yields empty.
     */
    private static Optional<ZoneType> parseType(CommandSourceStack source, String typeName) {
        try {
            return Optional.of(ZoneType.valueOf(typeName.trim().toUpperCase()));
        } catch (IllegalArgumentException exception) {
            source.m_81352_(Component.m_237113_("[DalraRa Protection Core] Type invalide. Utilise SPAWN, REBEL_CLAIM ou EVENT_ZONE."));
            return Optional.empty();
        }
    }

    // Returns null (after reporting to the source) when the command was not run by a player.
    private static ServerPlayer player(CommandSourceStack source) {
        try {
            return source.m_81375_();
        } catch (Exception exception) {
            source.m_81352_(Component.m_237113_("[DalraRa Protection Core] Cette commande doit etre executee par un joueur."));
            return null;
        }
    }
}
