/* Stand-in for Distant Horizons' world-gen range check (DH is not served by any registry). */
package com.seibel.distanthorizons.core.util;

import com.seibel.distanthorizons.core.pos.DhSectionPos;

public final class WorldGenUtil {
	private WorldGenUtil() {}

	/** Whether any chunk of the section lies within maxChunkRadius (on each axis) of the centre chunk. */
	public static boolean isPosInWorldGenRange(long pos, int centerChunkX, int centerChunkZ, int maxChunkRadius) {
		int minChunkX = DhSectionPos.getMinCornerBlockX(pos) >> 4;
		int minChunkZ = DhSectionPos.getMinCornerBlockZ(pos) >> 4;
		int widthInChunks = Math.max(1, DhSectionPos.getBlockWidth(pos) >> 4);
		int dx = Math.max(0, Math.max(minChunkX - centerChunkX, centerChunkX - (minChunkX + widthInChunks - 1)));
		int dz = Math.max(0, Math.max(minChunkZ - centerChunkZ, centerChunkZ - (minChunkZ + widthInChunks - 1)));
		return dx <= maxChunkRadius && dz <= maxChunkRadius;
	}
}
