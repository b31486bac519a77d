/* Stand-in for Minecraft's Blocks (the game is not served by any registry): the blocks a layered world uses. */
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;

/**
 * Only these eight blocks exist here, each with one state; the game's Blocks registers hundreds,
 * many with several states.
 */
public final class Blocks {
	public static final Registry<Block> REGISTRY = new Registry<>();
	public static final Block AIR = register("air", true);
	public static final Block STONE = register("stone", false);
	public static final Block DIRT = register("dirt", false);
	public static final Block GRASS_BLOCK = register("grass_block", false);
	public static final Block SAND = register("sand", false);
	public static final Block WATER = register("water", false);
	public static final Block GLASS = register("glass", false);
	public static final Block BEDROCK = register("bedrock", false);

	private Blocks() {}

	private static Block register(String name, boolean air) {
		Identifier id = Identifier.parse(name);
		return REGISTRY.register(id, new Block(id, air));
	}
}
