/* Stand-in for a Distant Horizons API override (DH is not served by any registry): a level's LOD generator. */
package com.seibel.distanthorizons.api.interfaces.override.worldGenerator;

import com.seibel.distanthorizons.api.enums.worldGeneration.EDhApiDistantGeneratorMode;
import com.seibel.distanthorizons.api.enums.worldGeneration.EDhApiWorldGeneratorReturnType;
import com.seibel.distanthorizons.api.objects.data.IDhApiFullDataSource;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

public interface IDhApiWorldGenerator {
	EDhApiWorldGeneratorReturnType getReturnType();

	void preGeneratorTaskStart();

	void close();

	CompletableFuture<Void> generateLod(int chunkPosMinX, int chunkPosMinZ, int sectionPosX, int sectionPosZ,
			byte detailLevel, IDhApiFullDataSource dataSource, EDhApiDistantGeneratorMode generatorMode,
			ExecutorService worldGeneratorThreadPool, Consumer<IDhApiFullDataSource> onGenerationCompleteConsumer);
}
