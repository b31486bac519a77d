/* Stand-in for Distant Horizons' full data updater (DH is not served by any registry): merges incoming data into the stored source of its section. */
package com.seibel.distanthorizons.core.file.fullDatafile.V2;

import com.seibel.distanthorizons.core.dataObjects.fullData.sources.FullDataSourceV2;

public class FullDataUpdaterV2 {
	private final FullDataSourceProviderV2 provider;

	FullDataUpdaterV2(FullDataSourceProviderV2 provider) {
		this.provider = provider;
	}

	public void updateDataSource(FullDataSourceV2 input) {
		FullDataSourceV2 target = provider.getOrCreate(input.getPos());
		if (target.updateFromDataSource(input)) {
			provider.notifyUpdated(target);
			provider.propagator.queueParentUpdate(target.getPos());
		}
	}
}
