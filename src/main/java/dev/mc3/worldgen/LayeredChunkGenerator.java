/*
 * Terrain of horizontal layers stacked upward from a base Y, the same in every column. Below the
 * base the bottom layer goes on (a cubic world has no floor); above the top layer is air. A
 * generated full cube holds its blocks and its direct sky light: 15 above the highest non-air
 * layer, 0 below it.
 */
package dev.mc3.worldgen;

import dev.mc3.api.cube.CubePos;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainerFactory;

import org.jetbrains.annotations.Nullable;

public final class LayeredChunkGenerator extends ChunkGenerator {
	public record Layer(BlockState state, int height) {}

	/** A generated cube; the light arrays are raw DataLayer bytes, null when all zero. */
	public record GeneratedFullCube(CubePos position, LevelChunkSection section, byte @Nullable [] skyLight,
			byte @Nullable [] blockLight) {}

	private final int baseY;
	private final List<Layer> layers;

	public LayeredChunkGenerator(int baseY, List<Layer> layers) {
		if (layers.isEmpty()) {
			throw new IllegalArgumentException("a layered generator needs at least one layer");
		}
		this.baseY = baseY;
		this.layers = List.copyOf(layers);
	}

	/** Parses "block:height,..." listed bottom to top, e.g. "stone:60,dirt:3,grass_block:1". */
	public static LayeredChunkGenerator parse(int baseY, String spec) {
		List<Layer> layers = new ArrayList<>();
		for (String part : spec.split(",")) {
			String[] blockAndHeight = part.trim().split(":(?=[0-9]+$)");
			Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(blockAndHeight[0]));
			if (block == null || blockAndHeight.length != 2) {
				throw new IllegalArgumentException("bad layer '" + part.trim() + "' (want block:height)");
			}
			layers.add(new Layer(block.defaultBlockState(), Integer.parseInt(blockAndHeight[1])));
		}
		return new LayeredChunkGenerator(baseY, layers);
	}

	public BlockState stateAt(int y) {
		if (y < baseY) {
			return layers.getFirst().state();
		}
		int bottom = baseY;
		for (Layer layer : layers) {
			if (y < bottom + layer.height()) {
				return layer.state();
			}
			bottom += layer.height();
		}
		return Blocks.AIR.defaultBlockState();
	}

	/** Top of the ground: the non-air layers that run up from the bottom without a gap; MIN_VALUE without ground. */
	public int groundTopY() {
		int top = baseY;
		for (Layer layer : layers) {
			if (layer.state().isAir()) {
				break;
			}
			top += layer.height();
		}
		return layers.getFirst().state().isAir() ? Integer.MIN_VALUE : top;
	}

	/** Lowest Y the sky reaches: the top of the highest non-air layer. */
	public int skyY() {
		int bottom = baseY;
		int sky = Integer.MIN_VALUE;
		for (Layer layer : layers) {
			bottom += layer.height();
			sky = layer.state().isAir() ? sky : bottom;
		}
		return sky;
	}

	public boolean hasBlocks(int cubeY) {
		for (int y = cubeY * 16; y < cubeY * 16 + 16; y++) {
			if (!stateAt(y).isAir()) {
				return true;
			}
		}
		return false;
	}

	public GeneratedFullCube generateCube(CubePos pos, PalettedContainerFactory containers) {
		LevelChunkSection section = new LevelChunkSection(containers);
		DataLayer sky = new DataLayer();
		int skyY = skyY();
		for (int ly = 0; ly < 16; ly++) {
			int y = pos.y() * 16 + ly;
			BlockState state = stateAt(y);
			for (int x = 0; x < 16; x++) {
				for (int z = 0; z < 16; z++) {
					if (!state.isAir()) {
						section.setBlockState(x, ly, z, state);
					}
					sky.set(x, ly, z, y >= skyY ? 15 : 0);
				}
			}
		}
		return new GeneratedFullCube(pos, section, sky.getData(), null);
	}
}
