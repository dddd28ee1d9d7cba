/*
 * Drives the warcubeprotect and setwarcubespawn commands through the TestServer dispatcher. Their
 * effect is checked through the protection API, the zones file on disk and the messages sent back.
 * Players come from game.join with a permission level, and run returns the command result, which
 * is 1 for success and 0 for a refusal in these cases. The console helper runs a command as a
 * level-4 source with no player and returns the messages it received.
 */
package com.dalrara.protectioncore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dalrara.protectioncore.admin.ProtectionBypassManager;
import com.dalrara.protectioncore.api.DalraRaProtectionApi;
import com.dalrara.protectioncore.config.ProtectedZone;
import com.dalrara.protectioncore.config.ZoneType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandTest {
    @TempDir
    Path gameDir;

    @Test
    void addCreatesAZoneAtThePlayerWithOrWithoutAType() throws Exception {
        try (TestServer game = new TestServer(gameDir).start()) {
            ServerPlayer admin = game.join("Admin", 2);
            admin.moveTo(game.overworld(), 1000.5, 70, 2000.5, 0, 0);

            // With no type given, the zone gets REBEL_CLAIM and is centred on the player.
            assertEquals(1, game.run(admin, "warcubeprotect add Base 30"));
            // The probe is about 30 blocks along z from the player and at y 0, far below the
            // player's y 70. The zone is still found at its edge, whatever the height.
            ProtectedZone base = DalraRaProtectionApi.zoneAt(game.overworld(), new BlockPos(1000, 0, 2030)).orElseThrow();
            assertEquals("Base", base.name);
            assertEquals(ZoneType.REBEL_CLAIM, base.zoneType());
            assertEquals(30, base.radius);

            admin.moveTo(game.overworld(), -3000, 70, 0, 0, 0);
            // A quoted name may hold a space, and the type is given in lower case yet is stored as
            // EVENT_ZONE.
            assertEquals(1, game.run(admin, "warcubeprotect add \"Camp Nord\" event_zone 40"));
            ProtectedZone camp = DalraRaProtectionApi.zoneAt(game.overworld(), new BlockPos(-3000, 0, 40)).orElseThrow();
            assertEquals("Camp Nord", camp.name);
            assertEquals(ZoneType.EVENT_ZONE, camp.zoneType());

            // A radius of 0 is refused by throwing CommandSyntaxException, not by returning 0.
            assertThrows(CommandSyntaxException.class, () -> game.run(admin, "warcubeprotect add Base 0"));
        }
    }

    @Test
    void reloadRereadsTheZonesFile() throws Exception {
        try (TestServer game = new TestServer(gameDir).start()) {
            // The file is rewritten after start, so only the reload can bring in Fresh. After it,
            // the lookup at 0,0 yields Fresh rather than the default Spawn.
            TestServer.writeConfig(gameDir, "dalrara-protection-zones.json",
                    "{\"zones\": [{\"name\": \"Fresh\", \"dimension\": \"minecraft:overworld\", \"x\": 0, \"z\": 0, \"radius\": 5}]}");
            // A null source is accepted for reload.
            assertEquals(1, game.run(null, "warcubeprotect reload"));
            assertEquals("Fresh", DalraRaProtectionApi.zoneAt(game.overworld(), new BlockPos(0, 64, 0)).orElseThrow().name);
        }
    }

    @Test
    void listDescribesEveryZone() throws Exception {
        try (TestServer game = new TestServer(gameDir).start()) {
            List<String> messages = console(game, "warcubeprotect list");
            // No config is written, so the output covers the default zones. Its third message is
            // the Camp Rebelle Alpha line, which is also passed as the failure text.
            assertEquals(3, messages.size());
            assertTrue(messages.get(2).startsWith("- Camp Rebelle Alpha [REBEL_CLAIM] (minecraft:overworld, x=600, z=-420, radius=80"), messages.get(2));
        }
    }

    @Test
    void infoNamesTheZoneAtThePlayerOrNone() throws Exception {
        try (TestServer game = new TestServer(gameDir).start()) {
            ServerPlayer admin = game.join("Admin", 2);
            // The player joins inside the default Spawn zone, so info succeeds and names it.
            assertEquals(1, game.run(admin, "warcubeprotect info"));
            assertTrue(admin.messages.get(0).contains("Zone actuelle: Spawn ["), admin.messages.get(0));
            // z 251 is just past Spawn's radius of 250, so info returns 0 and reports that there
            // is no zone.
            admin.moveTo(game.overworld(), 0, 64, 251, 0, 0);
            assertEquals(0, game.run(admin, "warcubeprotect info"));
            assertTrue(admin.messages.get(1).contains("Aucune zone"));
        }
    }

    @Test
    void aConsoleSourceIsToldThatAPlayerMustRunIt() throws Exception {
        try (TestServer game = new TestServer(gameDir).start()) {
            // Each of these commands, run from a console source, answers with the same message
            // ending.
            for (String command : List.of("warcubeprotect info", "warcubeprotect bypass", "warcubeprotect add Base 30", "setwarcubespawn")) {
                assertTrue(console(game, command).get(0).endsWith("doit etre executee par un joueur."), command);
            }
        }
    }

    @Test
    void bypassTogglesOrSetsAndLogoutClearsIt() throws Exception {
        try (TestServer game = new TestServer(gameDir).start()) {
            ServerPlayer admin = game.join("Admin", 2);
            // A bare bypass toggles the state, while on and off set it, so a repeated on leaves it
            // enabled.
            game.run(admin, "warcubeprotect bypass");
            assertTrue(ProtectionBypassManager.isEnabled(admin));
            game.run(admin, "warcubeprotect bypass");
            assertFalse(ProtectionBypassManager.isEnabled(admin));
            game.run(admin, "warcubeprotect bypass on");
            game.run(admin, "warcubeprotect bypass on");
            assertTrue(ProtectionBypassManager.isEnabled(admin));
            game.run(admin, "warcubeprotect bypass off");
            assertFalse(ProtectionBypassManager.isEnabled(admin));
            game.run(admin, "warcubeprotect bypass on");
            // Posting the logout event clears the toggle.
            TestServer.post(new PlayerEvent.PlayerLoggedOutEvent(admin));
            assertFalse(ProtectionBypassManager.isEnabled(admin));
        }
    }

    @Test
    void removeSavesAndRefusesAnUnknownName() throws Exception {
        try (TestServer game = new TestServer(gameDir).start()) {
            // The name is given with a doubled space, in lower case and with a trailing space, yet
            // it still matches Camp Rebelle Alpha. The removal is also saved to the zones file.
            assertEquals(1, game.run(null, "warcubeprotect remove  camp rebelle alpha "));
            assertTrue(DalraRaProtectionApi.zoneAt(game.overworld(), new BlockPos(600, 64, -420)).isEmpty());
            assertFalse(Files.readString(gameDir.resolve("config/dalrara-protection-zones.json")).contains("Camp Rebelle Alpha"));
            assertTrue(console(game, "warcubeprotect remove Nowhere").get(0).contains("Zone introuvable: Nowhere"));
        }
    }

    @Test
    void settypeResetsTheFlagsAndRefusesAnUnknownTypeOrName() throws Exception {
        // Spawn is written with protect_blocks false, a flag that the later settype has to reset.
        TestServer.writeConfig(gameDir, "dalrara-protection-zones.json",
                "{\"zones\": [{\"name\": \"Spawn\", \"type\": \"SPAWN\", \"dimension\": \"minecraft:overworld\", \"x\": 0, \"z\": 0, \"radius\": 5, \"protect_blocks\": false}]}");
        try (TestServer game = new TestServer(gameDir).start()) {
            assertEquals(1, game.run(null, "warcubeprotect settype Spawn event_zone"));
            ProtectedZone spawn = DalraRaProtectionApi.zoneAt(game.overworld(), new BlockPos(0, 64, 0)).orElseThrow();
            assertEquals(ZoneType.EVENT_ZONE, spawn.zoneType());
            // Both flags are true after settype although protect_blocks was false before, so the
            // new type's flags replace the custom one.
            assertTrue(spawn.protectsBlocks() && spawn.allowsInteract());
            assertTrue(Files.readString(gameDir.resolve("config/dalrara-protection-zones.json")).contains("EVENT_ZONE"));
            // Unlike ZoneType.parse, which falls back to REBEL_CLAIM, the command refuses an
            // unknown type.
            assertTrue(console(game, "warcubeprotect settype Spawn castle").get(0).contains("Type invalide"));
            assertTrue(console(game, "warcubeprotect settype Nowhere spawn").get(0).contains("Zone introuvable"));
        }
    }

    /**
     * Runs the command through the dispatcher directly, so a CommandSyntaxException reaches the
     * test. It returns the messages the console source collected, in order.
     */
    private static List<String> console(TestServer game, String command) throws CommandSyntaxException {
        CommandSourceStack console = new CommandSourceStack(null, 4);
        game.dispatcher.execute(command, console);
        return console.messages;
    }
}
