/* Stand-in for Distant Horizons' world generation queue (DH is not served by any registry): hands waiting sections to the level's world generator, a few at a time, on each server tick. */
package com.seibel.distanthorizons.core.generation.queues;

import com.seibel.distanthorizons.api.enums.worldGeneration.EDhApiDistantGeneratorMode;
import com.seibel.distanthorizons.api.interfaces.override.worldGenerator.IDhApiWorldGenerator;
import com.seibel.distanthorizons.core.dataObjects.fullData.sources.FullDataSourceV2;
import com.seibel.distanthorizons.core.generation.tasks.DataSourceRetrievalResult;
import com.seibel.distanthorizons.core.pos.DhSectionPos;

import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

public class WorldGenerationQueue implements IFullDataSourceRetrievalQueue {
	private static final int MAX_IN_PROGRESS = 16;

	private record Waiting(long pos, byte detailLevel, CompletableFuture<DataSourceRetrievalResult> future) {}

	private final IDhApiWorldGenerator generator;
	private final ExecutorService pool;
	private final Queue<Waiting> waiting = new ConcurrentLinkedQueue<>();
	private final AtomicInteger inProgress = new AtomicInteger();

	public WorldGenerationQueue(IDhApiWorldGenerator generator, ExecutorService pool) {
		this.generator = generator;
		this.pool = pool;
	}

	@Override
	public int getWaitingTaskCount() {
		return waiting.size();
	}

	@Override
	public int getInProgressTaskCount() {
		return inProgress.get();
	}

	@Override
	public CompletableFuture<DataSourceRetrievalResult> submitRetrievalTask(long pos, byte detailLevel) {
		CompletableFuture<DataSourceRetrievalResult> future = new CompletableFuture<>();
		waiting.add(new Waiting(pos, detailLevel, future));
		return future;
	}

	public void tick() {
		Waiting task;
		while (inProgress.get() < MAX_IN_PROGRESS && (task = waiting.poll()) != null) {
			start(task);
		}
	}

	private void start(Waiting task) {
		inProgress.incrementAndGet();
		FullDataSourceV2 target = new FullDataSourceV2(task.pos());
		int x = DhSectionPos.getX(task.pos());
		int z = DhSectionPos.getZ(task.pos());
		int chunksWide = DhSectionPos.getBlockWidth(task.pos()) >> 4;
		// The mode is always FEATURES here, whereas Distant Horizons passes the distant generator
		// mode chosen in its settings.
		generator.generateLod(x * chunksWide, z * chunksWide, x, z, task.detailLevel(), target,
				EDhApiDistantGeneratorMode.FEATURES, pool, source -> {}).whenComplete((ignored, failure) -> {
			inProgress.decrementAndGet();
			task.future().complete(new DataSourceRetrievalResult(failure == null
					? DataSourceRetrievalResult.State.SUCCESS : DataSourceRetrievalResult.State.FAILED, target));
		});
	}
}
