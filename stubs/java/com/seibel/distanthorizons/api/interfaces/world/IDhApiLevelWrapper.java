/* Stand-in for a Distant Horizons API interface (DH is not served by any registry): a level as DH sees it. */
package com.seibel.distanthorizons.api.interfaces.world;

public interface IDhApiLevelWrapper {
	Object getWrappedMcObject();

	/** Lowest block Y DH stores. */
	int getMinHeight();

	/** Number of blocks DH stores above getMinHeight(). */
	int getMaxHeight();
}
