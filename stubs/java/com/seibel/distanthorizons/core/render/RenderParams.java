/* Stand-in for Distant Horizons' per-frame render parameters (DH is not served by any registry). */
package com.seibel.distanthorizons.core.render;

import com.seibel.distanthorizons.core.wrapperInterfaces.world.IClientLevelWrapper;

public class RenderParams {
	public final IClientLevelWrapper clientLevelWrapper;

	public RenderParams(IClientLevelWrapper clientLevelWrapper) {
		this.clientLevelWrapper = clientLevelWrapper;
	}
}
