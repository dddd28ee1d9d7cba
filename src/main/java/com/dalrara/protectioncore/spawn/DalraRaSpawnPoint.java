package com.dalrara.protectioncore.spawn;

/**
 * The spawn object of the spawn config, where the field names are the JSON keys.
 */
public class DalraRaSpawnPoint {
    public String dimension = "minecraft:overworld";
    public double x;
    public double y;
    public double z;
    public float yaw;
    public float pitch;

    public DalraRaSpawnPoint() {
    }

    public DalraRaSpawnPoint(String dimension, double x, double y, double z, float yaw, float pitch) {
        this.dimension = dimension;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public String describe() {
        return "(" + dimension + ", x=" + x + ", y=" + y + ", z=" + z + ", yaw=" + yaw + ", pitch=" + pitch + ")";
    }
}
