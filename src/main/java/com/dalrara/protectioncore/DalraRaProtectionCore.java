/*
 * Wires one zone manager, faction bridge, decision service and spawn manager into Forge server
 * events. Block breaks and placements are cancelled when the decision service refuses them,
 * explosion block lists are filtered, and right-clicks are checked against configured zones first
 * and faction rules second. The constructor loads zone and spawn data and publishes the same
 * instances through the static API before registering for events. Each manager gets its server
 * reference only once the server has started. Player login, logout, respawn, damage and death are
 * forwarded to the spawn manager, whose data is saved when the server stops.
 */
package com.dalrara.protectioncore;

import com.mojang.logging.LogUtils;
import com.dalrara.protectioncore.admin.ProtectionBypassManager;
import com.dalrara.protectioncore.api.DalraRaProtectionApi;
import com.dalrara.protectioncore.command.DalraRaProtectCommand;
import com.dalrara.protectioncore.config.ProtectedZone;
import com.dalrara.protectioncore.config.ProtectionZoneManager;
import com.dalrara.protectioncore.integration.FactionCoreProtectionBridge;
import com.dalrara.protectioncore.protection.ProtectionDecisionService;
import com.dalrara.protectioncore.spawn.DalraRaSpawnCommand;
import com.dalrara.protectioncore.spawn.DalraRaSpawnManager;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * DalraRa Protection Core main entrypoint.
 *
 * Responsibilities:
 * - Watch for breaks, places, explosions
 * - Enforce protection via ProtectionDecisionService
 * - Restrict interactions in protected zones
 * - Clear player bypass toggles on disconnect
 * - Handle command registration
 * - Delegate spawn handling to DalraRaSpawnManager
 * - Expose API through DalraRaProtectionApi
 */
@Mod(DalraRaProtectionCore.MOD_ID)
public class DalraRaProtectionCore {
    public static final String MOD_ID = "dalrara_protection_core";
    /**
     * Prepended to this mod's log messages so its lines can be picked out of the shared server
     * log.
     */
    public static final String LOG_PREFIX = "[DalraRa Protection Core]";
    public static final Logger LOGGER = LogUtils.getLogger();
    private final ProtectionZoneManager zoneManager = new ProtectionZoneManager();
    private final FactionCoreProtectionBridge factionBridge = new FactionCoreProtectionBridge();
    /**
     * Shares the zoneManager and factionBridge fields, so its decisions consult the same instances
     * that the right-click handler and the commands use.
     */
    private final ProtectionDecisionService protectionService =
            new ProtectionDecisionService(zoneManager, factionBridge);
    private final DalraRaSpawnManager spawnManager = new DalraRaSpawnManager();

    public DalraRaProtectionCore() {
        zoneManager.load();
        spawnManager.load();
        DalraRaProtectionApi.register(zoneManager, spawnManager, protectionService);
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // The server object first becomes available here, so neither manager holds a server
        // reference during construction or before startup completes.
        zoneManager.attachServer(event.getServer());
        spawnManager.attachServer(event.getServer());
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Server ticks fire in both START and END phases, so filtering to END calls the spawn
        // manager once per tick rather than twice.
        if (event.phase == TickEvent.Phase.END) {
            spawnManager.tick(event.getServer());
        }
    }

