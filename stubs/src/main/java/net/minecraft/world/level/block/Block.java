// Stand-in for Minecraft's Block: a block type, known by the id BuiltInRegistries gives it.
package net.minecraft.world.level.block;

public class Block {
}
