package com.dalrara.protectioncore;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * The mod as the host joins it: constructed in its own game directory, its commands registered, its
 * events posted on the bus. Closing takes it off the bus so the next test starts alone.
 */
final class TestServer implements AutoCloseable {
    final Path gameDir;
    final DalraRaProtectionCore mod;
    final MinecraftServer server;
    final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    TestServer(Path gameDir) {
        this.gameDir = gameDir;
        FMLPaths.setGameDir(gameDir);
        mod = new DalraRaProtectionCore();
        server = new MinecraftServer(gameDir.resolve("world"));
        post(new RegisterCommandsEvent(dispatcher));
    }

    TestServer start() {
        post(new ServerStartedEvent(server));
        return this;
    }

    ServerLevel overworld() {
        return server.m_129783_();
    }

    ServerLevel level(String dimension) {
        return server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, ResourceLocation.m_135820_(dimension)));
    }

    /**
     * A logged-in player at 0 64 0. The UUID comes from the game directory too, so it is the same across
     * a restart and no static state of another test applies.
     */
    ServerPlayer join(String name, int permissionLevel) {
        UUID uuid = UUID.nameUUIDFromBytes((gameDir + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, overworld(), new GameProfile(uuid, name), permissionLevel);
        player.moveTo(overworld(), 0, 64, 0, 0, 0);
        server.m_6846_().add(player);
        post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Runs a command as the player, or as the console (permission 4) for a null player. */
    int run(ServerPlayer player, String command) throws CommandSyntaxException {
        return dispatcher.execute(command, new CommandSourceStack(player, player == null || player.m_20310_(4) ? 4 : player.m_20310_(2) ? 2 : 0));
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
    }

    /** Writes a config file before the mod is constructed. */
    static void writeConfig(Path gameDir, String fileName, String json) throws IOException {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config").resolve(fileName), json);
    }

    static boolean post(Event event) {
        return MinecraftForge.EVENT_BUS.post(event);
    }

    @Override
    public void close() {
        MinecraftForge.EVENT_BUS.unregister(mod);
    }
}
