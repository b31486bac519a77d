/* Stand-in for a Distant Horizons API interface (DH is not served by any registry): a wrapped block state. */
package com.seibel.distanthorizons.api.interfaces.block;

public interface IDhApiBlockStateWrapper {
	Object getWrappedMcObject();
}
