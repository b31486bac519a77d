/*
 * Columns whose vanilla chunk is only a stub over MC3's cubes. A stub must reach the disk after the
 * cube saves of its column that were in flight when it was copied, so each copy takes a save
 * barrier (the column's pending cube saves), and its encoding waits for it.
 */
package dev.mc3.server;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

public final class StubCoveredColumns {
	private record Column(ServerLevel level, int x, int z) {}

	private static final Map<Column, CompletableFuture<?>> PENDING_SAVES = new ConcurrentHashMap<>();

	private StubCoveredColumns() {}

	/** A cube save of the column has started; it is pending until the future completes. */
	public static void trackCubeSave(ServerLevel level, int chunkX, int chunkZ, CompletableFuture<?> save) {
		Column column = new Column(level, chunkX, chunkZ);
		CompletableFuture<?> pending = PENDING_SAVES.merge(column, save, (previous, next) -> CompletableFuture.allOf(previous, next));
		pending.whenComplete((ignored, failure) -> PENDING_SAVES.remove(column, pending));
	}

	/** The column's cube saves in flight now, or null when none are. */
	public static @Nullable CompletableFuture<?> saveBarrier(ServerLevel level, int chunkX, int chunkZ) {
		return PENDING_SAVES.get(new Column(level, chunkX, chunkZ));
	}

	/** An executor that runs its tasks on executor once the barrier has completed (at once without one). */
	public static Executor executeAfterSaveBarrier(@Nullable CompletableFuture<?> barrier, Executor executor) {
		if (barrier == null || barrier.isDone()) {
			return executor;
		}
		return task -> barrier.whenComplete((ignored, failure) -> executor.execute(task));
	}
}