    @SubscribeEvent
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        // Accessors that are not a Level are ignored, as is any level whose m_5776_() is true.
        // Cancelling the event is what stops the break.
        if (!(event.getLevel() instanceof Level level) || level.m_5776_()) {
            return;
        }
        if (!protectionService.canModifyBlock(level, event.getPos(), event.getPlayer())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof Level level) || level.m_5776_()) {
            return;
        }
        // Passes the placing entity, which need not be a player, so the decision service must
        // handle any Entity actor.
        if (!protectionService.canModifyBlock(level, event.getPos(), event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onExplosionDetonate(ExplosionEvent.Detonate event) {
        if (event.getLevel().m_5776_()) {
            return;
        }

        // The first source accessor is preferred and the second is used only when it returns null,
        // so the decision service gets whichever entity is known, possibly still null.
        Entity source = event.getExplosion().m_252906_();
        if (source == null) {
            source = event.getExplosion().m_253049_();
        }

        // The event's own affected-block list is handed over, and the returned count is logged
        // only when it is positive.
        int protectedBlocks = protectionService.filterExplosionBlocks(event.getLevel(), event.getAffectedBlocks(), source);
        if (protectedBlocks > 0) {
            LOGGER.debug("{} Filtered {} protected blocks from Forge explosion.", LOG_PREFIX, protectedBlocks);
        }
    }

    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().m_5776_()) {
            return;
        }

        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // A player with an active bypass skips every zone and faction check below.
        if (ProtectionBypassManager.isBypassing(player)) {
            return;
        }

        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        // A configured zone takes precedence. When one contains the position, its flags alone
        // decide and faction rules are never consulted.
        Optional<ProtectedZone> zone = zoneManager.firstContainingZone(level, pos);
        if (zone.isPresent()) {
            ProtectedZone protectedZone = zone.get();
            if (protectedZone.allowsInteract()) {
                return;
            }
            // Containers can still be opened in a zone that forbids general interaction, but only
            // when the zone allows container opening and the block passes isContainerLike.
            if (protectedZone.allowsContainerOpen() && isContainerLike(level, pos)) {
                return;
            }
            // Setting FAIL as the result reports the click as failed instead of leaving the
            // default outcome of a cancelled interaction.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            return;
        }

        // Outside configured zones, four faction checks run in order and any one of them can allow
        // the click. They are: a container in a RebelZone, a container this player may loot, a
        // non-container claim block this player may use, and any position not build-protected for
        // this player's UUID.
        Optional<String> factionZoneType = factionBridge.zoneType(level, pos);
        if (factionZoneType.filter("RebelZone"::equals).isPresent() && isContainerLike(level, pos)) {
            return;
        }
        if (isContainerLike(level, pos) && factionBridge.canLootContainer(player, pos)) {
            return;
        }
        if (!isContainerLike(level, pos) && factionBridge.canInteractClaimBlock(player, pos)) {
            return;
        }
        // Only positions the faction bridge reports as build-protected for this player get past
        // this check and are cancelled below.
        if (!factionBridge.isBuildProtected(level, pos, player.m_20148_())) {
            return;
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The bypass toggle is dropped on logout, so it does not carry over to the next
            // session, and the spawn manager is told through cancelForLogout.
            ProtectionBypassManager.clear(player);
            spawnManager.cancelForLogout(player);
        }
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            spawnManager.handleLogin(player);
        }
    }

    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            spawnManager.handleRespawn(player);
        }
    }

    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        // Every hurt event on a server player is forwarded, whatever its amount or source.
        if (event.getEntity() instanceof ServerPlayer player) {
            spawnManager.cancelForDamage(player);
        }
    }

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            spawnManager.cancelForDeath(player);
        }
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // Both the spawn data and the seen-player data are written while the server is stopping.
        spawnManager.save();
        spawnManager.saveSeenPlayers();
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // The commands receive the same manager instances that the event handlers use.
        DalraRaProtectCommand.register(event.getDispatcher(), zoneManager);
        DalraRaSpawnCommand.register(event.getDispatcher(), spawnManager);
    }

    /**
     * A block counts as container-like in three cases. Its block entity implements Container or
     * MenuProvider, its registry id is in the lootr namespace, or its id path contains chest,
     * barrel, shulker or container. For example, a path of trapped_chest matches by substring even
     * if no block entity is present.
     */
    private boolean isContainerLike(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof Container || blockEntity instanceof MenuProvider) {
            return true;
        }

        ResourceLocation blockId = BuiltInRegistries.f_256975_.m_7981_(
                level.m_8055_(pos).m_60734_()
        );
        if ("lootr".equals(blockId.m_135827_())) {
            return true;
        }

        String path = blockId.m_135815_();
        return path.contains("chest")
                || path.contains("barrel")
                || path.contains("shulker")
                || path.contains("container");
    }
}
