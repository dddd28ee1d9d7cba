// Stand-in for Minecraft's BuiltInRegistries: the block registry, where a block id is registered on first use.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BuiltInRegistries {
    private static final Map<ResourceLocation, Block> BLOCKS = new ConcurrentHashMap<>();

    public static final Registry<Block> f_256975_ = block -> BLOCKS.entrySet().stream()
            .filter(entry -> entry.getValue() == block)
            .map(Map.Entry::getKey)
            .findFirst()
            .orElseThrow();

    private BuiltInRegistries() {
    }

    /** The block registered under the id, such as minecraft:chest. */
    public static Block block(ResourceLocation id) {
        return BLOCKS.computeIfAbsent(id, key -> new Block());
    }
}
