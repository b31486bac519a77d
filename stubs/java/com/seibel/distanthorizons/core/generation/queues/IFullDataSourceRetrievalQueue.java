/* Stand-in for Distant Horizons' retrieval queue (DH is not served by any registry): where missing LOD sections are fetched from. */
package com.seibel.distanthorizons.core.generation.queues;

import com.seibel.distanthorizons.core.generation.tasks.DataSourceRetrievalResult;

import java.util.concurrent.CompletableFuture;

public interface IFullDataSourceRetrievalQueue {
	int getWaitingTaskCount();

	int getInProgressTaskCount();

	CompletableFuture<DataSourceRetrievalResult> submitRetrievalTask(long pos, byte detailLevel);
}
