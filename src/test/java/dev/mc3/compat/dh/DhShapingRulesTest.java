/* The rules the DH data and render jobs rest on: column building, relight, reduction, side sky, probes. */
package dev.mc3.compat.dh;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seibel.distanthorizons.core.util.FullDataPointUtil;
import com.seibel.distanthorizons.core.util.RenderDataPointReducingList;
import com.seibel.distanthorizons.core.util.RenderDataPointUtil;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainerFactory;

import org.junit.jupiter.api.Test;

class DhShapingRulesTest {
	/**
	 * Containers from the built-in registries. PLAINS is their default biome and is passed to
	 * every column build.
	 */
	private static final PalettedContainerFactory CONTAINERS = new PalettedContainerFactory(RegistryAccess.BUILT_IN);
	private static final Holder<Biome> PLAINS = CONTAINERS.defaultBiome();

	private static LevelChunkSection stone() {
		LevelChunkSection section = new LevelChunkSection(CONTAINERS);
		// Index i covers all 4096 cells exactly once with x = i & 15, z = (i >> 4) & 15 and y = i
		// >> 8; for example i = 291 (0x123) sets x 3, y 1, z 2.
		for (int i = 0; i < 4096; i++) {
			section.setBlockState(i & 15, i >> 8, (i >> 4) & 15, Blocks.STONE.defaultBlockState());
		}
		return section;
	}

	private static String runs(List<DhColumnBuilder.Run> runs) {
		// Renders runs as "bottom..topExclusive air|stone sN; ", treating every non-air state as
		// stone.
		StringBuilder text = new StringBuilder();
		runs.forEach(run -> text.append(run.bottom()).append("..").append(run.topExclusive()).append(' ')
				.append(run.state().isAir() ? "air" : "stone").append(" s").append(run.skyLight()).append("; "));
		return text.toString();
	}

	@Test
	void columnBuilderMergesRunsFillsGapsAndExtendsOnlyGroundToTheFloor() {
		// A stone cube at 64 fills 64..80, and one at 5000 lies above the 4080-high window. In the
		// first result the top block 79..80 takes sky 15, and the rest of the cube joins the
		// extension down to 0 as one run from 0 to 79.
		List<DhColumnBuilder.CubeSlice> cubes = List.of(new DhColumnBuilder.CubeSlice(64, stone(), null, null),
				new DhColumnBuilder.CubeSlice(5000, stone(), null, null));
		// The stone takes the open sky of the air above it; the cube above the window adds nothing.
		assertEquals("80..4080 air s15; 79..80 stone s15; 0..79 stone s0; ",
				runs(DhColumnBuilder.buildColumn(cubes, 3, 3, 0, true, PLAINS, 100)));
		// Above the island floor, or without terrain below, the column ends in air instead.
		assertEquals("80..4080 air s15; 79..80 stone s15; 64..79 stone s0; 0..64 air s15; ",
				runs(DhColumnBuilder.buildColumn(cubes, 3, 3, 0, true, PLAINS, 64)));
		// A trailing false stops the ground extension just as a ground value of 64 does.
		assertEquals("80..4080 air s15; 79..80 stone s15; 64..79 stone s0; 0..64 air s15; ",
				runs(DhColumnBuilder.buildColumn(cubes, 3, 3, 0, true, PLAINS, 100, false)));
		// With no cubes and false as the fifth argument, the window is a single air run from 0 to
		// 4080 with sky 0.
		assertEquals("0..4080 air s0; ", runs(DhColumnBuilder.buildColumn(List.of(), 0, 0, 0, false, PLAINS, 0)));
	}

	@Test
	void relightGivesTheFirstSolidPointBelowAirThatAirsSkyLight() {
		LongArrayList points = new LongArrayList(new long[] {
				FullDataPointUtil.encode(0, 10, 30, 0, 12), FullDataPointUtil.encode(1, 10, 20, 0, 3), FullDataPointUtil.encode(1, 20, 0, 0, 5)});
		// The predicate makes id 0 the air. The first point is air with sky 12, over two solid
		// points with sky 3 and 5.
		DhFullDataRelight.relightColumn(points, point -> FullDataPointUtil.getId(point) == 0);
		// Only the solid point right below the air takes its 12; the point below that keeps its 5.
		assertEquals(12, FullDataPointUtil.getSkyLight(points.getLong(1)));
		assertEquals(5, FullDataPointUtil.getSkyLight(points.getLong(2)));
		// runWindowed nests: the inner call returns true and windowed() still reads true inside
		// the outer call, then false once the outer call returns.
		assertTrue(DhFullDataRelight.runWindowed(() -> DhFullDataRelight.runWindowed(() -> true) && DhFullDataRelight.windowed()));
		assertFalse(DhFullDataRelight.windowed());
	}

	/**
	 * Points are given top first, which is how the reducing list takes them.
	 */
	private static RenderDataPointReducingList column(long... topDown) {
		return new RenderDataPointReducingList(new LongArrayList(topDown));
	}

