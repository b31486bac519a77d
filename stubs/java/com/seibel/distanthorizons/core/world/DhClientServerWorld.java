/*
 * Stand-in for Distant Horizons' singleplayer world (DH is not served by any registry): loads and
 * unloads levels (firing the API's level events), ticks them, and on close saves every level. The
 * save reads the game's levels, so it runs on the server thread; close() waits for it up to
 * SHUTDOWN_TIMEOUT_SECONDS and reports whether it ran.
 */
package com.seibel.distanthorizons.core.world;

import com.seibel.distanthorizons.api.DhApi;
import com.seibel.distanthorizons.api.interfaces.override.levelHandling.IDhApiSaveStructure;
import com.seibel.distanthorizons.api.methods.events.DhApiEventRegister;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiLevelLoadEvent;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiLevelUnloadEvent;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiEventParam;
import com.seibel.distanthorizons.core.level.DhClientServerLevel;
import com.seibel.distanthorizons.core.wrapperInterfaces.world.IServerLevelWrapper;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class DhClientServerWorld {
	private static final long SHUTDOWN_TIMEOUT_SECONDS = 5;

	private final List<DhClientServerLevel> levels = new CopyOnWriteArrayList<>();
	private final File saveRoot;
	private final Executor serverThread;

	public DhClientServerWorld(File saveRoot, Executor serverThread) {
		this.saveRoot = saveRoot;
		this.serverThread = serverThread;
	}

	public DhClientServerLevel loadLevel(IServerLevelWrapper wrapper, String name) {
		File folder = new File(saveRoot, name.replace(':', '_'));
		IDhApiSaveStructure saveStructure = DhApi.overrides.get(IDhApiSaveStructure.class);
		if (saveStructure != null) {
			folder = saveStructure.overrideFilePath(folder, wrapper);
		}
		DhClientServerLevel level = new DhClientServerLevel(wrapper, folder);
		levels.add(level);
		for (DhApiLevelLoadEvent handler : DhApiEventRegister.handlers(DhApiLevelLoadEvent.class)) {
			handler.onLevelLoad(new DhApiEventParam<>(new DhApiLevelLoadEvent.EventParam(wrapper)));
		}
		return level;
	}

	public void unloadLevel(DhClientServerLevel level) {
		levels.remove(level);
		level.close();
		for (DhApiLevelUnloadEvent handler : DhApiEventRegister.handlers(DhApiLevelUnloadEvent.class)) {
			handler.onLevelUnload(new DhApiEventParam<>(new DhApiLevelUnloadEvent.EventParam(level.getServerLevelWrapper())));
		}
	}

	public void serverTick() {
		levels.forEach(DhClientServerLevel::serverTick);
	}

	public void clientTick() {
		for (DhClientServerLevel level : levels) {
			if (level.isRendering()) {
				level.clientTick();
			}
		}
	}

	/** @return whether every level was saved before the timeout */
	public boolean close() throws InterruptedException {
		CompletableFuture<Void> saved = new CompletableFuture<>();
		serverThread.execute(() -> {
			try {
				for (DhClientServerLevel level : levels) {
					level.save();
				}
				saved.complete(null);
			} catch (IOException failure) {
				saved.completeExceptionally(failure);
			}
		});
		boolean done;
		try {
			saved.get(SHUTDOWN_TIMEOUT_SECONDS, TimeUnit.SECONDS);
			done = true;
		} catch (TimeoutException | ExecutionException failure) {
			done = false;
		}
		levels.forEach(this::unloadLevel);
		return done;
	}
}
