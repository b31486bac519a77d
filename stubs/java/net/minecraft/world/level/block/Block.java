/* Stand-in for Minecraft's Block (the game is not served by any registry): one default state. */
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
	private final Identifier id;
	private final BlockState defaultState;

	public Block(Identifier id, boolean air) {
		this.id = id;
		this.defaultState = new BlockState(this, air);
	}

	public BlockState defaultBlockState() {
		return defaultState;
	}

	@Override
	public String toString() {
		return "Block{" + id + "}";
	}
}
