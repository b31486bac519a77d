/* Stand-in for a Distant Horizons API interface (DH is not served by any registry): wraps game objects for DH. */
package com.seibel.distanthorizons.api.interfaces.factories;

import com.seibel.distanthorizons.api.interfaces.block.IDhApiBiomeWrapper;
import com.seibel.distanthorizons.api.interfaces.block.IDhApiBlockStateWrapper;
import com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper;

public interface IDhApiWrapperFactory {
	/** objects[0] is the game's BlockState. */
	IDhApiBlockStateWrapper getBlockStateWrapper(Object[] objects, IDhApiLevelWrapper level);

	/** objects[0] is the game's Holder of a Biome. */
	IDhApiBiomeWrapper getBiomeWrapper(Object[] objects, IDhApiLevelWrapper level);
}
