/*
 * Owns the zone list. It is loaded from a JSON file in the Forge config directory, normalized, and
 * written back. After every change it exports the chunks of regen-ignoring zones into the world
 * folder, but only once a server is attached. All public methods synchronize on the instance, so
 * commands and protection checks share one consistent config. Lookups scan the list in order, and
 * for the single-zone queries the first containing zone decides.
 */
package com.dalrara.protectioncore.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.dalrara.protectioncore.DalraRaProtectionCore;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.fml.loading.FMLPaths;

public class ProtectionZoneManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String CONFIG_FILE_NAME = "dalrara-protection-zones.json";

    private final Path configPath;
    /**
     * Replaced wholesale by load(). Edits mutate it in place and then save.
     */
    private ProtectionConfig config = new ProtectionConfig();
    /**
     * Null until attachServer is called, and exportProtectedChunks does nothing while it is null.
     */
    private MinecraftServer server;

    public ProtectionZoneManager() {
        this.configPath = FMLPaths.CONFIGDIR.get().resolve(CONFIG_FILE_NAME);
    }

    /**
     * Exports right away so the world folder reflects zones loaded before the server existed.
     */
    public synchronized void attachServer(MinecraftServer server) {
        this.server = server;
        exportProtectedChunks();
    }

    /**
     * The steps run in a fixed order: create the default file if it is missing, parse it, migrate,
     * sanitize, save, then export. Migration must run before sanitizing because JSON with "zones":
     * null leaves the list null. The save rewrites the file with the defaults filled in and the
     * legacy key dropped.
     */
    public synchronized void load() {
        ensureConfigExists();
        try (Reader reader = Files.newBufferedReader(configPath)) {
            ProtectionConfig loaded = GSON.fromJson(reader, ProtectionConfig.class);
            // An empty file parses to null, which is treated as a config with no zones.
            this.config = loaded != null ? loaded : new ProtectionConfig();
            migrateLegacyConfig();
            sanitizeZones();
            save();
            DalraRaProtectionCore.LOGGER.info("{} Loaded {} protection zones.", "[DalraRa Protection Core]", config.zones.size());
        } catch (IOException | JsonParseException exception) {
            DalraRaProtectionCore.LOGGER.error("{} Failed to load {}.", "[DalraRa Protection Core]", configPath, exception);
            // After a read or parse failure no zones remain, so nothing is protected until a reload
            // succeeds.
            this.config = new ProtectionConfig();
        }
        exportProtectedChunks();
    }

    /**
     * Failures are logged, not thrown, so callers continue with the in-memory state.
     */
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

    public synchronized List<ProtectedZone> zones() {
        // sanitizeZones drops null entries, which List.copyOf would reject. The copy is immutable.
        return List.copyOf(config.zones);
    }

    public synchronized Optional<ProtectedZone> zone(String name) {
        // Case and surrounding spaces are ignored, so "  SPAWN " finds "Spawn". Only the first
        // match is returned.
        String normalized = normalizeName(name);
        return config.zones.stream()
                .filter(zone -> normalizeName(zone.name).equals(normalized))
                .findFirst();
    }

    /**
     * Removing same-named zones first keeps names unique. If one existed, removeZone also saves
     * and exports, so a replacement writes twice. The new zone goes last, so overlapping older
     * zones take precedence in lookups.
     */
    public synchronized void addZone(ProtectedZone zone) {
        zone.applyDefaults();
        removeZone(zone.name);
        config.zones.add(zone);
        save();
        exportProtectedChunks();
    }

    public synchronized boolean removeZone(String name) {
        String normalized = normalizeName(name);
        // Removes every zone whose normalized name matches. Nothing is written when none did.
        boolean removed = config.zones.removeIf(zone -> normalizeName(zone.name).equals(normalized));
        if (removed) {
            save();
            exportProtectedChunks();
        }
        return removed;
    }

    public synchronized boolean setZoneType(String name, ZoneType type) {
        Optional<ProtectedZone> zone = zone(name);
        if (zone.isEmpty()) {
            return false;
        }
        // Only the first matching zone is retyped.
        zone.get().setType(type);
        save();
        exportProtectedChunks();
        return true;
    }

    // Removes from the explosion's block list every block lying in a zone that protects against explosions.
    public synchronized void filterProtectedBlocks(Level level, List<BlockPos> affectedBlocks) {
        // The list is edited through its iterator, so the caller must pass a mutable list.
        if (level == null || affectedBlocks.isEmpty() || config.zones.isEmpty()) {
            return;
        }

        String dimension = level.m_46472_().m_135782_().toString();
        // Counts are kept per zone name in first-seen order, giving one log line per zone rather
        // than one per block.
        Map<String, Integer> protectedCounts = new LinkedHashMap<>();
        Iterator<BlockPos> iterator = affectedBlocks.iterator();

        while (iterator.hasNext()) {
            BlockPos pos = iterator.next();
            // Only the first zone containing the block decides. A later overlapping zone that
            // protects explosions is not consulted if the first does not.
            Optional<ProtectedZone> zone = firstContainingZone(dimension, pos)
                    .filter(ProtectedZone::protectsExplosions);
            if (zone.isPresent()) {
                iterator.remove();
                protectedCounts.merge(zone.get().name, 1, Integer::sum);
            }
        }

        protectedCounts.forEach((name, count) -> DalraRaProtectionCore.LOGGER.info(
                "{} Protected {} blocks from explosion in zone {}.",
                "[DalraRa Protection Core]",
                count,
                name
        ));
    }

    public synchronized Optional<ProtectedZone> firstContainingZone(Level level, BlockPos pos) {
        if (level == null) {
            return Optional.empty();
        }
        // Zones store the dimension as the level key's string form, such as "minecraft:overworld",
        // so the same form is built here.
        return firstContainingZone(level.m_46472_().m_135782_().toString(), pos);
    }

    public synchronized Optional<ProtectedZone> firstContainingZone(String dimension, BlockPos pos) {
        return config.zones.stream()
                .filter(zone -> zone.contains(dimension, pos))
                .findFirst();
    }

    public synchronized boolean isBlockProtected(Level level, BlockPos pos) {
        return firstContainingZone(level, pos)
                .filter(ProtectedZone::protectsBlocks)
                .isPresent();
    }

    public synchronized boolean isWorldRegenIgnored(Level level, BlockPos pos) {
        return firstContainingZone(level, pos)
                .filter(ProtectedZone::ignoresWorldRegen)
                .isPresent();
    }

    public synchronized boolean isWorldRegenIgnored(String dimension, BlockPos pos) {
        return firstContainingZone(dimension, pos)
                .filter(ProtectedZone::ignoresWorldRegen)
                .isPresent();
    }

    /**
     * Unlike the per-block queries, any regen-ignoring zone touching the chunk counts, not just
     * the first one found.
     */
    public synchronized boolean isChunkWorldRegenIgnored(String dimension, int chunkX, int chunkZ) {
        return config.zones.stream()
                .filter(ProtectedZone::ignoresWorldRegen)
                .anyMatch(zone -> zone.intersectsChunk(dimension, chunkX, chunkZ));
    }

    // Writes the chunks covered by regen-ignoring zones into the world's data folder.
    public synchronized void exportProtectedChunks() {
        if (server == null) {
            return;
        }

        ProtectedChunksExport export = new ProtectedChunksExport();
        for (ProtectedZone zone : config.zones) {
            if (!zone.ignoresWorldRegen()) {
                continue;
            }

            // An arithmetic shift floors negatives. For centre x=600 and radius 80 this gives
            // chunks 32 to 42. For z=-420 it gives -500>>4 = -32 and -340>>4 = -22. The box is
            // then trimmed by intersectsChunk.
            int minChunkX = (zone.x - zone.radius) >> 4;
            int maxChunkX = (zone.x + zone.radius) >> 4;
            int minChunkZ = (zone.z - zone.radius) >> 4;
            int maxChunkZ = (zone.z + zone.radius) >> 4;

            for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
                for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                    if (zone.intersectsChunk(zone.dimension, chunkX, chunkZ)) {
                        // A chunk covered by several zones appears once per zone.
                        export.protected_chunks.add(new ProtectedChunkEntry(zone.name, zone.zoneType().name(), zone.dimension, chunkX, chunkZ));
                    }
                }
            }
        }

        Path output = server.m_129843_(LevelResource.f_78182_)
                .resolve("data")
                .resolve("dalrara-protection")
                .resolve("protected-chunks.json");
        try {
            Files.createDirectories(output.getParent());
            try (Writer writer = Files.newBufferedWriter(output)) {
                GSON.toJson(export, writer);
            }
        } catch (IOException exception) {
            DalraRaProtectionCore.LOGGER.error("{} Failed to export protected chunks.", "[DalraRa Protection Core]", exception);
        }
    }

    /**
     * Runs only when the file is missing, seeding two sample zones. If writing fails, load's read
     * then fails and ends with no zones.
     */
    private void ensureConfigExists() {
        if (Files.exists(configPath)) {
            return;
        }

        ProtectionConfig defaultConfig = new ProtectionConfig();
        defaultConfig.zones.add(new ProtectedZone("Spawn", ZoneType.SPAWN, "minecraft:overworld", 0, 0, 250));
        defaultConfig.zones.add(new ProtectedZone("Camp Rebelle Alpha", ZoneType.REBEL_CLAIM, "minecraft:overworld", 600, -420, 80));

        try {
            Files.createDirectories(configPath.getParent());
            try (Writer writer = Files.newBufferedWriter(configPath)) {
                GSON.toJson(defaultConfig, writer);
            }
        } catch (IOException exception) {
            DalraRaProtectionCore.LOGGER.error("{} Failed to create default config {}.", "[DalraRa Protection Core]", configPath, exception);
        }
    }

    private void migrateLegacyConfig() {
        if (config.zones == null) {
            config.zones = new ArrayList<>();
        }

        // The legacy list is copied only when the new list is empty. It is then nulled so the save
        // leaves it out.
        if (config.zones.isEmpty() && config.protected_zones != null && !config.protected_zones.isEmpty()) {
            config.zones.addAll(config.protected_zones);
        }

        config.protected_zones = null;
    }

    private void sanitizeZones() {
        // Drops entries without a name or dimension and any radius of 0 or less, then fills
        // missing flags.
        config.zones.removeIf(zone -> zone == null || zone.name == null || zone.name.isBlank() || zone.dimension == null || zone.dimension.isBlank() || zone.radius <= 0);
        for (ProtectedZone zone : config.zones) {
            zone.applyDefaults();
        }
    }

    private String normalizeName(String name) {
        // Null becomes "", so a nameless zone never matches a real name.
        return name == null ? "" : name.toLowerCase(Locale.ROOT).trim();
    }

    /**
     * Field names become the JSON keys of the export file.
     */
    private static class ProtectedChunksExport {
        public final List<ProtectedChunkEntry> protected_chunks = new ArrayList<>();
    }

    private static class ProtectedChunkEntry {
        public final String zone;
        public final String type;
        public final String dimension;
        public final int chunk_x;
        public final int chunk_z;

        private ProtectedChunkEntry(String zone, String type, String dimension, int chunkX, int chunkZ) {
            this.zone = zone;
            this.type = type;
            this.dimension = dimension;
            this.chunk_x = chunkX;
            this.chunk_z = chunkZ;
        }
    }
}
