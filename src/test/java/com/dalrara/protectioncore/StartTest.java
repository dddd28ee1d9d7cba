package com.dalrara.protectioncore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalrara.protectioncore.api.DalraRaProtectionApi;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir
    Path gameDir;

    @Test
    void constructingTheModWritesTheDefaultConfigsAndPublishesTheZones() throws Exception {
        try (TestServer game = new TestServer(gameDir)) {
            String zones = Files.readString(gameDir.resolve("config/dalrara-protection-zones.json"));
            assertTrue(zones.contains("\"Spawn\"") && zones.contains("\"Camp Rebelle Alpha\""), zones);
            assertTrue(Files.readString(gameDir.resolve("config/dalrara-spawn.json")).contains("\"spawn_defined\": false"));
            assertEquals("Spawn", DalraRaProtectionApi.zoneAt(game.overworld(), new BlockPos(0, 64, 0)).orElseThrow().name);
        }
    }
}
