/* Stand-in for Minecraft's BlockState (the game is not served by any registry). */
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public final class BlockState {
	private final Block block;
	private final boolean air;

	public BlockState(Block block, boolean air) {
		this.block = block;
		this.air = air;
	}

	public Block getBlock() {
		return block;
	}

	public boolean isAir() {
		return air;
	}

	@Override
	public String toString() {
		return block.toString();
	}
}