	/**
	 * A render point with the given alpha and vertical span; its other fields are 0.
	 */
	private static long point(int alpha, int yMin, int yMax) {
		return RenderDataPointUtil.createDataPoint(alpha, 0, yMin, yMax, 0, 0);
	}

	@Test
	void reductionJoinsEqualAlphaNeighboursThenCullsSegmentsOnAir() {
		RenderDataPointReducingList joined = column(point(255, 20, 30), point(128, 10, 20), point(255, 0, 10));
		// Three stacked segments covering 0..30 become one opaque point, and true reports that the
		// column fits the limit of 1.
		assertTrue(DhRenderReduce.removeLeastImportantSegments(joined, 1));
		assertArrayEquals(new long[] {point(255, 0, 30)}, joined.toVisibleArray());
		// The top segment rests on air and goes; the two left cannot be joined, so the column does not fit.
		RenderDataPointReducingList culled = column(point(255, 50, 60), point(0, 40, 50), point(255, 30, 40), point(128, 0, 30));
		assertFalse(DhRenderReduce.removeLeastImportantSegments(culled, 1));
		assertArrayEquals(new long[] {point(255, 30, 40), point(128, 0, 30)}, culled.toVisibleArray());
	}

	@Test
	void sideSkyLiftsMassesWithOpenSpaceBelowAndReportsTheLowerColumnTheyNeed() {
		int[] mins = {80, 60, 30};
		int[] maxs = {90, 70, 40};
		// From 100 the mass reaches down to 60 (gaps of 16 or less); 40 lies inside the 256 below it.
		assertEquals(0, DhSideSky.sideSky((byte) 0, 100, mins, maxs, 3, new DhSideSky.LowerColumn(new int[0], new int[0])));
		assertEquals(15, DhSideSky.sideSky((byte) 0, 100, mins, maxs, 2, new DhSideSky.LowerColumn(new int[0], new int[0])));
		// With null for the lower column its open space is unknown, so the side gets sky 0. A
		// lower mass at -50..-10 lies above 60 - 256 = -196 and also blocks it.
		assertEquals(0, DhSideSky.sideSky((byte) 0, 100, mins, maxs, 2, null));
		assertEquals(0, DhSideSky.sideSky((byte) 0, 100, mins, maxs, 2, new DhSideSky.LowerColumn(new int[] {-50}, new int[] {-10})));
		// With no masses at all and nothing below, the side is open and gets 15.
		assertEquals(15, DhSideSky.sideSky((byte) 0, 300, new int[0], new int[0], 0, null));
		// The packed result carries the sky light and the lowest Y it depends on: 60 - 256 - 16 =
		// -212.
		long packed = DhSideSky.sideSkyAndDependence((byte) 0, 100, mins, maxs, 2, new DhSideSky.LowerColumn(new int[0], new int[0]));
		assertEquals(15, DhSideSky.packedSky(packed));
		assertEquals(60 - 256 - 16, DhSideSky.packedDependence(packed));
		// Without a lower column the dependence is full, while direction 7 reports none.
		assertEquals(DhSideSky.FULL_LOWER_DEPENDENCE, DhSideSky.packedDependence(DhSideSky.sideSkyAndDependence((byte) 0, 100, mins, maxs, 2, null)));
		assertEquals(DhSideSky.NO_LOWER_DEPENDENCE, DhSideSky.packedDependence(DhSideSky.sideSkyAndDependence((byte) 7, 100, mins, maxs, 2, null)));
		// LowerColumn needs min and max arrays of the same length.
		assertThrows(IllegalArgumentException.class, () -> new DhSideSky.LowerColumn(new int[1], new int[2]));
	}

	@Test
	void probesParseTheirSwitchesAndSampleTheirHits() {
		// The sky probe takes exactly four comma-separated ints, with spaces allowed; three ints
		// give null.
		assertArrayEquals(new int[] {0, -64, 128, 64}, DhSkyProbe.parse("0, -64, 128, 64"));
		assertNull(DhSkyProbe.parse("0,1,2"));
		// A pillar target must be exactly two ints; three give null.
		assertNull(DhPillarProbe.parseTarget("1,2,3"));
		assertArrayEquals(new int[] {5, -7}, DhPillarProbe.parseTarget("5,-7"));
		// Sample indices 8 and 16 are sampled, while 9 is not.
		assertTrue(DhPillarProbe.isSampled(8) && !DhPillarProbe.isSampled(9) && DhPillarProbe.isSampled(16));
		// coversTarget is true for position 1,0 against target {1,0}, and false when either the
		// target or the position differs.
		assertTrue(DhPillarProbe.coversTarget(new int[] {1, 0}, 1, 0, 0));
		assertFalse(DhPillarProbe.coversTarget(new int[] {2, 0}, 1, 0, 0));
		assertFalse(DhPillarProbe.coversTarget(new int[] {1, 0}, 0, 0, 0));
	}
}
