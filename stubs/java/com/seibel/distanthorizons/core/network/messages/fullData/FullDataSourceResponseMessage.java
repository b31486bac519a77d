/* Stand-in for Distant Horizons' LOD response (DH is not served by any registry). */
package com.seibel.distanthorizons.core.network.messages.fullData;

import com.seibel.distanthorizons.core.dataObjects.fullData.sources.FullDataSourceV2;
import com.seibel.distanthorizons.core.network.messages.AbstractTrackableMessage;

public class FullDataSourceResponseMessage extends AbstractTrackableMessage {
	public final FullDataSourceV2 source;

	public FullDataSourceResponseMessage(FullDataSourceV2 source) {
		this.source = source;
	}
}
