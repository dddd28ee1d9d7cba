/*
 * Holds spawn settings with default values, and sanitize repairs values that would be unusable.
 */
package com.dalrara.protectioncore.spawn;

public class DalraRaSpawnConfig {
    public boolean spawn_defined = false;
    public DalraRaSpawnPoint spawn = new DalraRaSpawnPoint();
    public int spawn_delay_seconds = 10;
    public boolean cancel_on_damage = true;
    public boolean cancel_on_move = true;
    public double move_tolerance = 0.75D;
    public boolean teleport_first_join = true;
    public boolean respect_vanilla_respawn = true;
    public boolean force_respawn_at_dalrara_spawn = false;
    public boolean fallback_to_vanilla_shared_spawn = true;

    /**
     * Clamps in place: a delay of -5 becomes 0, and a move_tolerance of 0.01 becomes 0.05. A null
     * spawn is replaced, and a blank or null dimension becomes minecraft:overworld.
     */
    public void sanitize() {
        if (spawn == null) spawn = new DalraRaSpawnPoint();
        if (spawn.dimension == null || spawn.dimension.isBlank()) spawn.dimension = "minecraft:overworld";
        if (spawn_delay_seconds < 0) spawn_delay_seconds = 0;
        if (move_tolerance < 0.05D) move_tolerance = 0.05D;
    }
}
