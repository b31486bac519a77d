/* Stand-in for Minecraft's ClientLevel (the game is not served by any registry): the client's view of a dimension. */
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;

public class ClientLevel extends Level {
	private final ClientChunkCache chunkSource = new ClientChunkCache();

	public ClientLevel(ResourceKey<Level> dimension, DimensionType type, int minY, int height) {
		super(dimension, type, minY, height);
	}

	@Override
	public boolean isClientSide() {
		return true;
	}

	public ClientChunkCache getChunkSource() {
		return chunkSource;
	}

	/** A block change from the server; ignored where the client has no chunk. */
	public void setBlock(BlockPos pos, BlockState state) {
		LevelChunk chunk = chunkSource.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
		if (chunk != null) {
			chunk.setBlockState(pos, state);
		}
	}
}
