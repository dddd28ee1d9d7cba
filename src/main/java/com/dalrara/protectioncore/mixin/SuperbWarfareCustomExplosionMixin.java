/*
 * Hooks the start of processBlockList in an optional external explosion class, so protected
 * positions are removed from its block collection before that method handles it. The target's
 * shadowed level and entity fields feed DalraRaProtectionApi.filterExplosionBlocks. The removed
 * count is used only for a debug log line.
 */
package com.dalrara.protectioncore.mixin;

import com.dalrara.protectioncore.DalraRaProtectionCore;
import com.dalrara.protectioncore.api.DalraRaProtectionApi;

import java.util.Collection;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Compatibility-only mixin for Superb Warfare's custom explosion block-application path.
 * The target class is optional; if the injection cannot be applied it is skipped.
 */
@Pseudo
@Mixin(targets = "com.atsuishio.superbwarfare.tools.CustomExplosion", remap = false)
public abstract class SuperbWarfareCustomExplosionMixin {

    /**
     * Read from the target explosion instance. The entity is passed on as the explosion source.
     */
    @Shadow(remap = false) @Final private Level level;
    @Shadow(remap = false) @Final private Entity entity;

    /**
     * Runs at HEAD, so the collection is edited before the original code walks it. require = 0
     * lets loading continue when the method cannot be found.
     */
    @Inject(method = "processBlockList", at = @At("HEAD"), require = 0, remap = false)
    private void dalrara$filterProtectedExplosionBlocks(Collection<? extends BlockPos> affectedBlocks, CallbackInfo callback) {
        // Removes positions in place, so the collection passed in must allow removal through its
        // iterator.
        int protectedBlocks = DalraRaProtectionApi.filterExplosionBlocks(this.level, affectedBlocks, this.entity);
        if (protectedBlocks > 0) {
            DalraRaProtectionCore.LOGGER.debug("{} Filtered {} protected blocks from Superb Warfare custom explosion.", "[DalraRa Protection Core]", protectedBlocks);
        }
    }
}
