// Stand-in for Forge's BlockEvent: a block broken by a player or placed by an entity.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.Event;

/**
 * These events carry no block state or snapshot, unlike the game's break and place events, and the
 * breaker may be any entity rather than a Player.
 */
public class BlockEvent extends Event {
    private final LevelAccessor level;
    private final BlockPos pos;
    private final Entity entity;

    public BlockEvent(LevelAccessor level, BlockPos pos, Entity entity) {
        this.level = level;
        this.pos = pos;
        this.entity = entity;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public static class BreakEvent extends BlockEvent {
        public BreakEvent(LevelAccessor level, BlockPos pos, Entity player) {
            super(level, pos, player);
        }

        public Entity getPlayer() {
            return super.entity;
        }
    }

    public static class EntityPlaceEvent extends BlockEvent {
        public EntityPlaceEvent(LevelAccessor level, BlockPos pos, Entity entity) {
            super(level, pos, entity);
        }

        public Entity getEntity() {
            return super.entity;
        }
    }
}
