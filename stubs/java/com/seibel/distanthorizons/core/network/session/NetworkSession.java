/* Stand-in for Distant Horizons' network session (DH is not served by any registry): a link to a server in the same process that answers LOD requests from its provider. */
package com.seibel.distanthorizons.core.network.session;

import com.seibel.distanthorizons.core.dataObjects.fullData.sources.FullDataSourceV2;
import com.seibel.distanthorizons.core.file.fullDatafile.V2.FullDataSourceProviderV2;
import com.seibel.distanthorizons.core.network.messages.AbstractNetworkMessage;
import com.seibel.distanthorizons.core.network.messages.fullData.FullDataSourceRequestMessage;
import com.seibel.distanthorizons.core.network.messages.fullData.FullDataSourceResponseMessage;
import com.seibel.distanthorizons.core.pos.DhSectionPos;

public class NetworkSession {
	private final FullDataSourceProviderV2 serverProvider;

	public NetworkSession(FullDataSourceProviderV2 serverProvider) {
		this.serverProvider = serverProvider;
	}

	public void sendMessage(AbstractNetworkMessage message) {
		if (message instanceof FullDataSourceRequestMessage request) {
			FullDataSourceV2 source = serverProvider.get(request.sectionPos);
			if (source == null) {
				request.sendResponse(new IllegalStateException("no LOD data for " + DhSectionPos.toString(request.sectionPos)));
			} else {
				request.sendResponse(new FullDataSourceResponseMessage(source));
			}
		}
	}
}
