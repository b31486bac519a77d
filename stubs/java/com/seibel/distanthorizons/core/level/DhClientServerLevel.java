/*
 * Stand-in for Distant Horizons' client-server level (DH is not served by any registry): one level
 * of a singleplayer world, its LOD data generated on the server side (through the level's
 * registered world generator) and rendered on the client side once the renderer starts.
 */
package com.seibel.distanthorizons.core.level;

import com.seibel.distanthorizons.api.DhApi;
import com.seibel.distanthorizons.api.interfaces.override.worldGenerator.IDhApiWorldGenerator;
import com.seibel.distanthorizons.core.file.fullDatafile.GeneratedFullDataSourceProvider;
import com.seibel.distanthorizons.core.generation.queues.IFullDataSourceRetrievalQueue;
import com.seibel.distanthorizons.core.generation.queues.WorldGenerationQueue;
import com.seibel.distanthorizons.core.util.threading.PriorityTaskPicker;
import com.seibel.distanthorizons.core.wrapperInterfaces.world.IClientLevelWrapper;
import com.seibel.distanthorizons.core.wrapperInterfaces.world.ILevelWrapper;
import com.seibel.distanthorizons.core.wrapperInterfaces.world.IServerLevelWrapper;

import java.io.File;
import java.io.IOException;

public class DhClientServerLevel implements IDhClientLevel {
	private final IServerLevelWrapper serverLevelWrapper;
	public final GeneratedFullDataSourceProvider serverside;
	private final PriorityTaskPicker worldGenPool = new PriorityTaskPicker("DH world generation", 2);
	private volatile IClientLevelWrapper clientLevelWrapper;
	public volatile ClientLevelModule clientside;

	public DhClientServerLevel(IServerLevelWrapper serverLevelWrapper, File saveFolder) {
		this.serverLevelWrapper = serverLevelWrapper;
		this.serverside = new GeneratedFullDataSourceProvider(serverLevelWrapper, saveFolder);
	}

	public IServerLevelWrapper getServerLevelWrapper() {
		return serverLevelWrapper;
	}

	@Override
	public ILevelWrapper getLevelWrapper() {
		return serverLevelWrapper;
	}

	@Override
	public IClientLevelWrapper getClientLevelWrapper() {
		return clientLevelWrapper;
	}

	public void startRenderer(IClientLevelWrapper clientLevelWrapper) {
		this.clientLevelWrapper = clientLevelWrapper;
		ClientLevelModule module = new ClientLevelModule(this, serverside);
		module.startRenderer();
		clientside = module;
	}

	public boolean isRendering() {
		return clientside.isRendering();
	}

	public void clientTick() {
		clientside.clientTick();
	}

	public void serverTick() {
		IFullDataSourceRetrievalQueue queue = serverside.worldGenQueueRef.get();
		if (queue == null) {
			IDhApiWorldGenerator generator = DhApi.worldGenOverrides.get(serverLevelWrapper);
			if (generator != null) {
				queue = new WorldGenerationQueue(generator, worldGenPool);
				serverside.worldGenQueueRef.set(queue);
			}
		}
		if (queue instanceof WorldGenerationQueue local) {
			local.tick();
		}
	}

	public void save() throws IOException {
		serverside.save();
	}

	public void close() {
		if (clientside != null) {
			clientside.close();
		}
		worldGenPool.shutdown();
	}
}
