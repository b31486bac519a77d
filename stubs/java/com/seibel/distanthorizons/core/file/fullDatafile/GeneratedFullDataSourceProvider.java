/*
 * Stand-in for Distant Horizons' generating provider (DH is not served by any registry): a
 * provider that fetches the sections it lacks through its retrieval queue (local generation or the
 * network) and stores what comes back.
 */
package com.seibel.distanthorizons.core.file.fullDatafile;

import com.seibel.distanthorizons.core.api.internal.chunkUpdating.WorldChunkUpdateManager;
import com.seibel.distanthorizons.core.file.fullDatafile.V2.FullDataSourceProviderV2;
import com.seibel.distanthorizons.core.generation.queues.IFullDataSourceRetrievalQueue;
import com.seibel.distanthorizons.core.generation.tasks.DataSourceRetrievalResult;
import com.seibel.distanthorizons.core.pos.DhSectionPos;
import com.seibel.distanthorizons.core.wrapperInterfaces.world.ILevelWrapper;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

public class GeneratedFullDataSourceProvider extends FullDataSourceProviderV2 {
	private static final int MAX_RETRIEVAL_QUEUE_COUNT = 32;
	private static final int MAX_CHUNK_UPDATE_BACKLOG = 1024;

	public AtomicReference<IFullDataSourceRetrievalQueue> worldGenQueueRef = new AtomicReference<>();

	public GeneratedFullDataSourceProvider(ILevelWrapper levelWrapper, File saveFolder) {
		super(levelWrapper, saveFolder);
	}

	public static int getMaxRetrievalQueueCount() {
		return MAX_RETRIEVAL_QUEUE_COUNT;
	}

	/** Whether the queue has room and chunk updates are not backed up. */
	public boolean canQueueRetrievalNow(boolean pruneWaitingTasksAboveLimit) {
		IFullDataSourceRetrievalQueue queue = worldGenQueueRef.get();
		return queue != null
				&& queue.getWaitingTaskCount() + queue.getInProgressTaskCount() < getMaxRetrievalQueueCount()
				&& WorldChunkUpdateManager.INSTANCE.getTotalQueuedCount() < MAX_CHUNK_UPDATE_BACKLOG;
	}

	/** The sections at the generator's detail level inside pos that hold no data yet. */
	public LongArrayList getPositionsToRetrieve(long pos, byte generatorDetailLevel) {
		LongArrayList positions = new LongArrayList();
		collectMissing(pos, (byte) (generatorDetailLevel + DhSectionPos.SECTION_BLOCK_DETAIL_LEVEL), positions);
		return positions;
	}

	private void collectMissing(long pos, byte detail, LongArrayList out) {
		byte level = DhSectionPos.getDetailLevel(pos);
		if (level <= detail) {
			if (get(pos) == null) {
				out.add(pos);
			}
			return;
		}
		for (int i = 0; i < 4; i++) {
			collectMissing(DhSectionPos.encode((byte) (level - 1), DhSectionPos.getX(pos) * 2 + (i & 1),
					DhSectionPos.getZ(pos) * 2 + (i >> 1)), detail, out);
		}
	}

	public CompletableFuture<DataSourceRetrievalResult> queuePositionForRetrieval(Long genPos) {
		return worldGenQueueRef.get().submitRetrievalTask(genPos, (byte) 0)
				.whenComplete((result, failure) -> onWorldGenTaskComplete(genPos, result, failure));
	}

	public void onWorldGenTaskComplete(Long genPos, DataSourceRetrievalResult genTaskResult, Throwable exception) {
		if (genTaskResult != null && genTaskResult.state == DataSourceRetrievalResult.State.SUCCESS) {
			updateDataSource(genTaskResult.source);
		}
	}
}
