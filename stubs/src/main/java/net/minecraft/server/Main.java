// Stand-in for the Forge server that loads a mod: it takes the working directory as the game directory
// (config/ there, the world in world/), constructs the @Mod class named on the command line as Forge
// does, fires its events and runs its commands, one action a line of standard input until "stop".
package net.minecraft.server;

import com.dalrara.faction.api.DalraRaFactionApi;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.common.Mod;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Main {
    private final MinecraftServer server = new MinecraftServer(Path.of("world"));
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Map<String, ServerPlayer> players = new HashMap<>();

    public static void main(String[] args) throws Exception {
        new Main().run(args[0]);
    }

    private void run(String modClassName) throws Exception {
        String modId = readModId();
        Class<?> modClass = Class.forName(modClassName);
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null || !mod.value().equals(modId)) {
            throw new IllegalStateException(modClassName + " is not the @Mod class of " + modId);
        }
        modClass.getDeclaredConstructor().newInstance();
        post(new RegisterCommandsEvent(dispatcher));
        post(new ServerStartedEvent(server));

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null && !line.trim().equals("stop")) {
            if (line.isBlank()) {
                continue;
            }
            try {
                handle(line.trim(), line.trim().split(" +"));
            } catch (RuntimeException exception) {
                System.out.println("error: " + exception);
            }
        }
        post(new ServerStoppingEvent(server));
    }

    private static String readModId() throws Exception {
        try (InputStream toml = Main.class.getClassLoader().getResourceAsStream("META-INF/mods.toml")) {
            if (toml == null) {
                throw new IllegalStateException("No META-INF/mods.toml on the classpath");
            }
            // Only the first modId of the first mods.toml found is read, where Forge loads every
            // mod entry of every mod file.
            Matcher matcher = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(toml.readAllBytes(), StandardCharsets.UTF_8));
            if (!matcher.find()) {
                throw new IllegalStateException("No modId in META-INF/mods.toml");
            }
            return matcher.group(1);
        }
    }

    private void handle(String line, String[] words) {
        switch (words[0]) {
            case "join" -> join(words[1], words.length > 2 && words[2].equals("op"));
            case "leave" -> {
                ServerPlayer player = player(words[1]);
                post(new PlayerEvent.PlayerLoggedOutEvent(player));
                player.setRemoved();
                server.m_6846_().remove(player);
                players.remove(words[1]);
            }
            case "setblock" -> level(words, 5).setBlock(pos(words, 1), block(words[4]));
            case "explode" -> explode(pos(words, 1), Integer.parseInt(words[4]), words.length > 5 ? player(words[5]) : null);
            case "tick" -> {
                for (int ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1; ticks > 0; ticks--) {
                    server.tickServer();
                }
            }
            default -> {
                if (words[0].startsWith("/")) {
                    command("Server", null, line.substring(1));
                } else {
                    act(player(words[0]), line, words);
                }
            }
        }
    }

    private void act(ServerPlayer player, String line, String[] words) {
        String name = words[0];
        if (words[1].startsWith("/")) {
            command(name, player, line.substring(line.indexOf('/') + 1));
            return;
        }
        Level level = player.m_9236_();
        switch (words[1]) {
            case "tp" -> player.moveTo(level(words, 5), Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                    Double.parseDouble(words[4]), player.m_146908_(), player.m_146909_());
            case "break" -> {
                BlockPos pos = pos(words, 2);
                if (decide(name, new BlockEvent.BreakEvent(level, pos, player))) {
                    level.setBlock(pos, block("minecraft:air"));
                }
            }
            case "place" -> {
                BlockPos pos = pos(words, 2);
                // The event comes before the block is set in this stub, where Forge fires it after
                // placing and restores the old block when it is cancelled.
                if (decide(name, new BlockEvent.EntityPlaceEvent(level, pos, player))) {
                    level.setBlock(pos, block(words[5]));
                }
            }
            case "use" -> decide(name, new PlayerInteractEvent.RightClickBlock(player, level, pos(words, 2)));
            case "hurt" -> post(new LivingHurtEvent(player));
            case "die" -> post(new LivingDeathEvent(player));
            case "respawn" -> post(new PlayerEvent.PlayerRespawnEvent(player));
            case "claim" -> DalraRaFactionApi.claim(level.m_46472_().m_135782_().toString(),
                    player.m_20183_().m_123341_() >> 4, player.m_20183_().m_123343_() >> 4, player.m_20148_(), words[2]);
            default -> System.out.println("unknown action: " + line);
        }
    }

    private void join(String name, boolean op) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerLevel overworld = server.m_129783_();
        ServerPlayer player = new ServerPlayer(server, overworld, new GameProfile(uuid, name), op ? 4 : 0);
        BlockPos spawn = overworld.m_220360_();
        player.moveTo(overworld, spawn.m_123341_(), spawn.m_123342_(), spawn.m_123343_(), 0, 0);
        players.put(name, player);
        server.m_6846_().add(player);
        post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    private void command(String name, ServerPlayer player, String command) {
        int permissionLevel = player == null || player.m_20310_(4) ? 4 : 0;
        try {
            System.out.println(name + ": result " + dispatcher.execute(command, new CommandSourceStack(player, permissionLevel)));
        } catch (CommandSyntaxException exception) {
            System.out.println(name + ": " + exception.getMessage());
        }
    }

    private void explode(BlockPos centre, int radius, Entity source) {
        List<BlockPos> positions = new ArrayList<>();
        // Every block within the radius is affected, where Minecraft's explosion casts rays that
        // block resistance can stop, giving a smaller and uneven set.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (dx * dx + dy * dy + dz * dz <= radius * radius) {
                        positions.add(new BlockPos(centre.m_123341_() + dx, centre.m_123342_() + dy, centre.m_123343_() + dz));
                    }
                }
            }
        }
        int total = positions.size();
        Level level = source != null ? source.m_9236_() : server.m_129783_();
        // Only positions go to the event, where Minecraft's Detonate also carries the entities the
        // blast reaches.
        post(new ExplosionEvent.Detonate(level, new Explosion(source, source), positions));
        System.out.println("explosion affects " + positions.size() + " of " + total + " positions");
    }

    /** Posts a block event and prints whether the mod let it happen. */
    private static boolean decide(String name, Event event) {
        boolean allowed = !post(event);
        System.out.println(name + ": " + (allowed ? "allowed" : "denied"));
        return allowed;
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name);
        }
        return player;
    }

    /** The dimension named at index, else the overworld. */
    private ServerLevel level(String[] words, int index) {
        if (words.length <= index) {
            return server.m_129783_();
        }
        ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, ResourceLocation.m_135820_(words[index])));
        if (level == null) {
            throw new IllegalArgumentException("no dimension " + words[index]);
        }
        return level;
    }

    private static BlockPos pos(String[] words, int index) {
        return new BlockPos(Integer.parseInt(words[index]), Integer.parseInt(words[index + 1]), Integer.parseInt(words[index + 2]));
    }

    private static BlockState block(String id) {
        return new BlockState(BuiltInRegistries.block(ResourceLocation.m_135820_(id)));
    }

    private static boolean post(Event event) {
        return MinecraftForge.EVENT_BUS.post(event);
    }
}
