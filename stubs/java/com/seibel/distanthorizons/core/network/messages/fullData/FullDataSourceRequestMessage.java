/* Stand-in for Distant Horizons' LOD request (DH is not served by any registry). */
package com.seibel.distanthorizons.core.network.messages.fullData;

import com.seibel.distanthorizons.core.network.messages.AbstractTrackableMessage;

public class FullDataSourceRequestMessage extends AbstractTrackableMessage {
	public final long sectionPos;

	public FullDataSourceRequestMessage(long sectionPos) {
		this.sectionPos = sectionPos;
	}
}
