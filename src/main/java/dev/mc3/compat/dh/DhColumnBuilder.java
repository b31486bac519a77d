/*
 * Turns one x/z column of 16³ cubes into a top-down list of Runs whose bounds are offsets from
 * windowMinY, spanning 0 to 4080. Cubes are walked from highest to lowest with a cursor marking
 * the lowest Y already covered. Each cube contributes an air run for any gap above it, then either
 * one air run if it is empty or one run per block. append merges each new run into the previous
 * run when every field matches. Finally the bottom is stretched or padded with air, the top is
 * padded, and the mutable Acc entries are frozen into Runs.
 */
package dev.mc3.compat.dh;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.chunk.LevelChunkSection;

import org.jetbrains.annotations.Nullable;

/**
 * Flattens one block column of a cubic level into DH's run form: cubes inside
 * the window are read top-down, gaps and empty cubes become air runs, and the
 * result is padded with air to the full window height.
 */
public final class DhColumnBuilder {

	/** A 16³ cube slice. {@code skyLight}/{@code blockLight} are raw light arrays or null. */
	public record CubeSlice(int minY, LevelChunkSection section, byte @Nullable [] skyLight, byte @Nullable [] blockLight) {}

	/** A maximal run: blocks in {@code [bottom, topExclusive)} share the rest. */
	public record Run(int bottom, int topExclusive, BlockState state, Holder<Biome> biome, int skyLight, int blockLight) {}

	private static final BlockState AIR = Blocks.AIR.defaultBlockState();

	private DhColumnBuilder() {}

	/**
	 * @param skylit whether the level has sky light
	 * @param fallbackBiome biome of air runs before any cube supplied one
	 * @param islandFloorY a lowest cube below this lets the lowest run extend to the window floor
	 */
	public static List<Run> buildColumn(List<CubeSlice> cubes, int x, int z, int windowMinY,
			boolean skylit, Holder<Biome> fallbackBiome, int islandFloorY) {
		return buildColumn(cubes, x, z, windowMinY, skylit, fallbackBiome, islandFloorY, true);
	}

