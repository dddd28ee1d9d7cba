/*
 * Checks how claims made through the faction API, each with an owner and a claim type, govern
 * breaking, right-clicks and explosions. The claim chunk coordinates put the test blocks, at chunk
 * times 16, inside the claims and away from the default zones. TestServer.post returns true when
 * the event ends up cancelled, so true means the action was refused.
 */
package com.dalrara.protectioncore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalrara.faction.api.DalraRaFactionApi;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Faction claims, far from the default zones; each test claims chunks of its own, because claims
 * are static in the faction API.
 */
class FactionBridgeTest {
    @TempDir
    Path gameDir;

    @Test
    void aStrangerMayNotBreakInAClaimButItsOwnerMay() {
        try (TestServer game = new TestServer(gameDir).start()) {
            ServerPlayer owner = game.join("Owner", 0);
            ServerPlayer stranger = game.join("Stranger", 0);
            // Chunk 312 spans blocks 4992 to 5007, so 5000,5000 lies in it.
            DalraRaFactionApi.claim("minecraft:overworld", 312, 312, owner.m_20148_(), "Claim");
            BlockPos pos = new BlockPos(5000, 64, 5000);

            // The stranger's break is cancelled, while the owner's break goes through.
            assertTrue(TestServer.post(new BlockEvent.BreakEvent(game.overworld(), pos, stranger)));
            assertFalse(TestServer.post(new BlockEvent.BreakEvent(game.overworld(), pos, owner)));
        }
    }

    @Test
    void aStrangerMayOpenAChestInARebelZoneOnlyAndPullALeverNowhere() {
        try (TestServer game = new TestServer(gameDir).start()) {
            ServerPlayer owner = game.join("Owner", 0);
            ServerPlayer stranger = game.join("Stranger", 0);
            // Chunk 400 starts at block 6400, so both the chest and the lever lie in this
            // RebelZone claim.
            DalraRaFactionApi.claim("minecraft:overworld", 400, 400, owner.m_20148_(), "RebelZone");
            BlockPos chest = new BlockPos(6400, 64, 6400);
            BlockPos lever = new BlockPos(6401, 64, 6400);
            game.overworld().setBlock(chest, block("minecraft:chest"));
            game.overworld().setBlock(lever, block("minecraft:lever"));

            // In a RebelZone a stranger may open the chest, but the lever is still refused.
            assertFalse(TestServer.post(new PlayerInteractEvent.RightClickBlock(stranger, game.overworld(), chest)));
            assertTrue(TestServer.post(new PlayerInteractEvent.RightClickBlock(stranger, game.overworld(), lever)));

            // Outside a RebelZone a chest needs loot rights.
            DalraRaFactionApi.claim("minecraft:overworld", 401, 400, owner.m_20148_(), "Claim");
            // Chunk 401 starts at block 6416, one chunk east of the RebelZone, and is claimed as a
            // plain Claim.
            BlockPos guarded = new BlockPos(6416, 64, 6400);
            game.overworld().setBlock(guarded, block("minecraft:chest"));
            // The stranger is refused this chest, while the owner is allowed to open it.
            assertTrue(TestServer.post(new PlayerInteractEvent.RightClickBlock(stranger, game.overworld(), guarded)));
            assertFalse(TestServer.post(new PlayerInteractEvent.RightClickBlock(owner, game.overworld(), guarded)));
        }
    }

    @Test
    void anExplosionOverAClaimsEdgeSparesTheClaimedPositionsOnly() {
        try (TestServer game = new TestServer(gameDir).start()) {
            ServerPlayer owner = game.join("Owner", 0);
            DalraRaFactionApi.claim("minecraft:overworld", 500, 500, owner.m_20148_(), "Claim");
            // x 7998 and 7999 lie in chunk 499, x 8000 and 8001 in the claimed chunk 500.
            List<BlockPos> affected = new ArrayList<>();
            for (int x = 7998; x <= 8001; x++) {
                affected.add(new BlockPos(x, 64, 8000));
            }

            // The Detonate handler edits affected in place and removes the claimed positions x
            // 8000 and 8001.
            TestServer.post(new ExplosionEvent.Detonate(game.overworld(), new Explosion(null, null), affected));
            assertEquals(List.of(new BlockPos(7998, 64, 8000), new BlockPos(7999, 64, 8000)), affected);
        }
    }

    static BlockState block(String id) {
        // Wraps the registry block for the given id in a BlockState. ProtectionTest imports this
        // helper too.
        return new BlockState(BuiltInRegistries.block(ResourceLocation.m_135820_(id)));
    }
}
