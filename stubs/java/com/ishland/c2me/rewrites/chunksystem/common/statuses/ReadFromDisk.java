/* Stand-in for C2ME's chunk load/save status (C2ME is not served by any registry): a save copies the chunk on the calling thread and encodes it on C2ME's workers. */
package com.ishland.c2me.rewrites.chunksystem.common.statuses;

import com.ishland.flowsched.executor.ExecutorManager;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.storage.SerializableChunkData;

public class ReadFromDisk {
	private static final int SAVE_PRIORITY = 4;

	private final ExecutorManager executorManager;

	public ReadFromDisk(ExecutorManager executorManager) {
		this.executorManager = executorManager;
	}

	/** @return the encoded chunk, once written */
	public CompletableFuture<String> asyncSave(ServerLevel level, LevelChunk chunk) {
		SerializableChunkData data = SerializableChunkData.copyOf(level, chunk);
		Executor executor = executorManager.executor(SAVE_PRIORITY);
		return CompletableFuture.supplyAsync(data::write, executor);
	}
}
