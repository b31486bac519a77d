/*
 * The far LOD source of one level: the full cubes of a chunk column's band, generated straight from
 * the level's layered generator off the server thread, plus the pacing and distance rules that
 * DhLodGenerator applies. Only the per_cube generation mode with a layered generator is served.
 */
package dev.mc3.server;

import dev.mc3.Mc3Config;
import dev.mc3.api.cube.CubePos;
import dev.mc3.worldgen.LayeredChunkGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

import org.jetbrains.annotations.Nullable;

public final class FarLodColumns {
	public static final String PER_CUBE = "per_cube";
	/** Columns in flight at most once the start ramp is complete. */
	private static final int MAX_COLUMNS = 192;
	/** Columns allowed when a ramp starts, and added for each tick of it. */
	private static final int RAMP_START_COLUMNS = 32;
	private static final int RAMP_COLUMNS_PER_TICK = 8;
	/** A server whose average tick takes longer than its 50 ms budget starts nothing. */
	private static final long BUSY_TICK_NANOS = 50_000_000L;

	private static final ExecutorService WORKERS = Executors.newFixedThreadPool(
			Math.max(1, Runtime.getRuntime().availableProcessors() - 1), task -> {
				Thread thread = new Thread(task, "MC3 far LOD");
				thread.setDaemon(true);
				return thread;
			});

	private final ServerLevel level;
	private final LayeredChunkGenerator generator;

	private FarLodColumns(ServerLevel level, LayeredChunkGenerator generator) {
		this.level = level;
		this.generator = generator;
	}

	public static boolean supported(String generationMode, @Nullable ChunkGenerator generator) {
		return PER_CUBE.equals(generationMode) && generator instanceof LayeredChunkGenerator;
	}

	/** The level's far LOD source, or null while its generation is not served. */
	public static @Nullable FarLodColumns of(ServerLevel level) {
		ChunkGenerator generator = level.getChunkSource().getGenerator();
		return supported(Mc3Config.get().generationMode(), generator)
				? new FarLodColumns(level, (LayeredChunkGenerator) generator) : null;
	}

	/** Whether the level's ground (its primary layers) reaches up past y. */
	public static boolean primaryLayerSpans(ServerLevel level, int y) {
		return level.getChunkSource().getGenerator() instanceof LayeredChunkGenerator layered && y < layered.groundTopY();
	}

	/** Cubes between a cube Y and the band [minCube, maxCube]; 0 inside it. */
	public static int verticalGap(int cubeY, int minCube, int maxCube) {
		return cubeY < minCube ? minCube - cubeY : cubeY > maxCube ? cubeY - maxCube : 0;
	}

	public static long distanceSquared3d(long dx, long dz, long dy) {
		return dx * dx + dz * dz + dy * dy;
	}

	/**
	 * How many more columns may start: the ramp's limit (growing each tick since it began, up to
	 * MAX_COLUMNS) less those running; none while the server is behind.
	 */
	public int startAllowance(int runningColumns, long averageTickNanos, long rampAgeTicks) {
		if (averageTickNanos > BUSY_TICK_NANOS) {
			return 0;
		}
		long ramp = RAMP_START_COLUMNS + Math.min(Math.max(rampAgeTicks, 0), MAX_COLUMNS) * RAMP_COLUMNS_PER_TICK;
		return (int) Math.max(0, Math.min(MAX_COLUMNS, ramp) - runningColumns);
	}

	/** Cubes below this Y rest on the ground, so the column builder may extend them to the floor. */
	public int islandFloorY() {
		return generator.groundTopY();
	}

	/**
	 * The non-empty cubes of a chunk column from maxCube down to minCube. Terrain level 1 keeps them
	 * all; levels 2 and 3 keep only the top 2 and 1 cubes of the ground, whose lowest run the column
	 * builder then extends to the floor. Stops early, with what it has, once cancelled.
	 */
	public CompletableFuture<List<LayeredChunkGenerator.GeneratedFullCube>> cubes(int chunkX, int chunkZ, int minCube,
			int maxCube, BooleanSupplier cancelled, int terrainLevel) {
		long groundTopCube = Math.floorDiv((long) generator.groundTopY() - 1, 16);
		long lowestCube = terrainLevel <= 1 ? minCube : Math.max(minCube, Math.min(maxCube, groundTopCube) - (3 - terrainLevel));
		return CompletableFuture.supplyAsync(() -> {
			List<LayeredChunkGenerator.GeneratedFullCube> result = new ArrayList<>();
			for (int y = maxCube; y >= lowestCube && !cancelled.getAsBoolean(); y--) {
				if (generator.hasBlocks(y)) {
					result.add(generator.generateCube(new CubePos(chunkX, y, chunkZ), level.palettedContainerFactory()));
				}
			}
			return result;
		}, WORKERS);
	}
}
