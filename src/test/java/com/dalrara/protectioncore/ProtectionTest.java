/*
 * Checks zone protection as players meet it through posted events: breaking, placing, right-clicks
 * and explosions. It also covers the bypass and a faction API that throws. Unless a test writes
 * its own zones file, the default Spawn zone centred at 0,0 with radius 250 applies. The helpers
 * post one event each and report whether it was cancelled, and explode returns the positions left
 * in the explosion's list.
 */
package com.dalrara.protectioncore;

import static com.dalrara.protectioncore.FactionBridgeTest.block;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalrara.faction.api.DalraRaFactionApi;
import com.dalrara.protectioncore.admin.ProtectionBypassManager;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProtectionTest {
    /**
     * 10,10 lies inside the default Spawn. 1000,1000 is in no default zone, because Camp Rebelle
     * Alpha at 600,-420 with radius 80 is far off.
     */
    private static final BlockPos IN_SPAWN = new BlockPos(10, 64, 10);
    private static final BlockPos OUTSIDE = new BlockPos(1000, 64, 1000);

    @TempDir
    Path gameDir;

    @Test
    void breakingIsDeniedInAZoneUnlessAnOpBypasses() throws Exception {
        try (TestServer game = new TestServer(gameDir).start()) {
            ServerPlayer player = game.join("Player", 0);
            ServerPlayer op = game.join("Op", 2);
            assertTrue(breaks(game.overworld(), IN_SPAWN, player));
            assertFalse(breaks(game.overworld(), OUTSIDE, player));
            // Level 2 alone is not enough: the op is refused until the bypass is switched on.
            assertTrue(breaks(game.overworld(), IN_SPAWN, op));
            game.run(op, "warcubeprotect bypass on");
            assertFalse(breaks(game.overworld(), IN_SPAWN, op));
        }
    }

    @Test
    void theBypassNeedsBothTheToggleAndPermissionLevelTwo() {
        try (TestServer game = new TestServer(gameDir).start()) {
            ServerPlayer player = game.join("Player", 1);
            // The toggle is set directly, without the command, to show that a level-1 player with
            // the toggle on is still refused.
            ProtectionBypassManager.enable(player);
            assertTrue(breaks(game.overworld(), IN_SPAWN, player));
        }
    }

    @Test
    void placingFollowsTheSameRules() {
        try (TestServer game = new TestServer(gameDir).start()) {
            ServerPlayer player = game.join("Player", 0);
            assertTrue(TestServer.post(new BlockEvent.EntityPlaceEvent(game.overworld(), IN_SPAWN, player)));
            assertFalse(TestServer.post(new BlockEvent.EntityPlaceEvent(game.overworld(), OUTSIDE, player)));
        }
    }

    @Test
    void anExplosionSparesTheZoneUpToItsEdgeInItsDimensionOnly() {
        try (TestServer game = new TestServer(gameDir).start()) {
            // Positions 249 and 250 lie within Spawn's radius of 250, so the edge counts as inside
            // and they are spared. Positions 251 and 252 stay in the list.
            assertEquals(List.of(new BlockPos(251, 64, 0), new BlockPos(252, 64, 0)), explode(game.overworld(), 249, 252));
            // No zone is set in the nether, so all four positions stay there.
            assertEquals(4, explode(game.level("minecraft:the_nether"), 249, 252).size());
        }
    }

    @Test
    void theFirstContainingZoneDecides() throws Exception {
        // Open, with radius 10 and no explosion protection, is listed before Closed, which has
        // radius 20 and the same centre.
        TestServer.writeConfig(gameDir, "dalrara-protection-zones.json", """
                {"zones": [
                  {"name": "Open", "dimension": "minecraft:overworld", "x": 0, "z": 0, "radius": 10, "protect_explosions": false},
                  {"name": "Closed", "dimension": "minecraft:overworld", "x": 0, "z": 0, "radius": 20}]}""");
        try (TestServer game = new TestServer(gameDir).start()) {
            // x 9 and 10 lie in both zones, and Open decides because it comes first, so those
            // positions stay. x 11 and 12 lie in Closed only and are spared.
            assertEquals(List.of(new BlockPos(9, 64, 0), new BlockPos(10, 64, 0)), explode(game.overworld(), 9, 12));
        }
    }

    @Test
    void aZoneAloneDecidesARightClick() throws Exception {
        TestServer.writeConfig(gameDir, "dalrara-protection-zones.json", """
                {"zones": [
                  {"name": "Spawn", "type": "SPAWN", "dimension": "minecraft:overworld", "x": 0, "z": 0, "radius": 10},
                  {"name": "Market", "dimension": "minecraft:overworld", "x": 9000, "z": 0, "radius": 10, "allow_interact": false},
                  {"name": "Camp", "dimension": "minecraft:overworld", "x": 9600, "z": 0, "radius": 10}]}""");
        try (TestServer game = new TestServer(gameDir).start()) {
            ServerPlayer player = game.join("Player", 0);
            Level level = game.overworld();
            level.setBlock(new BlockPos(0, 64, 0), block("minecraft:chest"));
            level.setBlock(new BlockPos(9000, 64, 0), block("minecraft:chest"));
            level.setBlock(new BlockPos(9001, 64, 0), block("minecraft:furnace"));
            level.setBlockEntity(new BlockPos(9001, 64, 0), new ContainerEntity());
            // A claim of someone else under the Camp zone, which allows interaction.
            DalraRaFactionApi.claim("minecraft:overworld", 600, 0, game.join("Owner", 0).m_20148_(), "Claim");

            // The SPAWN zone refuses the chest and sets the event's cancellation result to FAIL.
            PlayerInteractEvent.RightClickBlock spawnChest = new PlayerInteractEvent.RightClickBlock(player, level, new BlockPos(0, 64, 0));
            assertTrue(TestServer.post(spawnChest));
            assertEquals(InteractionResult.FAIL, spawnChest.getCancellationResult());
            // In Market, whose allow_interact is false, the chest and the furnace backed by a
            // container block entity can still be used. A right-click at 9002, where no block was
            // placed, is refused.
            assertFalse(uses(level, new BlockPos(9000, 64, 0), player));
            assertFalse(uses(level, new BlockPos(9001, 64, 0), player));
            assertTrue(uses(level, new BlockPos(9002, 64, 0), player));
            // Chunk 600 starts at block 9600, so this position lies both in Camp and in another
            // player's claim. Camp allows the right-click, and the claim does not override it.
            assertFalse(uses(level, new BlockPos(9600, 64, 0), player));
        }
    }

    @Test
    void aFailingFactionApiLeavesTheZonesAloneInForce() {
        try (TestServer game = new TestServer(gameDir).start()) {
            ServerPlayer stranger = game.join("Stranger", 0);
            // A claim without a zone type makes the API's zone-type lookup throw.
            DalraRaFactionApi.claim("minecraft:overworld", 700, 0, game.join("Owner", 0).m_20148_(), null);
            // Chunk 700 starts at block 11200.
            BlockPos claimed = new BlockPos(11200, 64, 0);
            // Before any zone-type lookup has run, the claim still protects the block from the
            // stranger.
            assertTrue(breaks(game.overworld(), claimed, stranger));

            // Once the right-click has made the lookup throw, the claim no longer refuses the
            // stranger's break, while the Spawn zone still does.
            assertFalse(uses(game.overworld(), claimed, stranger));
            assertFalse(breaks(game.overworld(), claimed, stranger));
            assertTrue(breaks(game.overworld(), IN_SPAWN, stranger));
        }
    }

    private static boolean breaks(Level level, BlockPos pos, ServerPlayer player) {
        return TestServer.post(new BlockEvent.BreakEvent(level, pos, player));
    }

    private static boolean uses(Level level, BlockPos pos, ServerPlayer player) {
        return TestServer.post(new PlayerInteractEvent.RightClickBlock(player, level, pos));
    }

    /** Explodes the positions x = from..to at y 64, z 0, and returns those the explosion still affects. */
    private static List<BlockPos> explode(Level level, int from, int to) {
        // The handler removes spared positions from this list in place, so the same list is
        // returned.
        List<BlockPos> affected = new ArrayList<>();
        for (int x = from; x <= to; x++) {
            affected.add(new BlockPos(x, 64, 0));
        }
        TestServer.post(new ExplosionEvent.Detonate(level, new Explosion(null, null), affected));
        return affected;
    }

    /**
     * Lets the furnace at 9001 carry a block entity that is also a Container.
     */
    private static class ContainerEntity extends BlockEntity implements Container {
    }
}
