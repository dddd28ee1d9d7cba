// Stand-in for Minecraft's Explosion: who set it off, directly and indirectly.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;

public class Explosion {
    private final Entity directSource;
    private final Entity indirectSource;

    public Explosion(Entity directSource, Entity indirectSource) {
        this.directSource = directSource;
        this.indirectSource = indirectSource;
    }

    public Entity m_252906_() {
        return directSource;
    }

    public Entity m_253049_() {
        return indirectSource;
    }
}
