// Stand-in for Forge's LivingDeathEvent.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.EntityEvent;

public class LivingDeathEvent extends EntityEvent {
    /**
     * Takes no damage source, unlike the game's event.
     */
    public LivingDeathEvent(Entity entity) {
        super(entity);
    }
}
