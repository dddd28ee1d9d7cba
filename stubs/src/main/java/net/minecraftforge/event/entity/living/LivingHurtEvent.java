// Stand-in for Forge's LivingHurtEvent.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.EntityEvent;

public class LivingHurtEvent extends EntityEvent {
    /**
     * No damage source or amount here, unlike the game's.
     */
    public LivingHurtEvent(Entity entity) {
        super(entity);
    }
}
