/*
 * Stand-in for Distant Horizons' full data provider (DH is not served by any registry): a level's
 * LOD data by section, updated through its updater, with parents refreshed by its propagator, and
 * listeners told of each changed source. save() writes the list of sections to the save folder.
 */
package com.seibel.distanthorizons.core.file.fullDatafile.V2;

import com.seibel.distanthorizons.core.dataObjects.fullData.sources.FullDataSourceV2;
import com.seibel.distanthorizons.core.pos.DhSectionPos;
import com.seibel.distanthorizons.core.wrapperInterfaces.world.ILevelWrapper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class FullDataSourceProviderV2 {
	private final ILevelWrapper levelWrapper;
	public final File saveFolder;
	public final FullDataUpdaterV2 updater = new FullDataUpdaterV2(this);
	public final FullDataUpdatePropagatorV2 propagator = new FullDataUpdatePropagatorV2(this);
	private final Map<Long, FullDataSourceV2> sources = new ConcurrentHashMap<>();
	private final List<Consumer<FullDataSourceV2>> listeners = new CopyOnWriteArrayList<>();

	public FullDataSourceProviderV2(ILevelWrapper levelWrapper, File saveFolder) {
		this.levelWrapper = levelWrapper;
		this.saveFolder = saveFolder;
	}

	public FullDataSourceV2 get(long pos) {
		return sources.get(pos);
	}

	FullDataSourceV2 getOrCreate(long pos) {
		return sources.computeIfAbsent(pos, FullDataSourceV2::new);
	}

	public void updateDataSource(FullDataSourceV2 input) {
		updater.updateDataSource(input);
		propagator.runParentUpdates();
	}

	public void addListener(Consumer<FullDataSourceV2> listener) {
		listeners.add(listener);
	}

	void notifyUpdated(FullDataSourceV2 source) {
		listeners.forEach(listener -> listener.accept(source));
	}

	public void save() throws IOException {
		Files.createDirectories(saveFolder.toPath());
		Files.writeString(saveFolder.toPath().resolve("sections.txt"), sources.keySet().stream().sorted()
				.map(DhSectionPos::toString).collect(Collectors.joining("\n")));
	}
}
