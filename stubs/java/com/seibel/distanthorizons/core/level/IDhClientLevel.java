/* Stand-in for Distant Horizons' client level (DH is not served by any registry). */
package com.seibel.distanthorizons.core.level;

import com.seibel.distanthorizons.core.wrapperInterfaces.world.IClientLevelWrapper;
import com.seibel.distanthorizons.core.wrapperInterfaces.world.ILevelWrapper;

public interface IDhClientLevel {
	ILevelWrapper getLevelWrapper();

	IClientLevelWrapper getClientLevelWrapper();
}
