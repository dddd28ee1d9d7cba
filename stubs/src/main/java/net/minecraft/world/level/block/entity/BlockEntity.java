// Stand-in for Minecraft's BlockEntity: the data a block such as a chest keeps.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