	/**
	 * @param terrainBelow whether the lowest run may be extended down to the window floor
	 *        when the lowest cube lies below {@code islandFloorY}
	 */
	public static List<Run> buildColumn(List<CubeSlice> cubes, int x, int z, int windowMinY,
			boolean skylit, Holder<Biome> fallbackBiome, int islandFloorY, boolean terrainBelow) {
		int windowMaxY = DistantHorizonsCompat.windowMaxY(windowMinY);
		List<CubeSlice> ordered = new ArrayList<>(cubes);
		// Descending minY order lets the cursor only move down and lets append compare each new
		// run with the last one alone.
		ordered.sort((a, b) -> Integer.compare(b.minY(), a.minY()));
		List<Acc> runs = new ArrayList<>();
		int lowestCubeY = Integer.MAX_VALUE;
		int cursor = windowMaxY;
		Holder<Biome> airBiome = fallbackBiome;
		int airSky = skylit ? 15 : 0;
		// Sky light of the cell above; non-air blocks take it in place of their own.
		int above = airSky;
		for (CubeSlice cube : ordered) {
			int cubeTop = cube.minY() + 16;
			// Cubes wholly outside [windowMinY, windowMaxY) add nothing; a cube that crosses an
			// edge is clipped to the window by the next two lines.
			if (cube.minY() >= windowMaxY || cubeTop <= windowMinY) {
				continue;
			}
			int top = Math.min(cubeTop, windowMaxY);
			int bottom = Math.max(cube.minY(), windowMinY);
			if (top > cursor) {
				// Overlaps a range already covered by a higher cube.
				continue;
			}
			// Example with windowMinY 0: a cursor at 64 and a cube at minY 32 give top 48, so an
			// air run from 64 down to 48 is added first, and the light seen from above resets to
			// open sky.
			if (top < cursor) {
				append(runs, cursor - windowMinY, top - windowMinY, AIR, airBiome, airSky, 0);
				above = airSky;
			}
			LevelChunkSection section = cube.section();
			if (section.hasOnlyAir()) {
				append(runs, top - windowMinY, bottom - windowMinY, AIR, airBiome, airSky, 0);
				above = airSky;
			} else {
				DataLayer sky = cube.skyLight() == null ? null : new DataLayer(cube.skyLight());
				DataLayer block = cube.blockLight() == null ? null : new DataLayer(cube.blockLight());
				for (int absY = top - 1; absY >= bottom; absY--) {
					int ly = absY - cube.minY();
					BlockState state = section.getBlockState(x, ly, z);
					// Biomes are stored per 4³ cell.
					Holder<Biome> biome = section.getNoiseBiome(x >> 2, ly >> 2, z >> 2);
					airBiome = biome;
					// Without a stored sky array, air in a skylit level counts as 15 and anything
					// else as 0.
					int skyLevel = sky != null ? sky.get(x, ly, z)
							: skylit && state.isAir() ? 15 : 0;
					int blockLevel = block != null ? block.get(x, ly, z) : 0;
					// Non-air blocks report the sky light of the cell above them.
					int cell = skyLevel;
					if (!state.isAir()) {
						skyLevel = above;
					}
					above = cell;
					append(runs, absY + 1 - windowMinY, absY - windowMinY, state, biome, skyLevel, blockLevel);
				}
			}
			cursor = bottom;
			// Because cubes come highest first, after the loop this holds the minY of the lowest
			// cube that reached the window.
			lowestCubeY = cube.minY();
		}
		if (runs.isEmpty()) {
			// No cube inside the window: the whole column is air.
			return List.of(new Run(0, DistantHorizonsCompat.WINDOW_HEIGHT, AIR, fallbackBiome, airSky, 0));
		}
		// This stretches the lowest run, whatever its block, down to offset 0, so the column reads
		// as that material continuing below the loaded cubes instead of ending in air.
		if (terrainBelow && lowestCubeY < islandFloorY) {
			// Extend the lowest run down to the window floor.
			runs.getLast().bottom = 0;
		} else if (runs.getLast().bottom > 0) {
			// Fill below the lowest run with air down to the window floor.
			Acc last = runs.getLast();
			runs.add(new Acc(0, last.bottom, AIR, airBiome, airSky, 0));
		}
		// Fill above the highest run with air up to the window top.
		Acc first = runs.getFirst();
		if (first.topExclusive < DistantHorizonsCompat.WINDOW_HEIGHT) {
			// The top padding borrows the highest run's biome, so it matches what lies just
			// beneath it.
			runs.addFirst(new Acc(first.topExclusive, DistantHorizonsCompat.WINDOW_HEIGHT, AIR, first.biome, airSky, 0));
		}
		List<Run> frozen = new ArrayList<>(runs.size());
		for (Acc run : runs) {
			frozen.add(run.freeze());
		}
		return frozen;
	}

	/**
	 * top is exclusive and both bounds are window offsets; an empty or inverted range is dropped.
	 * State and biome are compared by reference, so runs merge only when they share the same
	 * instances.
	 */
	private static void append(List<Acc> runs, int top, int bottom, BlockState state, Holder<Biome> biome, int sky, int block) {
		if (top <= bottom) {
			return;
		}
		// Runs arrive top-down, so a matching run directly above is extended downward.
		if (!runs.isEmpty()) {
			Acc previous = runs.getLast();
			if (previous.bottom == top && previous.state == state && previous.biome == biome
					&& previous.skyLight == sky && previous.blockLight == block) {
				previous.bottom = bottom;
				return;
			}
		}
		runs.add(new Acc(bottom, top, state, biome, sky, block));
	}

	/** Mutable run whose bottom moves down as matching runs are merged into it. */
	private static final class Acc {
		/**
		 * The only mutable field: append lowers it when a matching run directly below is merged
		 * in.
		 */
		int bottom;
		final int topExclusive;
		final BlockState state;
		final Holder<Biome> biome;
		final int skyLight;
		final int blockLight;

		Acc(int bottom, int topExclusive, BlockState state, Holder<Biome> biome, int skyLight, int blockLight) {
			this.bottom = bottom;
			this.topExclusive = topExclusive;
			this.state = state;
			this.biome = biome;
			this.skyLight = skyLight;
			this.blockLight = blockLight;
		}

		Run freeze() {
			return new Run(bottom, topExclusive, state, biome, skyLight, blockLight);
		}
	}
}
