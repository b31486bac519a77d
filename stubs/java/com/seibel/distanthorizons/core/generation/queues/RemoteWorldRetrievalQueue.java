/* Stand-in for Distant Horizons' remote retrieval queue (DH is not served by any registry): asks the server for sections within its generation radius. */
package com.seibel.distanthorizons.core.generation.queues;

import com.seibel.distanthorizons.core.multiplayer.client.AbstractFullDataNetworkRequestQueue;
import com.seibel.distanthorizons.core.multiplayer.client.ClientNetworkState;
import com.seibel.distanthorizons.core.pos.blockPos.DhBlockPos2D;
import com.seibel.distanthorizons.core.util.WorldGenUtil;

public class RemoteWorldRetrievalQueue extends AbstractFullDataNetworkRequestQueue {
	private static final int REQUESTS_PER_TICK = 4;

	private final int generationRadiusChunks;

	public RemoteWorldRetrievalQueue(ClientNetworkState networkState, int generationRadiusChunks) {
		super(networkState);
		this.generationRadiusChunks = generationRadiusChunks;
	}

	@Override
	protected int getRequestRateLimit() {
		return REQUESTS_PER_TICK;
	}

	@Override
	protected boolean sectionInAllowedGenerationRadius(long sectionPos, DhBlockPos2D playerPos) {
		return WorldGenUtil.isPosInWorldGenRange(sectionPos, playerPos.x >> 4, playerPos.z >> 4, generationRadiusChunks);
	}
}
