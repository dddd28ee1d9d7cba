/*
 * Keeps one configurable spawn point in a JSON file in the Forge config directory, and sends
 * players there by delayed teleport, on respawn and on their first login. A teleport request with
 * a positive delay goes into pendingTeleports, and tick resolves it later by value of m_129921_;
 * before then, movement, damage, death or logout can drop it. The set of players already sent on
 * first join is stored in a per-world JSON file, whose path exists only after attachServer, so
 * saves before then do nothing. Every public method is synchronized on the manager, so these maps
 * and the config are read and changed under one lock.
 */
package com.dalrara.protectioncore.spawn;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalrara.protectioncore.DalraRaProtectionCore;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.FMLPaths;

public class DalraRaSpawnManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String CONFIG_FILE_NAME = "dalrara-spawn.json";
    private static final String SEEN_FILE_NAME = "spawn-seen-players.json";
    private static final String PREFIX = "[DalraRa Spawn] ";

    private final Path configPath;
    /**
     * At most one pending request per player UUID; beginSpawnTeleport refuses a second while one
     * is present.
     */
    private final Map<UUID, PendingSpawnTeleport> pendingTeleports = new HashMap<>();
    /**
     * In-memory copy of the seen-players file; membership means the first-join teleport has
     * already been handled.
     */
    private final Set<UUID> seenFirstJoin = new HashSet<>();

    private DalraRaSpawnConfig config = new DalraRaSpawnConfig();
    private MinecraftServer server;
    private Path seenPlayersPath;

    public DalraRaSpawnManager() {
        this.configPath = FMLPaths.CONFIGDIR.get().resolve(CONFIG_FILE_NAME);
    }

    public synchronized void attachServer(MinecraftServer server) {
        this.server = server;
        // The file sits under the world directory in data/dalrara-protection, so each world keeps
        // its own list.
        this.seenPlayersPath = server.m_129843_(LevelResource.f_78182_)
                .resolve("data")
                .resolve("dalrara-protection")
                .resolve(SEEN_FILE_NAME);
        // Reloading replaces the set, so attaching a second server does not merge the previous
        // world's players.
        loadSeenPlayers();
    }

    public synchronized void load() {
        // A missing file is first written from the config currently held, so the read below always
        // finds a file.
        ensureConfigExists();

        try (Reader reader = Files.newBufferedReader(configPath)) {
            DalraRaSpawnConfig loaded = GSON.fromJson(reader, DalraRaSpawnConfig.class);
            this.config = loaded != null ? loaded : new DalraRaSpawnConfig();
            this.config.sanitize();
            // Writing back right after sanitize stores the corrected values and any fields absent
            // from the file.
            save();
            DalraRaProtectionCore.LOGGER.info("{} Loaded DalraRa spawn config. defined={}", "[DalraRa Protection Core]", config.spawn_defined);
        } catch (Exception exception) {
            // On any read or parse failure the defaults are used in memory only; the file on disk
            // is not rewritten.
            this.config = new DalraRaSpawnConfig();
            DalraRaProtectionCore.LOGGER.error("{} Failed to load {}. Using safe defaults.", "[DalraRa Protection Core]", configPath, exception);
        }
    }

    public synchronized void save() {
        try {
            Files.createDirectories(configPath.getParent());
            try (Writer writer = Files.newBufferedWriter(configPath)) {
                GSON.toJson(config, writer);
            }
        } catch (IOException exception) {
            DalraRaProtectionCore.LOGGER.error("{} Failed to save {}.", "[DalraRa Protection Core]", configPath, exception);
        }
    }

    public synchronized DalraRaSpawnConfig config() {
        return this.config;
    }

    public synchronized Optional<DalraRaSpawnPoint> spawnPoint() {
        if (!config.spawn_defined) {
            return Optional.empty();
        }
        return Optional.of(config.spawn);
    }

    public synchronized void setSpawn(ServerPlayer player) {
        config.spawn = new DalraRaSpawnPoint(
                player.m_9236_().m_46472_().m_135782_().toString(),
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_(),
                player.m_146908_(),
                player.m_146909_());
        config.spawn_defined = true;
        save();
        DalraRaProtectionCore.LOGGER.info("{} DalraRa spawn set by {} at {}.", "[DalraRa Protection Core]", player.m_36316_().getName(), config.spawn.describe());
    }

    /**
     * Returns false without queueing when there is no spawn and no vanilla fallback, or when a
     * request is already pending. With a zero delay it returns teleportToSpawn's own result.
     */
    public synchronized boolean beginSpawnTeleport(ServerPlayer player) {
        Optional<DalraRaSpawnPoint> spawn = spawnPoint();
        if (spawn.isEmpty() && !config.fallback_to_vanilla_shared_spawn) {
            player.m_213846_(Component.m_237113_(PREFIX + "Aucun spawn DalraRa defini."));
            return false;
        }

        if (pendingTeleports.containsKey(player.m_20148_())) {
            player.m_213846_(Component.m_237113_(PREFIX + "Teleportation deja en cours."));
            return false;
        }

        // Negative configured delays are clamped to 0 and so teleport at once.
        int delay = Math.max(0, config.spawn_delay_seconds);
        if (delay <= 0) {
            return teleportToSpawn(player, "Teleportation terminee.");
        }

        // 20 server ticks per second
        long targetTick = player.f_8924_.m_129921_() + delay * 20L;
        pendingTeleports.put(player.m_20148_(), new PendingSpawnTeleport(
                player.m_9236_().m_46472_().m_135782_().toString(),
                player.m_20182_(),
                targetTick));
        // The announced target follows the fallback rule in teleportToSpawn: the vanilla spawn is
        // named only when no DalraRa spawn is defined.
        String targetName = spawn.isPresent() ? "la FOB" : "le spawn vanilla";
        player.m_213846_(Component.m_237113_(PREFIX + "Teleportation vers " + targetName + " dans " + delay + " secondes. Ne bougez pas et ne subissez pas de degats."));
        return true;
    }

    public synchronized void tick(MinecraftServer server) {
        if (pendingTeleports.isEmpty()) {
            return;
        }

        long now = server.m_129921_();
        Iterator<Map.Entry<UUID, PendingSpawnTeleport>> iterator = pendingTeleports.entrySet().iterator();
        // Entries are removed through the iterator, which is what allows deleting from the map
        // while looping over it.
        while (iterator.hasNext()) {
            Map.Entry<UUID, PendingSpawnTeleport> entry = iterator.next();
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            // Requests of players that m_11259_ no longer finds, or whose m_213877_ is true, are
            // dropped with no message.
            if (player == null || player.m_213877_()) {
                iterator.remove();
                continue;
            }

            PendingSpawnTeleport pending = entry.getValue();
            // The movement check runs before the time check, so moving on the tick the delay ends
            // still cancels.
            if (config.cancel_on_move && movedTooFar(player, pending)) {
                iterator.remove();
                player.m_213846_(Component.m_237113_(PREFIX + "Teleportation annulee : mouvement detecte."));
                continue;
            }

            if (now >= pending.targetTick) {
                // The entry is removed before teleporting, so even a failed teleport does not
                // leave a stale request.
                iterator.remove();
                teleportToSpawn(player, "Teleportation terminee.");
            }
        }
    }

    public synchronized void cancelForDamage(ServerPlayer player) {
        if (!config.cancel_on_damage) {
            return;
        }

        // The message is sent only when a request was actually pending.
        if (pendingTeleports.remove(player.m_20148_()) != null) {
            player.m_213846_(Component.m_237113_(PREFIX + "Teleportation annulee : degats recus."));
        }
    }

    public synchronized void cancelForDeath(ServerPlayer player) {
        pendingTeleports.remove(player.m_20148_());
    }

    public synchronized void cancelForLogout(ServerPlayer player) {
        pendingTeleports.remove(player.m_20148_());
    }

    public synchronized void handleRespawn(ServerPlayer player) {
        if (!config.spawn_defined) {
            return;
        }

        // The DalraRa spawn is skipped only when forcing is off, respecting vanilla is on, and
        // m_8961_ returns a value; any other mix teleports.
        if (!config.force_respawn_at_dalrara_spawn && config.respect_vanilla_respawn && player.m_8961_() != null) {
            return;
        }

        // Deferred through the server's execute, so the teleport runs after this handler returns.
        player.f_8924_.execute(() -> teleportToSpawn(player, "Respawn a la FOB."));
    }

    public synchronized void handleLogin(ServerPlayer player) {
        // Players are not recorded while this feature is off or no spawn is set, so they are still
        // treated as new once it is enabled.
        if (!config.teleport_first_join || !config.spawn_defined) {
            return;
        }

        UUID uuid = player.m_20148_();
        // add returns false for a UUID already in the set, which makes the teleport happen once
        // per player per world.
        if (!seenFirstJoin.add(uuid)) {
            return;
        }
        // The list is saved before the teleport is scheduled, so the mark is already on disk
        // whether or not the teleport succeeds.
        saveSeenPlayers();
        player.f_8924_.execute(() -> teleportToSpawn(player, "Bienvenue a la FOB DalraRa."));
    }

    public synchronized void saveSeenPlayers() {
        // Null until attachServer has run; the set then stays in memory only.
        if (seenPlayersPath == null) {
            return;
        }

        try {
            Files.createDirectories(seenPlayersPath.getParent());
            SeenPlayersData data = new SeenPlayersData();
            for (UUID uuid : seenFirstJoin) {
                data.seen_players.add(uuid.toString());
            }

            try (Writer writer = Files.newBufferedWriter(seenPlayersPath)) {
                GSON.toJson(data, writer);
            }
        } catch (IOException exception) {
            DalraRaProtectionCore.LOGGER.error("{} Failed to save {}.", "[DalraRa Protection Core]", seenPlayersPath, exception);
        }
    }

    private boolean teleportToSpawn(ServerPlayer player, String successMessage) {
        Optional<DalraRaSpawnPoint> spawn = spawnPoint();
        // The vanilla fallback covers both a spawn that was never set and a dimension that cannot
        // be resolved.
        if (spawn.isEmpty()) {
            if (config.fallback_to_vanilla_shared_spawn) {
                return teleportToVanillaSharedSpawn(player, "Spawn DalraRa non defini. Teleportation au spawn vanilla.");
            }

            player.m_213846_(Component.m_237113_(PREFIX + "Aucun spawn DalraRa defini."));
            return false;
        }

        Optional<ServerLevel> targetLevel = levelFor(player.f_8924_, spawn.get().dimension);
        if (targetLevel.isEmpty()) {
            if (config.fallback_to_vanilla_shared_spawn) {
                return teleportToVanillaSharedSpawn(player, "Dimension du spawn introuvable. Teleportation au spawn vanilla.");
            }

            player.m_213846_(Component.m_237113_(PREFIX + "Dimension du spawn introuvable."));
            return false;
        }

        DalraRaSpawnPoint point = spawn.get();
        // Position and rotation come straight from the stored point, with no adjustment.
        player.m_8999_(targetLevel.get(), point.x, point.y, point.z, point.yaw, point.pitch);
        player.m_213846_(Component.m_237113_(PREFIX + successMessage));
        return true;
    }

    private boolean teleportToVanillaSharedSpawn(ServerPlayer player, String successMessage) {
        ServerLevel targetLevel = player.f_8924_.m_129783_();
        BlockPos sharedSpawn = targetLevel.m_220360_();
        player.m_8999_(
                targetLevel,
                sharedSpawn.m_123341_() + 0.5D,
                sharedSpawn.m_123342_(),
                sharedSpawn.m_123343_() + 0.5D,
                0.0F,
                0.0F);
        player.m_213846_(Component.m_237113_(PREFIX + successMessage));
        return true;
    }

    /**
     * Any change of dimension counts as too far, whatever the distance.
     */
    private boolean movedTooFar(ServerPlayer player, PendingSpawnTeleport pending) {
        String currentDimension = player.m_9236_().m_46472_().m_135782_().toString();
        if (!currentDimension.equals(pending.dimension)) {
            return true;
        }

        // The tolerance never goes below 0.05. Squared values are compared, so no square root is
        // needed: with tolerance 0.5 and dx=0.3, dz=0.4, 0.25 is not greater than 0.25, so the
        // request is kept.
        double tolerance = Math.max(0.05D, config.move_tolerance);
        Vec3 current = player.m_20182_();
        double dx = current.f_82479_ - pending.startPosition.f_82479_;
        double dy = current.f_82480_ - pending.startPosition.f_82480_;
        double dz = current.f_82481_ - pending.startPosition.f_82481_;
        return dx * dx + dy * dy + dz * dz > tolerance * tolerance;
    }

    private Optional<ServerLevel> levelFor(MinecraftServer server, String dimension) {
        ResourceLocation location = ResourceLocation.m_135820_(dimension);
        // A null result from m_135820_ for the stored string gives an empty level rather than an
        // exception.
        if (location == null) {
            return Optional.empty();
        }

        ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, location);
        // Empty when the server has no level for this key.
        return Optional.ofNullable(server.m_129880_(key));
    }

    private void ensureConfigExists() {
        if (Files.exists(configPath)) {
            return;
        }
        save();
    }

    private void loadSeenPlayers() {
        seenFirstJoin.clear();
        if (seenPlayersPath == null || !Files.exists(seenPlayersPath)) {
            return;
        }

        try (Reader reader = Files.newBufferedReader(seenPlayersPath)) {
            SeenPlayersData data = GSON.fromJson(reader, SeenPlayersData.class);
            if (data == null || data.seen_players == null) {
                return;
            }

            for (String value : data.seen_players) {
                try {
                    seenFirstJoin.add(UUID.fromString(value));
                } catch (IllegalArgumentException ignored) {
                    DalraRaProtectionCore.LOGGER.warn("{} Ignored invalid UUID in {}: {}", "[DalraRa Protection Core]", seenPlayersPath, value);
                }
            }
        } catch (Exception exception) {
            DalraRaProtectionCore.LOGGER.error("{} Failed to load {}. Starting with an empty seen player list.", "[DalraRa Protection Core]", seenPlayersPath, exception);
        }
    }

    /**
     * Snapshot taken when the request is made: the dimension and position that movement is
     * measured against, and the tick at which tick teleports.
     */
    private static class PendingSpawnTeleport {
        private final String dimension;
        private final Vec3 startPosition;
        private final long targetTick;

        private PendingSpawnTeleport(String dimension, Vec3 startPosition, long targetTick) {
            this.dimension = dimension;
            this.startPosition = startPosition;
            this.targetTick = targetTick;
        }
    }

    private static class SeenPlayersData {
        /**
         * The field name is the JSON key in the seen-players file; UUIDs are stored as strings.
         */
        public Set<String> seen_players = new HashSet<>();
    }
}
