/* Stand-in for Distant Horizons' retrieval result (DH is not served by any registry). */
package com.seibel.distanthorizons.core.generation.tasks;

import com.seibel.distanthorizons.core.dataObjects.fullData.sources.FullDataSourceV2;

public final class DataSourceRetrievalResult {
	public enum State { SUCCESS, FAILED }

	public final State state;
	public final FullDataSourceV2 source;

	public DataSourceRetrievalResult(State state, FullDataSourceV2 source) {
		this.state = state;
		this.source = source;
	}
}
