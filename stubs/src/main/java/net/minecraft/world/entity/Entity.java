// Stand-in for Minecraft's Entity: where it stands, which way it looks, its permission level, and the
// system messages it receives (printed with its name in front, and kept).
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Entity {
    public final List<String> messages = new CopyOnWriteArrayList<>();
    protected final String name;
    private final UUID uuid;
    private final int permissionLevel;
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private boolean removed;

    public Entity(Level level, UUID uuid, String name, int permissionLevel) {
        this.level = level;
        this.uuid = uuid;
        this.name = name;
        this.permissionLevel = permissionLevel;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public Level m_9236_() {
        return level;
    }

    public BlockPos m_20183_() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public boolean m_213877_() {
        return removed;
    }

    public boolean m_20310_(int level) {
        return permissionLevel >= level;
    }

    /**
     * Every entity here keeps and prints its system messages, while in the game a plain entity
     * ignores them and only a player has them sent to its client.
     */
    public void m_213846_(Component message) {
        messages.add(message.getString());
        System.out.println("[" + name + "] " + message.getString());
    }

    /**
     * Also swaps the level, which the game's moveTo leaves as it is.
     */
    public void moveTo(Level level, double x, double y, double z, float yRot, float xRot) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void setRemoved() {
        removed = true;
    }
}
