/* The rules of the far LOD source and the terrain and views it rests on: pacing, distances, the cubes each terrain level keeps. */
package dev.mc3.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.mc3.api.cube.CubePos;
import dev.mc3.worldgen.LayeredChunkGenerator;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.dimension.DimensionType;

import org.junit.jupiter.api.Test;

class FarLodRulesTest {
	/**
	 * Each layer is a block:count pair, and the cube, allowance and spanning assertions below all
	 * rest on this three-layer stack.
	 */
	private static final LayeredChunkGenerator TERRAIN = LayeredChunkGenerator.parse(0, "stone:64,air:100,stone:5");

	private static ServerLevel level() {
		return new ServerLevel(new MinecraftServer(), ResourceKey.create(Registries.DIMENSION, Identifier.parse("overworld")),
				new DimensionType(true), 0, 4080, TERRAIN);
	}

	/**
	 * Asks for the cubes of column (0, 0) between cube Y -2 and 20, with a supplier that never
	 * returns true, waits on the future, and keeps only each cube's Y in the order returned.
	 */
	private static List<Integer> cubeYs(FarLodColumns columns, int terrainLevel) {
		return columns.cubes(0, 0, -2, 20, () -> false, terrainLevel).join().stream().map(cube -> cube.position().y()).toList();
	}

	@Test
	void coarserLevelsKeepOnlyTheTopOfTheGroundAndTheIslands() {
		ServerLevel level = level();
		FarLodColumns columns = FarLodColumns.of(level);
		// Level 1 lists cube 10 and then cubes 3 down to -2, so the order is top-down; each
		// coarser level drops the lowest cubes that remain but keeps cube 10.
		assertEquals(List.of(10, 3, 2, 1, 0, -1, -2), cubeYs(columns, 1));
		assertEquals(List.of(10, 3, 2), cubeYs(columns, 2));
		assertEquals(List.of(10, 3), cubeYs(columns, 3));
		assertEquals(64, columns.islandFloorY());
		// Y 63 and 64 pin the boundary on both sides of islandFloorY.
		assertTrue(FarLodColumns.primaryLayerSpans(level, 63));
		assertFalse(FarLodColumns.primaryLayerSpans(level, 64));
		// A supplier that returns true gives an empty list instead of the cubes.
		assertEquals(List.of(), columns.cubes(0, 0, -2, 20, () -> true, 1).join());
	}

	@Test
	void allowanceRampsUpAndStopsWhenTheServerIsBehind() {
		FarLodColumns columns = FarLodColumns.of(level());
		assertEquals(32, columns.startAllowance(0, 0, 0));
		assertEquals(192 - 64, columns.startAllowance(64, 0, 1_000_000));
		// A second argument of 60,000,000 brings the allowance to 0.
		assertEquals(0, columns.startAllowance(0, 60_000_000L, 100));
		// A value 3 below the 0..10 span gives a gap of 3, and one inside the span gives 0.
		assertEquals(3, FarLodColumns.verticalGap(-3, 0, 10));
		assertEquals(0, FarLodColumns.verticalGap(5, 0, 10));
		// The squares of the three offsets are summed: 9 + 16 + 4 = 29.
		assertEquals(9 + 16 + 4, FarLodColumns.distanceSquared3d(3, 4, 2));
	}

	@Test
	void layeredTerrainRejectsBadLayersAndHasNoGroundOverAirBottom() {
		assertThrows(IllegalArgumentException.class, () -> LayeredChunkGenerator.parse(0, "stone"));
		assertThrows(IllegalArgumentException.class, () -> LayeredChunkGenerator.parse(0, "cheese:4"));
		assertEquals(Integer.MIN_VALUE, LayeredChunkGenerator.parse(0, "air:4,stone:2").groundTopY());
		assertEquals(5 * 5, CubeTrackingView.countContained(new CubePos(7, 7, 7), 1, 2));
	}
}
