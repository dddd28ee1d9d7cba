/*
 * Checks the /spawn teleport with its delay and its cancellations, the setwarcubespawn command,
 * and the teleports on first join and on respawn. It also checks how spawn config options change
 * these. Tests that need their own spawn config write dalrara-spawn.json before start. The
 * zero-delay test uses two subdirectories so that each server gets its own config. Players join at
 * 0,64,0, and the vanilla shared spawn that /spawn falls back to puts them at 0.5,64,0.5.
 */
package com.dalrara.protectioncore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalrara.protectioncore.api.DalraRaProtectionApi;
import com.dalrara.protectioncore.spawn.DalraRaSpawnPoint;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpawnTest {
    /**
     * The JSON is left without its closing brace, so callers append further keys or just the
     * brace.
     */
    private static final String DEFINED = "{\"spawn_defined\": true, \"spawn\": {\"dimension\": \"minecraft:overworld\", \"x\": 100, \"y\": 70, \"z\": 100}";

    @TempDir
    Path gameDir;

    @Test
    void setwarcubespawnSavesThePlayersPositionAndRotation() throws Exception {
        try (TestServer game = new TestServer(gameDir).start()) {
            ServerPlayer admin = game.join("Admin", 2);
            // The player moves into the nether with yaw 90 and pitch 15, and the saved spawn must
            // keep all of these.
            admin.moveTo(game.level("minecraft:the_nether"), 12.5, 80, -3.25, 90, 15);
            assertEquals(1, game.run(admin, "setwarcubespawn"));
            DalraRaSpawnPoint spawn = DalraRaProtectionApi.dalraRaSpawn().orElseThrow();
            assertEquals("(minecraft:the_nether, x=12.5, y=80.0, z=-3.25, yaw=90.0, pitch=15.0)", spawn.describe());
            // The command also writes the spawn config with spawn_defined true.
            assertTrue(Files.readString(gameDir.resolve("config/dalrara-spawn.json")).contains("\"spawn_defined\": true"));
        }
    }

    @Test
    void spawnTeleportsAfterTheDelayOneAtATimeFallingBackToTheVanillaSpawn() throws Exception {
        try (TestServer game = new TestServer(gameDir).start()) {
            ServerPlayer player = game.join("Player", 0);
            player.moveTo(game.overworld(), 5, 64, 5, 0, 0);
            assertEquals(1, game.run(player, "spawn"));
            // A second /spawn while one is still pending is refused with 0.
            assertEquals(0, game.run(player, "spawn"));
            // With the default delay, 199 ticks leave the player in place and the 200th tick
            // teleports.
            game.tick(199);
            assertAt(player, 5, 64, 5);
            game.tick(1);
            // No DalraRa spawn is defined by default, so the vanilla shared spawn is used.
            assertAt(player, 0.5, 64, 0.5);
        }
    }

    @Test
    void movingPastTheToleranceOrBeingHurtCancels() throws Exception {
        try (TestServer game = new TestServer(gameDir).start()) {
            ServerPlayer still = game.join("Still", 0);
            ServerPlayer walker = game.join("Walker", 0);
            ServerPlayer hurt = game.join("Hurt", 0);
            for (ServerPlayer player : new ServerPlayer[] {still, walker, hurt}) {
                player.moveTo(game.overworld(), 5, 64, 5, 0, 0);
                game.run(player, "spawn");
            }
            // Still moves 0.5 on each horizontal axis and is teleported, while walker moves 0.6 on
            // x and is cancelled. The tolerance therefore lies between these offsets.
            still.moveTo(game.overworld(), 5.5, 64, 5.5, 0, 0);
            walker.moveTo(game.overworld(), 5.6, 64, 5.5, 0, 0);
            // A hurt event cancels the teleport even without any movement.
            TestServer.post(new LivingHurtEvent(hurt));
            game.tick(200);
            assertAt(still, 0.5, 64, 0.5);
            assertAt(walker, 5.6, 64, 5.5);
            assertAt(hurt, 5, 64, 5);
            assertTrue(walker.messages.contains("[DalraRa Spawn] Teleportation annulee : mouvement detecte."));
        }
    }

    @Test
    void deathAndLogoutCancelAPendingTeleport() throws Exception {
        try (TestServer game = new TestServer(gameDir).start()) {
            ServerPlayer dying = game.join("Dying", 0);
            ServerPlayer leaving = game.join("Leaving", 0);
            game.run(dying, "spawn");
            game.run(leaving, "spawn");
            // Both players stay at their join position after the delay, since death and logout
            // cancel their pending teleports.
            TestServer.post(new LivingDeathEvent(dying));
            TestServer.post(new PlayerEvent.PlayerLoggedOutEvent(leaving));
            game.tick(200);
            assertAt(dying, 0, 64, 0);
            assertAt(leaving, 0, 64, 0);
        }
    }

    @Test
    void aZeroDelayTeleportsAtOnceAndNoSpawnWithoutFallbackRefuses() throws Exception {
        Path instant = gameDir.resolve("instant");
        // spawn_delay_seconds 0 makes /spawn teleport within the command itself, before any tick.
        TestServer.writeConfig(instant, "dalrara-spawn.json", DEFINED + ", \"spawn_delay_seconds\": 0}");
        try (TestServer game = new TestServer(instant).start()) {
            ServerPlayer player = game.join("Player", 0);
            assertEquals(1, game.run(player, "spawn"));
            assertAt(player, 100, 70, 100);
        }
        Path none = gameDir.resolve("none");
        // There is no defined spawn and the fallback is disabled, so /spawn refuses.
        TestServer.writeConfig(none, "dalrara-spawn.json", "{\"fallback_to_vanilla_shared_spawn\": false}");
        try (TestServer game = new TestServer(none).start()) {
            ServerPlayer player = game.join("Player", 0);
            assertEquals(0, game.run(player, "spawn"));
            assertEquals("[DalraRa Spawn] Aucun spawn DalraRa defini.", player.messages.get(0));
        }
    }

    @Test
    void aFirstJoinTeleportsOnceAcrossARestart() throws Exception {
        TestServer.writeConfig(gameDir, "dalrara-spawn.json", DEFINED + "}");
        try (TestServer game = new TestServer(gameDir).start()) {
            ServerPlayer player = game.join("Player", 0);
            // One tick lets the first-join teleport run.
            game.tick(1);
            assertAt(player, 100, 70, 100);
            // Stopping saves the seen-player list, so after the restart in the same directory the
            // player is no longer new and stays at the join position.
            TestServer.post(new ServerStoppingEvent(game.server));
        }
        try (TestServer game = new TestServer(gameDir).start()) {
            ServerPlayer player = game.join("Player", 0);
            game.tick(1);
            assertAt(player, 0, 64, 0);
        }
    }

    @Test
    void respawnGoesToTheSpawnUnlessAVanillaRespawnPositionIsRespected() throws Exception {
        // With teleport_first_join false, joining moves no one, so only the respawn events move
        // players.
        TestServer.writeConfig(gameDir, "dalrara-spawn.json", DEFINED + ", \"teleport_first_join\": false}");
        try (TestServer game = new TestServer(gameDir).start()) {
            ServerPlayer homeless = game.join("Homeless", 0);
            ServerPlayer bedded = game.join("Bedded", 0);
            // Bedded has a respawn position and keeps the join position after respawning, while
            // homeless is sent to the DalraRa spawn.
            bedded.setRespawnPosition(new BlockPos(50, 64, 50));
            TestServer.post(new PlayerEvent.PlayerRespawnEvent(homeless));
            TestServer.post(new PlayerEvent.PlayerRespawnEvent(bedded));
            game.tick(1);
            assertAt(homeless, 100, 70, 100);
            assertAt(bedded, 0, 64, 0);
        }
    }

    private static void assertAt(ServerPlayer player, double x, double y, double z) {
        // Compares all three coordinates as one string, so a failure shows the whole position.
        // Doubles print with a decimal point, so 0 reads as 0.0 on both sides.
        assertEquals(x + " " + y + " " + z, player.m_20185_() + " " + player.m_20186_() + " " + player.m_20189_());
    }
}
