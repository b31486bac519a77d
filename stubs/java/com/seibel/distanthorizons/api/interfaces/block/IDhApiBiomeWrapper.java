/* Stand-in for a Distant Horizons API interface (DH is not served by any registry): a wrapped biome. */
package com.seibel.distanthorizons.api.interfaces.block;

public interface IDhApiBiomeWrapper {
	Object getWrappedMcObject();
}
