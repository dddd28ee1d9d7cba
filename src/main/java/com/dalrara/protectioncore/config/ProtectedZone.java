/*
 * Holds one protected zone: a named circle with a centre at x/z, a radius and a dimension id, plus
 * five flags. Gson reads and writes it through its public fields. The flags are nullable Booleans
 * so that a missing JSON key stays null until applyDefaults fills it from the zone type. The
 * getters read null as false. Geometry tests compare squared distances in long arithmetic, both
 * against single blocks and against 16x16 chunks.
 */
package com.dalrara.protectioncore.config;

import net.minecraft.core.BlockPos;

public class ProtectedZone {
    public String name;
    public String type;
    public String dimension;
    public int x;
    public int z;
    public int radius;
    public Boolean protect_blocks;
    public Boolean protect_explosions;
    public Boolean allow_container_open;
    public Boolean allow_interact;
    public Boolean ignore_world_regen;

    /**
     * Leaves every field null or zero, with no defaults applied. Callers run applyDefaults
     * afterwards, as sanitizeZones does.
     */
    public ProtectedZone() {
    }

    public ProtectedZone(String name, String dimension, int x, int z, int radius) {
        this(name, ZoneType.REBEL_CLAIM, dimension, x, z, radius);
    }

    public ProtectedZone(String name, ZoneType type, String dimension, int x, int z, int radius) {
        this.name = name;
        this.type = type.name();
        this.dimension = dimension;
        this.x = x;
        this.z = z;
        this.radius = radius;
        applyDefaults();
    }

    /**
     * The boundary is inclusive. With centre (0,0) and radius 250, block (150,200) gives 22500 +
     * 40000 = 62500 = 250², which counts as inside. Working in long keeps large coordinates from
     * overflowing the squares.
     */
    public boolean contains(String candidateDimension, BlockPos pos) {
        if (!dimension.equals(candidateDimension)) {
            return false;
        }

        long dx = (long) pos.m_123341_() - x;
        long dz = (long) pos.m_123343_() - z;
        long radiusSquared = (long) radius * radius;
        return dx * dx + dz * dz <= radiusSquared;
    }

    // Circle/square test: distance from the zone center to the nearest block of the chunk.
    public boolean intersectsChunk(String candidateDimension, int chunkX, int chunkZ) {
        if (!dimension.equals(candidateDimension)) {
            return false;
        }

        // Shifting left by 4 multiplies by 16, so chunk -1 spans blocks -16 to -1.
        int minBlockX = chunkX << 4;
        int minBlockZ = chunkZ << 4;
        int maxBlockX = minBlockX + 15;
        int maxBlockZ = minBlockZ + 15;
        // Clamping the centre into the chunk gives its nearest block. With centre (0,0), radius 10
        // and chunk (1,0), the nearest block is (16,0), and 256 > 100 means no intersection.
        long nearestX = clamp(x, minBlockX, maxBlockX);
        long nearestZ = clamp(z, minBlockZ, maxBlockZ);
        long dx = nearestX - x;
        long dz = nearestZ - z;
        long radiusSquared = (long) radius * radius;
        return dx * dx + dz * dz <= radiusSquared;
    }

    public ZoneType zoneType() {
        return ZoneType.parse(type, name);
    }

    public boolean protectsBlocks() {
        return Boolean.TRUE.equals(protect_blocks);
    }

    public boolean protectsExplosions() {
        return Boolean.TRUE.equals(protect_explosions);
    }

    public boolean allowsContainerOpen() {
        return Boolean.TRUE.equals(allow_container_open);
    }

    public boolean allowsInteract() {
        return Boolean.TRUE.equals(allow_interact);
    }

    public boolean ignoresWorldRegen() {
        return Boolean.TRUE.equals(ignore_world_regen);
    }

    /**
     * The flags are cleared first so the new type's defaults overwrite every flag, not just the
     * unset ones.
     */
    public void setType(ZoneType zoneType) {
        this.type = zoneType.name();
        this.protect_blocks = null;
        this.protect_explosions = null;
        this.allow_container_open = null;
        this.allow_interact = null;
        this.ignore_world_regen = null;
        applyDefaults();
    }

    /**
     * Rewrites type to the canonical constant name and fills only the flags that are still null.
     * SPAWN defaults to blocking containers and interaction, while the other types allow both.
     */
    public void applyDefaults() {
        ZoneType zoneType = zoneType();
        this.type = zoneType.name();
        if (zoneType == ZoneType.SPAWN) {
            defaultIfUnset(true, true, false, false, true);
        } else if (zoneType == ZoneType.REBEL_CLAIM) {
            defaultIfUnset(true, true, true, true, true);
        } else {
            defaultIfUnset(true, true, true, true, true);
        }
    }

    /**
     * Prints effective values, so an unset flag shows as false.
     */
    public String describe() {
        return name + " [" + zoneType().name() + "] (" + dimension + ", x=" + x + ", z=" + z + ", radius=" + radius
                + ", blocks=" + protectsBlocks()
                + ", explosions=" + protectsExplosions()
                + ", containers=" + allowsContainerOpen()
                + ", interact=" + allowsInteract()
                + ", regenIgnore=" + ignoresWorldRegen()
                + ")";
    }

    private void defaultIfUnset(boolean blocks, boolean explosions, boolean containers, boolean interact, boolean regenIgnore) {
        if (this.protect_blocks == null) {
            this.protect_blocks = blocks;
        }
        if (this.protect_explosions == null) {
            this.protect_explosions = explosions;
        }
        if (this.allow_container_open == null) {
            this.allow_container_open = containers;
        }
        if (this.allow_interact == null) {
            this.allow_interact = interact;
        }
        if (this.ignore_world_regen == null) {
            this.ignore_world_regen = regenIgnore;
        }
    }

    private long clamp(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }
}
