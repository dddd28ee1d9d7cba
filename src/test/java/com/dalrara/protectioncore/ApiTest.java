/*
 * Checks the public protection API against zones read from a config file and against the default
 * zones. It also checks that the explosion mixin is the one named in the mixin config. Each test
 * starts a TestServer in a fresh temporary game directory, so a zones file written before start is
 * the one loaded.
 */
package com.dalrara.protectioncore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalrara.protectioncore.api.DalraRaProtectionApi;
import com.dalrara.protectioncore.mixin.SuperbWarfareCustomExplosionMixin;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApiTest {
    /**
     * WALLS and KEEP are the centres of the two radius-10 zones in the first test. OPEN, at x 50,
     * lies 50 blocks from each of them, so it is outside both.
     */
    private static final BlockPos WALLS = new BlockPos(0, 64, 0);
    private static final BlockPos KEEP = new BlockPos(100, 64, 0);
    private static final BlockPos OPEN = new BlockPos(50, 64, 0);

    @TempDir
    Path gameDir;

    @Test
    void theApiAnswersFromTheLoadedZones() throws Exception {
        TestServer.writeConfig(gameDir, "dalrara-protection-zones.json", """
                {"zones": [
                  {"name": "Walls", "dimension": "minecraft:overworld", "x": 0, "z": 0, "radius": 10, "protect_explosions": false, "ignore_world_regen": false},
                  {"name": "Keep", "dimension": "minecraft:overworld", "x": 100, "z": 0, "radius": 10}]}""");
        try (TestServer game = new TestServer(gameDir).start()) {
            Level level = game.overworld();
            assertEquals("Walls", DalraRaProtectionApi.zoneAt(level, WALLS).orElseThrow().name);
            assertTrue(DalraRaProtectionApi.zoneAt(level, OPEN).isEmpty());
            // Keep sets no ignore_world_regen and is still reported as ignoring world regen, while
            // Walls turns it off.
            assertTrue(DalraRaProtectionApi.isWorldRegenIgnored(level, KEEP));
            assertFalse(DalraRaProtectionApi.isWorldRegenIgnored(level, WALLS));
            // These are chunk coordinates: block x 100 falls in chunk 6 (100 / 16 rounded down),
            // which is Keep's chunk, while chunk 0,0 holds Walls.
            assertTrue(DalraRaProtectionApi.isChunkWorldRegenIgnored("minecraft:overworld", 6, 0));
            assertFalse(DalraRaProtectionApi.isChunkWorldRegenIgnored("minecraft:overworld", 0, 0));
            assertTrue(DalraRaProtectionApi.dalraRaSpawn().isEmpty());
            // With null as the last argument, Walls still refuses the block change because it
            // keeps block protection.
            assertFalse(DalraRaProtectionApi.canModifyBlock(level, WALLS, null));
            assertTrue(DalraRaProtectionApi.canModifyBlock(level, OPEN, null));
            assertTrue(DalraRaProtectionApi.isProtectedPosition(level, WALLS));
            // External destruction is stricter: Walls protects blocks but not against explosions.
            assertTrue(DalraRaProtectionApi.canExplosionAffectBlock(level, WALLS, null));
            assertFalse(DalraRaProtectionApi.canExternalDestructionAffectBlock(level, WALLS, null));
            assertFalse(DalraRaProtectionApi.canExplosionAffectBlock(level, KEEP, null));
        }
    }

    @Test
    void theMixinIsRegisteredAndItsFilterCountsWhatItSpares() throws Exception {
        // Reads the mixin config from the classpath and joins its package with the first mixins
        // entry to form a class name. That name must load as SuperbWarfareCustomExplosionMixin.
        JsonObject config = JsonParser.parseReader(new InputStreamReader(
                getClass().getClassLoader().getResourceAsStream("dalrara_protection_core.mixins.json"))).getAsJsonObject();
        assertEquals(SuperbWarfareCustomExplosionMixin.class, Class.forName(config.get("package").getAsString()
                + "." + config.getAsJsonArray("mixins").get(0).getAsString()));
        // No config is written here, so the default zones apply. Spawn at 0,0 and Camp Rebelle
        // Alpha at 600,-420 cover the first two positions, and x 1000 lies in neither.
        try (TestServer game = new TestServer(gameDir).start()) {
            List<BlockPos> affected = new ArrayList<>(List.of(new BlockPos(0, 64, 0), new BlockPos(600, 64, -420), new BlockPos(1000, 64, 0)));
            // The list must be mutable: the filter removes the spared positions from it in place
            // and returns how many it removed.
            assertEquals(2, DalraRaProtectionApi.filterExplosionBlocks(game.overworld(), affected, null));
            assertEquals(List.of(new BlockPos(1000, 64, 0)), affected);
        }
    }
}
