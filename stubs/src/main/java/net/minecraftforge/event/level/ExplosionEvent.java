// Stand-in for Forge's ExplosionEvent: an explosion about to affect its list of block positions.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

import java.util.List;

public class ExplosionEvent extends Event {
    public static class Detonate extends ExplosionEvent {
        private final Level level;
        private final Explosion explosion;
        private final List<BlockPos> affectedBlocks;

        /**
         * The blocks come from the caller's list rather than from the explosion, and there is no
         * list of affected entities.
         */
        public Detonate(Level level, Explosion explosion, List<BlockPos> affectedBlocks) {
            this.level = level;
            this.explosion = explosion;
            this.affectedBlocks = affectedBlocks;
        }

        public Level getLevel() {
            return level;
        }

        public Explosion getExplosion() {
            return explosion;
        }

        public List<BlockPos> getAffectedBlocks() {
            return affectedBlocks;
        }
    }
}
