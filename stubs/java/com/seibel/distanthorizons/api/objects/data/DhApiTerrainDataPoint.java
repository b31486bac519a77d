/* Stand-in for a Distant Horizons API data point (DH is not served by any registry): one run of a LOD column. */
package com.seibel.distanthorizons.api.objects.data;

import com.seibel.distanthorizons.api.interfaces.block.IDhApiBiomeWrapper;
import com.seibel.distanthorizons.api.interfaces.block.IDhApiBlockStateWrapper;

public final class DhApiTerrainDataPoint {
	public final byte detailLevel;
	public final int blockLightLevel;
	public final int skyLightLevel;
	/** Bottom (inclusive) and top (exclusive), relative to the level's minimum height. */
	public final int bottomYBlockPos;
	public final int topYBlockPos;
	public final IDhApiBlockStateWrapper blockStateWrapper;
	public final IDhApiBiomeWrapper biomeWrapper;

	private DhApiTerrainDataPoint(byte detailLevel, int blockLight, int skyLight, int bottom, int top,
			IDhApiBlockStateWrapper blockState, IDhApiBiomeWrapper biome) {
		this.detailLevel = detailLevel;
		this.blockLightLevel = blockLight;
		this.skyLightLevel = skyLight;
		this.bottomYBlockPos = bottom;
		this.topYBlockPos = top;
		this.blockStateWrapper = blockState;
		this.biomeWrapper = biome;
	}

	public static DhApiTerrainDataPoint create(byte detailLevel, int blockLight, int skyLight, int bottom, int top,
			IDhApiBlockStateWrapper blockState, IDhApiBiomeWrapper biome) {
		return new DhApiTerrainDataPoint(detailLevel, blockLight, skyLight, bottom, top, blockState, biome);
	}
}
