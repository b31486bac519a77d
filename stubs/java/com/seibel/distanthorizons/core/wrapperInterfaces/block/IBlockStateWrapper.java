/* Stand-in for a Distant Horizons core interface (DH is not served by any registry): a wrapped block state. */
package com.seibel.distanthorizons.core.wrapperInterfaces.block;

public interface IBlockStateWrapper {
	boolean isAir();

	String getSerialString();

	/** Render opacity, 0 (air) to 255. */
	int getOpacity();
}
