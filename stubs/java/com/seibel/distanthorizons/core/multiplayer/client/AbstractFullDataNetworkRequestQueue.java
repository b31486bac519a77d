/*
 * Stand-in for Distant Horizons' network request queue (DH is not served by any registry):
 * sections waiting to be asked from the server; each tick sends up to the rate limit, nearest
 * first, of those within the allowed radius.
 */
package com.seibel.distanthorizons.core.multiplayer.client;

import com.seibel.distanthorizons.core.generation.queues.IFullDataSourceRetrievalQueue;
import com.seibel.distanthorizons.core.generation.tasks.DataSourceRetrievalResult;
import com.seibel.distanthorizons.core.network.messages.fullData.FullDataSourceRequestMessage;
import com.seibel.distanthorizons.core.network.messages.fullData.FullDataSourceResponseMessage;
import com.seibel.distanthorizons.core.pos.DhSectionPos;
import com.seibel.distanthorizons.core.pos.blockPos.DhBlockPos2D;

import java.util.Comparator;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractFullDataNetworkRequestQueue implements IFullDataSourceRetrievalQueue {
	protected ConcurrentHashMap<Long, CompletableFuture<DataSourceRetrievalResult>> waitingTasksBySectionPos = new ConcurrentHashMap<>();
	public ClientNetworkState networkState;
	/** Set while the queue shuts down; no shutdown happens in this stand-in. */
	private volatile CompletableFuture<Void> closingFuture;
	private final AtomicInteger inProgress = new AtomicInteger();

	protected AbstractFullDataNetworkRequestQueue(ClientNetworkState networkState) {
		this.networkState = networkState;
	}

	protected abstract int getRequestRateLimit();

	protected abstract boolean sectionInAllowedGenerationRadius(long sectionPos, DhBlockPos2D playerPos);

	@Override
	public int getWaitingTaskCount() {
		return waitingTasksBySectionPos.size();
	}

	@Override
	public int getInProgressTaskCount() {
		return inProgress.get();
	}

	@Override
	public CompletableFuture<DataSourceRetrievalResult> submitRetrievalTask(long pos, byte detailLevel) {
		return waitingTasksBySectionPos.computeIfAbsent(pos, key -> new CompletableFuture<>());
	}

	/** @return whether the queue could send this tick */
	public boolean tick(DhBlockPos2D newPlayerPos) {
		if (closingFuture != null || !networkState.isReady()) {
			return false;
		}
		for (int sent = 0; sent < getRequestRateLimit() && !waitingTasksBySectionPos.isEmpty(); sent++) {
			sendNextRequest(newPlayerPos);
		}
		return true;
	}

	public void sendNextRequest(DhBlockPos2D playerPos) {
		Long next = waitingTasksBySectionPos.keySet().stream()
				.filter(pos -> sectionInAllowedGenerationRadius(pos, playerPos))
				.min(Comparator.comparingInt(pos -> DhSectionPos.getManhattanBlockDistance(pos, playerPos)))
				.orElse(null);
		CompletableFuture<DataSourceRetrievalResult> task = next == null ? null : waitingTasksBySectionPos.remove(next);
		if (task == null) {
			return;
		}
		inProgress.incrementAndGet();
		FullDataSourceRequestMessage request = new FullDataSourceRequestMessage(next);
		request.getResponse().whenComplete((response, failure) -> {
			inProgress.decrementAndGet();
			task.complete(response instanceof FullDataSourceResponseMessage data
					? new DataSourceRetrievalResult(DataSourceRetrievalResult.State.SUCCESS, data.source)
					: new DataSourceRetrievalResult(DataSourceRetrievalResult.State.FAILED, null));
		});
		networkState.session.sendMessage(request);
	}
}
