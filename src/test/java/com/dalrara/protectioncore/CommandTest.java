package com.dalrara.protectioncore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dalrara.protectioncore.api.DalraRaProtectionApi;
import com.dalrara.protectioncore.config.ProtectedZone;
import com.dalrara.protectioncore.config.ZoneType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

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

            assertEquals(1, game.run(admin, "warcubeprotect add Base 30"));
            ProtectedZone base = DalraRaProtectionApi.zoneAt(game.overworld(), new BlockPos(1000, 0, 2030)).orElseThrow();
            assertEquals("Base", base.name);
            assertEquals(ZoneType.REBEL_CLAIM, base.zoneType());
            assertEquals(30, base.radius);

            admin.moveTo(game.overworld(), -3000, 70, 0, 0, 0);
            assertEquals(1, game.run(admin, "warcubeprotect add \"Camp Nord\" event_zone 40"));
            ProtectedZone camp = DalraRaProtectionApi.zoneAt(game.overworld(), new BlockPos(-3000, 0, 40)).orElseThrow();
            assertEquals("Camp Nord", camp.name);
            assertEquals(ZoneType.EVENT_ZONE, camp.zoneType());

            assertThrows(CommandSyntaxException.class, () -> game.run(admin, "warcubeprotect add Base 0"));
        }
    }
}
