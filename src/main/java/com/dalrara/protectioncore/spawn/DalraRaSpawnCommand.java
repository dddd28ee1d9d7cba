/*
 * Registers two Brigadier commands that hand the executing player to DalraRaSpawnManager. spawn
 * starts a spawn teleport, and setwarcubespawn records a spawn from the player and echoes it back.
 * Both return 1 on success, and 0 when the source is not a player or the teleport is refused.
 */
package com.dalrara.protectioncore.spawn;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class DalraRaSpawnCommand {
    private DalraRaSpawnCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, DalraRaSpawnManager spawnManager) {
        dispatcher.register(Commands.m_82127_("spawn")
                .executes(context -> spawn(context.getSource(), spawnManager)));

        // Gated by source.m_6761_(2), unlike spawn, which has no requirement.
        dispatcher.register(Commands.m_82127_("setwarcubespawn")
                .requires(source -> source.m_6761_(2))
                .executes(context -> setSpawn(context.getSource(), spawnManager)));
    }

    private static int spawn(CommandSourceStack source, DalraRaSpawnManager spawnManager) {
        ServerPlayer player = player(source);
        if (player == null) return 0;
        // The manager's boolean decides the command result: false yields 0.
        return spawnManager.beginSpawnTeleport(player) ? 1 : 0;
    }

    private static int setSpawn(CommandSourceStack source, DalraRaSpawnManager spawnManager) {
        ServerPlayer player = player(source);
        if (player == null) return 0;
        spawnManager.setSpawn(player);
        // Reads spawnPoint back after setSpawn and shows ? if it is still empty.
        source.m_288197_(() -> Component.m_237113_("[DalraRa Spawn] Spawn DalraRa defini: "
                + spawnManager.spawnPoint().map(DalraRaSpawnPoint::describe).orElse("?")), false);
        return 1;
    }

    /**
     * Any exception from m_81375_ is treated as a non-player source. An error is sent back, and
     * null tells callers to return 0.
     */
    private static ServerPlayer player(CommandSourceStack source) {
        try {
            return source.m_81375_();
        } catch (Exception exception) {
            source.m_81352_(Component.m_237113_("[DalraRa Spawn] Cette commande doit etre executee par un joueur."));
            return null;
        }
    }
}
