/* Stand-in for a Distant Horizons API interface (DH is not served by any registry): LOD data a generator writes into. */
package com.seibel.distanthorizons.api.objects.data;

import java.util.List;

public interface IDhApiFullDataSource {
	/** Sets one column (relative 0..63 each way) from its data points, listed top-down. */
	void setApiDataPointColumn(int relX, int relZ, List<DhApiTerrainDataPoint> dataPoints);
}
