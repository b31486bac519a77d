/* Stand-in for Distant Horizons' client network state (DH is not served by any registry). */
package com.seibel.distanthorizons.core.multiplayer.client;

import com.seibel.distanthorizons.core.network.session.NetworkSession;

public class ClientNetworkState {
	public final NetworkSession session;

	public ClientNetworkState(NetworkSession session) {
		this.session = session;
	}

	public boolean isReady() {
		return session != null;
	}
}
