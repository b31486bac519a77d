/* Stand-in for Distant Horizons' chunk update manager (DH is not served by any registry): game chunks waiting to be turned into LOD data. */
package com.seibel.distanthorizons.core.api.internal.chunkUpdating;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class WorldChunkUpdateManager {
	public static final WorldChunkUpdateManager INSTANCE = new WorldChunkUpdateManager();

	private final Queue<Long> queued = new ConcurrentLinkedQueue<>();

	private WorldChunkUpdateManager() {}

	public void queueChunkUpdate(long chunkPos) {
		queued.add(chunkPos);
	}

	public int getTotalQueuedCount() {
		return queued.size();
	}
}
