/*
 * Checks what mod construction, server start and server stop do with files. It covers writing
 * default configs, normalising and repairing loaded configs, exporting protected chunks and saving
 * spawn data on stop. Some tests create TestServer without calling start, so only mod construction
 * runs; the others start it to reach the server events.
 */
package com.dalrara.protectioncore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalrara.protectioncore.api.DalraRaProtectionApi;
import com.dalrara.protectioncore.config.ProtectedZone;
import com.dalrara.protectioncore.config.ZoneType;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraftforge.event.server.ServerStoppingEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir
    Path gameDir;

    @Test
    void constructingTheModWritesTheDefaultConfigsAndPublishesTheZones() throws Exception {
        // The server is not started, yet construction alone writes both default configs and
        // publishes the zones to the API.
        try (TestServer game = new TestServer(gameDir)) {
            String zones = Files.readString(gameDir.resolve("config/dalrara-protection-zones.json"));
            assertTrue(zones.contains("\"Spawn\"") && zones.contains("\"Camp Rebelle Alpha\""), zones);
            assertTrue(Files.readString(gameDir.resolve("config/dalrara-spawn.json")).contains("\"spawn_defined\": false"));
            assertEquals("Spawn", DalraRaProtectionApi.zoneAt(game.overworld(), new BlockPos(0, 64, 0)).orElseThrow().name);
        }
    }

    @Test
    void loadingNormalisesTheZonesAndRepairsTheSpawnConfig() throws Exception {
        // The zones are listed under protected_zones, not zones, and are still read. Afterwards
        // the saved file no longer contains that key.
        TestServer.writeConfig(gameDir, "dalrara-protection-zones.json", """
                {"protected_zones": [
                  {"name": "Old", "type": " spawn ", "dimension": "minecraft:overworld", "x": 0, "z": 0, "radius": 10, "allow_interact": true},
                  {"name": "Odd", "type": "castle", "dimension": "minecraft:overworld", "x": 100, "z": 0, "radius": 10},
                  {"name": " ", "dimension": "minecraft:overworld", "x": 200, "z": 0, "radius": 10},
                  {"name": "Flat", "dimension": "minecraft:overworld", "x": 300, "z": 0, "radius": 0}]}""");
        // A negative delay and a blank dimension are repaired to 0 and minecraft:overworld in the
        // saved file.
        TestServer.writeConfig(gameDir, "dalrara-spawn.json", "{\"spawn_delay_seconds\": -5, \"spawn\": {\"dimension\": \" \"}}");
        try (TestServer game = new TestServer(gameDir)) {
            ProtectedZone old = DalraRaProtectionApi.zoneAt(game.overworld(), new BlockPos(0, 64, 0)).orElseThrow();
            // The type " spawn " is trimmed and matched regardless of case. The explicit
            // allow_interact true is kept, and the SPAWN zone still protects blocks and refuses to
            // open containers.
            assertEquals(ZoneType.SPAWN, old.zoneType());
            assertTrue(old.allowsInteract() && old.protectsBlocks() && !old.allowsContainerOpen());
            // The unknown type castle falls back to REBEL_CLAIM.
            assertEquals(ZoneType.REBEL_CLAIM, DalraRaProtectionApi.zoneAt(game.overworld(), new BlockPos(100, 64, 0)).orElseThrow().zoneType());
            // A blank name drops its zone, and so does a radius of 0.
            assertTrue(DalraRaProtectionApi.zoneAt(game.overworld(), new BlockPos(200, 64, 0)).isEmpty());
            assertTrue(DalraRaProtectionApi.zoneAt(game.overworld(), new BlockPos(300, 64, 0)).isEmpty());
            assertFalse(Files.readString(gameDir.resolve("config/dalrara-protection-zones.json")).contains("protected_zones"));
            String spawn = Files.readString(gameDir.resolve("config/dalrara-spawn.json"));
            assertTrue(spawn.contains("\"spawn_delay_seconds\": 0") && spawn.contains("\"dimension\": \"minecraft:overworld\""), spawn);
        }
    }

    @Test
    void anEmptyOrBrokenZonesFileLeavesNoZones() throws Exception {
        // An empty file and a malformed file both leave no zones, and neither brings back the
        // default Spawn.
        for (String json : new String[] {"", "{\"zones\": [{\"name\": \"Spawn\",, }"}) {
            TestServer.writeConfig(gameDir, "dalrara-protection-zones.json", json);
            try (TestServer game = new TestServer(gameDir)) {
                assertTrue(DalraRaProtectionApi.zoneAt(game.overworld(), new BlockPos(0, 64, 0)).isEmpty(), json);
            }
        }
    }

    @Test
    void serverStartExportsTheChunksThatRegenIgnoringZonesTouch() throws Exception {
        try (TestServer game = new TestServer(gameDir).start()) {
            Set<String> spawnChunks = new HashSet<>();
            // Reads the exported chunk list from the world data directory and keeps the
            // chunk_x,chunk_z pairs tagged with zone Spawn.
            for (JsonElement entry : JsonParser.parseString(Files.readString(
                    gameDir.resolve("world/data/dalrara-protection/protected-chunks.json"))).getAsJsonObject().getAsJsonArray("protected_chunks")) {
                if (entry.getAsJsonObject().get("zone").getAsString().equals("Spawn")) {
                    spawnChunks.add(entry.getAsJsonObject().get("chunk_x") + "," + entry.getAsJsonObject().get("chunk_z"));
                }
            }
            // Radius 250 reaches chunk 15 along an axis, but not the corner chunk 15,15 of its bounding box.
            assertTrue(spawnChunks.containsAll(Set.of("0,0", "15,0", "-16,0", "0,-16")), spawnChunks.toString());
            // Chunk 15,15 starts at block 240,240, about 339 blocks from the centre, which is
            // beyond 250. Along an axis, chunk 15 starts at 240 and chunk -16 ends at -241, both
            // within reach.
            assertFalse(spawnChunks.contains("15,15"));
        }
    }

    @Test
    void serverStoppingSavesTheSpawnConfigAndTheFirstJoinList() throws Exception {
        try (TestServer game = new TestServer(gameDir).start()) {
            Path spawnConfig = gameDir.resolve("config/dalrara-spawn.json");
            Path seenPlayers = gameDir.resolve("world/data/dalrara-protection/spawn-seen-players.json");
            // Both files are deleted first, so their presence afterwards shows that the stopping
            // event wrote them.
            Files.deleteIfExists(spawnConfig);
            Files.deleteIfExists(seenPlayers);
            TestServer.post(new ServerStoppingEvent(game.server));
            assertTrue(Files.exists(spawnConfig) && Files.exists(seenPlayers));
        }
    }
}
