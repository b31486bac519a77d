/* Stand-in for Minecraft's LevelChunkSection (the game is not served by any registry): 16³ block states and 4³ biome cells. */
package net.minecraft.world.level.chunk;

import java.util.Arrays;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
	private final BlockState[] states = new BlockState[4096];
	@SuppressWarnings("unchecked")
	private final Holder<Biome>[] biomes = new Holder[64];
	private int nonEmptyBlockCount;

	public LevelChunkSection(PalettedContainerFactory containers) {
		Arrays.fill(states, Blocks.AIR.defaultBlockState());
		Arrays.fill(biomes, containers.defaultBiome());
	}

	public boolean hasOnlyAir() {
		return nonEmptyBlockCount == 0;
	}

	public BlockState getBlockState(int x, int y, int z) {
		return states[(y << 8) | (z << 4) | x];
	}

	public BlockState setBlockState(int x, int y, int z, BlockState state) {
		int index = (y << 8) | (z << 4) | x;
		BlockState previous = states[index];
		nonEmptyBlockCount += (state.isAir() ? 0 : 1) - (previous.isAir() ? 0 : 1);
		states[index] = state;
		return previous;
	}

	/**
	 * Every biome cell keeps the default from construction, as nothing here sets it; the game's
	 * sections fill biomes from the generator's biome source.
	 */
	public Holder<Biome> getNoiseBiome(int x, int y, int z) {
		return biomes[(y << 4) | (z << 2) | x];
	}
}
